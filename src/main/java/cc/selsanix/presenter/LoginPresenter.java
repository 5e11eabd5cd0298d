/*
 * Handles account login for a screen. Each login builds a password-grant parameter map with the
 * app's client id and secret, a fresh random salt sent encrypted, and the login fields, then posts
 * it through NetworkManager.accountLogin together with the activity's show and dismiss loading
 * actions. There are two entry points, password login and phone-code login. On success each passes
 * the token, that request's salt, the account and the type to AccountManager.saveLogin, using
 * whatever remember flag setRemember last stored. Failures become a dialog, or, for password login
 * with error code 20601, a BindPhone event. Each subscription is added to the activity's
 * subscriptions collection.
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
import cc.selsanix.utils.MobclickAgentEvent;
import cc.selsanix.utils.StringUtil;
import cc.selsanix.utils.ToolsUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;

public class LoginPresenter {
    /**
     * Host screen that supplies the client credentials, the loading actions, the dialogs, string
     * resources and the subscriptions collection.
     */
    private BaseActivity baseActivity;
    /**
     * Read by the success callback when the response arrives, so setRemember must run before then
     * to affect that login.
     */
    private boolean remember = false;
    /**
     * Most recent salt from either login method; each request's callback uses its own final copy
     * taken right after generation.
     */
    private String salt;
    private String account;
    private String password;

    public LoginPresenter(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    /**
     * Sends nothing if checkInput rejects the pair, since checkInput has already shown a dialog.
     * The password is encrypted with LLCrypto before sending. The same type string goes into the
     * request, into saveLogin, and into the BindPhone event.
     */
    public void loginWithPassword(final String accountName, String password, final String type) {
        this.account = accountName;
        this.password = password;
        if (checkInput(accountName, password)) {
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("grant_type", "password");
            paramMap.put("client_id", baseActivity.getApp().getClientId());
            paramMap.put("client_secret", baseActivity.getApp().getClientSecret());
            paramMap.put("account", accountName);
            paramMap.put("type", type);
            paramMap.put("password", LLCrypto.encrypt(password));
            // Each attempt gets a new 16-character salt, sent encrypted as "s". saveLogin receives
            // this attempt's own copy, so it gets the value that was sent.
            salt = ToolsUtils.randomString(16);
            final String requestSalt = salt;
            paramMap.put("s", LLCrypto.encrypt(requestSalt));
            // The loading indicator is driven by the activity actions passed here, not by this
            // presenter.
            Subscription subscribe = NetworkManager.getInstance()
                    .accountLogin(paramMap, baseActivity.showLoadingAction, baseActivity.dismissLoadingAction)
                    .subscribe(new HttpResponseSubscriber() {
                        @Override
                        public void onSuccess(Object tokenInfo) {
                            saveToken((EncryptedTokenInfo) tokenInfo);
                        }

                        // Records the phone_pwd_login analytics event before the login is stored.
                        public void saveToken(EncryptedTokenInfo tokenInfo) {
                            MobclickAgentEvent.onEvent(baseActivity, "phone_pwd_login");
                            AccountManager.getInstance().saveLogin(remember, tokenInfo, requestSalt, accountName, type);
                        }

                        @Override
                        public void onFailure(ApiException e) {
                            // Code 20601 posts BindPhone with the parsed type, an empty avatar and
                            // name, and the account. The type must be a decimal integer string,
                            // because Integer.parseInt throws on anything else, for example "2"
                            // works but "wx" fails.
                            if (20601 == e.getCode()) {
                                EventBus.getDefault().post(new LoginActivity.BindPhone(Integer.parseInt(type), "", "", accountName));
                            } else {
                                // Any other code shows the server's message under the tip title.
                                baseActivity.showMessageDialog(baseActivity.getString(R.string.tip), e.getMessage(), null);
                            }
                        }
                    });

            // Tied to the activity through its subscriptions collection.
            baseActivity.subscriptions.add(subscribe);
        }
    }

    /**
     * Runs no local input check. The type is fixed to "1", and phone_code is sent with skip_code
     * "1" in place of a password.
     */
    public void loginWithPhoneCode(final String accountName, String phoneCode) {
        this.account = accountName;
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("grant_type", "password");
        paramMap.put("client_id", baseActivity.getApp().getClientId());
        paramMap.put("client_secret", baseActivity.getApp().getClientSecret());
        paramMap.put("account", accountName);
        paramMap.put("type", "1");
        paramMap.put("phone_code", phoneCode);
        paramMap.put("skip_code", "1");
        salt = ToolsUtils.randomString(16);
        final String requestSalt = salt;
        paramMap.put("s", LLCrypto.encrypt(requestSalt));
        Subscription subscribe = NetworkManager.getInstance()
                .accountLogin(paramMap, baseActivity.showLoadingAction, baseActivity.dismissLoadingAction)
                .subscribe(new HttpResponseSubscriber() {
                    @Override
                    public void onSuccess(Object tokenInfo) {
                        saveToken((EncryptedTokenInfo) tokenInfo);
                    }

                    public void saveToken(EncryptedTokenInfo tokenInfo) {
                        // Records the phone_code_login analytics event before storing the login
                        // with type "1".
                        MobclickAgentEvent.onEvent(baseActivity, "phone_code_login");
                        AccountManager.getInstance().saveLogin(remember, tokenInfo, requestSalt, accountName, "1");
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        // Falls back to the network_fail text when the exception is null or its
                        // message is empty. The title is the login_fail string in both cases.
                        String errorMessage = baseActivity.getString(R.string.network_fail);
                        String login_fail = baseActivity.getString(R.string.login_fail);
                        if (e != null && !StringUtil.isEmpty(e.getMessage())) {
                            errorMessage = e.getMessage();
                        }
                        baseActivity.showMessageDialog(login_fail, errorMessage, null);
                    }
                });
        baseActivity.subscriptions.add(subscribe);
    }

    /**
     * Checks the account first, then the password, and shows a dialog only for the first empty
     * one. Returns true only when neither is empty according to StringUtil.isEmpty.
     */
    private boolean checkInput(String account, String password) {
        boolean inputXhecked = false;
        String login_fail = baseActivity.getString(R.string.login_fail);
        if (StringUtil.isEmpty(account)) {
            baseActivity.showMessageDialog(login_fail, baseActivity.getString(R.string.account_fail), null);
        } else if (StringUtil.isEmpty(password)) {
            baseActivity.showMessageDialog(login_fail, baseActivity.getString(R.string.v_password), null);
        } else {
            inputXhecked = true;
        }
        return inputXhecked;
    }

    /**
     * Affects only logins whose success callback runs after this call.
     */
    public void setRemember(boolean remember) {
        this.remember = remember;
    }
}
