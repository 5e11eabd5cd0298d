/*
 * Logs in through WeChat or Facebook via ShareSDK, then exchanges the platform identity for an app
 * token. loginWithPlatform stores the type and asks the platform for the user profile, with this
 * object as the listener. onComplete keeps the platform's PlatformDb and runs performThirdLogin on
 * the UI thread. performThirdLogin posts the identity, avatar, name, client credentials and an
 * encrypted random salt to NetworkManager.thirdLogin. Success stores the token through
 * AccountManager.saveLogin. Error code 20601 posts a BindPhone event, and other server errors show
 * a dialog. Platform errors and cancellations hide the loading UI.
 */
package cc.selsanix.presenter;

import cc.selsanix.R;
import cc.selsanix.activity.LoginActivity;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.datacenter.model.EncryptedTokenInfo;
import cc.selsanix.http.ApiException;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.utils.AccountManager;
import cc.selsanix.utils.LLCrypto;
import cc.selsanix.utils.ToolsUtils;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;

public class OtherAccountLoginPresenter implements PlatformActionListener {
    public BaseActivity baseActivity;
    /**
     * Code 3 selects WeChat and any other value selects Facebook. The same value is sent as the
     * request type and passed to saveLogin.
     */
    private int type;
    /**
     * Nothing in this class changes it, so saveLogin always receives false from here.
     */
    private boolean remember = false;
    /**
     * Profile store from the last completed authorization. Both performThirdLogin and the failure
     * callback read it.
     */
    private PlatformDb db;
    /**
     * The success callback reads this field at the moment it runs and passes that value to
     * saveLogin.
     */
    private String salt;

    public OtherAccountLoginPresenter(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    public void loginWithPlatform(int type) {
        this.type = type;
        // WeChat gets a new platform object on every call, while Facebook comes from
        // ShareSDK.getPlatform. Both enable SSO and fetch the current user with showUser(null).
        if (3 == type) {
            Platform platform = new Wechat(baseActivity);
            platform.setPlatformActionListener(this);
            platform.SSOSetting(true);
            platform.showUser(null);
        } else {
            Platform facebook = ShareSDK.getPlatform(Facebook.NAME);
            facebook.setPlatformActionListener(this);
            facebook.SSOSetting(true);
            facebook.showUser(null);
        }

    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        baseActivity.hideLoading();
        if (platform != null && platform.getDb() != null) {
            db = platform.getDb();
            baseActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    performThirdLogin();
                }
            });
        }
    }

    private void performThirdLogin() {
        Map<String, String> paramMap = new HashMap<>();
        // For WeChat the unionid is sent as the account and the user id as open_id. For other
        // platforms the user id is sent as the account.
        if (3 == type) {
            paramMap.put("account", db.get("unionid"));
            paramMap.put("open_id", db.getUserId());
        } else {
            paramMap.put("account", db.getUserId());
        }
        paramMap.put("type", String.valueOf(type));
        paramMap.put("client_id", baseActivity.getApp().getClientId());
        paramMap.put("client_secret", baseActivity.getApp().getClientSecret());
        paramMap.put("grant_type", "password");
        paramMap.put("remote_avatar", db.getUserIcon());
        paramMap.put("full_name", db.getUserName());
        salt = ToolsUtils.randomString(16);
        paramMap.put("s", LLCrypto.encrypt(salt));
        Subscription subscribe = NetworkManager.getInstance()
                .thirdLogin(paramMap, baseActivity.showLoadingAction, baseActivity.dismissLoadingAction)
                .subscribe(new HttpResponseSubscriber() {
                    @Override
                    public void onSuccess(Object tokenInfo) {
                        saveToken((EncryptedTokenInfo) tokenInfo);
                    }

                    public void saveToken(EncryptedTokenInfo tokenInfo) {
                        // The account argument is an empty string for platform logins.
                        AccountManager.getInstance().saveLogin(remember, tokenInfo, salt, "", String.valueOf(type));
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        if (e != null) {
                            if (20601 == e.getCode()) {
                                // Chooses the account by the same rule as the request and adds the
                                // platform avatar and name to the bind event.
                                String account = (3 == type ? db.get("unionid") : db.getUserId());
                                EventBus.getDefault()
                                        .post(new LoginActivity.BindPhone(type, db.getUserIcon(), db.getUserName(), account));
                            } else {
                                baseActivity.showMessageDialog(baseActivity.getString(R.string.tip), e.getMessage(), null);
                            }
                        }
                    }
                });
        baseActivity.subscriptions.add(subscribe);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        baseActivity.hideLoading();
        baseActivity.showMessageDialog(baseActivity.getString(R.string.tip), baseActivity.getString(R.string.authorization_fail), null);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        // A cancellation only hides the loading UI.
        baseActivity.hideLoading();
    }

}
