package cc.selsanix.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cc.selsanix.activity.LoginActivity;
import cc.selsanix.activity.MainActivity;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.datacenter.model.EncryptedTokenInfo;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.flux.voip.VOIPActionCreator;
import cc.selsanix.http.ApiException;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.service.ServerHeartService;

import com.google.gson.Gson;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;

import de.greenrobot.event.EventBus;

import timber.log.Timber;

/**
 * The signed-in account: the token and the user, kept in SelsaNixApp and stored in the "SP"
 * preferences so that the next start restores them. After a login it loads the user, connects the
 * IM, the call signalling and the heartbeat, and continues the sign-in: profile completion, then
 * the currency, then MainActivity.
 */
public class AccountManager {
    private static final AccountManager instance = new AccountManager();
    private static final String PREFS = "SP";

    private final Gson gson = GsonManager.getInstance().createGson();

    public static AccountManager getInstance() {
        return instance;
    }

    /**
     * Posted when the token has expired and could not be refreshed; the account is already logged
     * out.
     */
    public static class RefreshTokenInvalidEvent {
    }

    private static Context context() {
        return SelsaNixApp.context;
    }

    private static SharedPreferences prefs() {
        return context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Restores the stored token and user into the app, and reconnects.
     */
    public void loadAccount() {
        SharedPreferences sp = prefs();
        String accessToken = sp.getString("access_token", null);
        String userId = sp.getString("user_id", null);
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(userId)) {
            return;
        }
        EncryptedTokenInfo token = new EncryptedTokenInfo();
        token.setAccessToken(accessToken);
        token.setRefreshToken(sp.getString("refresh_token", null));
        token.setTokenType(sp.getString("token_type", null));
        token.setExpiresIn(sp.getLong("expires_in", 0));
        token.setUserId(userId);
        token.setSwToken(sp.getString("sw_token", null));
        SelsaNixApp.instance.setTokenInfo(token);
        User user = null;
        String json = sp.getString("user", null);
        if (json != null) {
            try {
                user = gson.fromJson(json, User.class);
            } catch (Exception e) {
                Timber.e(e, "loadAccount");
            }
        }
        SelsaNixApp.instance.setCurrentUser(user);
        if (user != null) {
            connect(user, token);
        }
    }

    public void restoreAccount() {
        loadAccount();
    }

    /**
     * Stores a new login, then loads the user and continues the sign-in (saveUser).
     */
    public void saveLogin(boolean remember, EncryptedTokenInfo token, String salt, String account, String type) {
        saveToken(token);
        prefs().edit().putString("salt", salt).apply();
        // LoginFragment shows a phone login's name in its phone field: the number without its zone.
        SharedPreferencesUtil.putString(context(), "login_name", "1".equals(type) ? account.substring(account.indexOf('-') + 1) : account);
        SharedPreferencesUtil.putString(context(), "login_type", type);
        NetworkManager.getInstance().getUserInfo(token.getUserId())
                .subscribe(new HttpResponseSubscriber<User>() {
                    @Override
                    public void onSuccess(User user) {
                        saveUser(user, true);
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        super.onFailure(e);
                        logout();
                    }
                });
    }

    public void saveLoginInfo(boolean remember, EncryptedTokenInfo token, String salt, String account, String type) {
        saveLogin(remember, token, salt, account, type);
    }

    /**
     * Stores the token (also after a refresh) and hands it to the app.
     */
    public void saveToken(EncryptedTokenInfo token) {
        prefs().edit()
                .putString("access_token", token.getAccessToken())
                .putString("refresh_token", token.getRefreshToken())
                .putString("token_type", token.getTokenType())
                .putLong("expires_in", token.getExpiresIn())
                .putString("user_id", token.getUserId())
                .putString("sw_token", token.getSwToken())
                .apply();
        SelsaNixApp.instance.setTokenInfo(token);
    }

    /**
     * Stores the user and continues the sign-in: a profile still to complete opens the "perfect"
     * page, a missing currency the "currency" page, else MainActivity. login is true right after
     * the login, when the IM, the call signalling and the heartbeat are connected.
     */
    public void saveUser(User user, boolean login) {
        storeUser(user);
        if (login) {
            connect(user, SelsaNixApp.instance.getTokenInfo());
        }
        if (user.getIs_perfect() == 0) {
            EventBus.getDefault().post(new LoginActivity.StartPage("perfect"));
        } else if (TextUtils.isEmpty(user.getCurrency())) {
            EventBus.getDefault().post(new LoginActivity.StartPage("currency"));
        } else {
            Intent intent = new Intent(context(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context().startActivity(intent);
        }
    }

    /**
     * Loads the current user again from the server and stores it.
     */
    public void refreshUser() {
        User user = SelsaNixApp.instance.getCurrentUser();
        EncryptedTokenInfo token = SelsaNixApp.instance.getTokenInfo();
        String userId = user != null ? user.getUser_id() : token != null ? token.getUserId() : null;
        if (userId == null) {
            return;
        }
        NetworkManager.getInstance().getUserInfo(userId)
                .subscribe(new HttpResponseSubscriber<User>() {
                    @Override
                    public void onSuccess(User user) {
                        storeUser(user);
                    }

                    @Override
                    protected boolean isShowToast() {
                        return false;
                    }
                });
    }

    public void refreshUserInfo() {
        refreshUser();
    }

    /**
     * Disconnects and forgets the account; the caller decides which screen follows.
     */
    public void logout() {
        try {
            TIMManager.getInstance().logout(new TIMCallBack() {
                @Override
                public void onError(int code, String desc) {
                }

                @Override
                public void onSuccess() {
                }
            });
            VOIPActionCreator.getInstance().logout();
        } catch (Exception e) {
            Timber.e(e, "logout");
        }
        context().stopService(new Intent(context(), ServerHeartService.class));
        prefs().edit()
                .remove("access_token")
                .remove("refresh_token")
                .remove("token_type")
                .remove("expires_in")
                .remove("user_id")
                .remove("sw_token")
                .remove("salt")
                .remove("user")
                .apply();
        SelsaNixApp.instance.setTokenInfo(null);
        SelsaNixApp.instance.setCurrentUser(null);
    }

    private void storeUser(User user) {
        SelsaNixApp.instance.setCurrentUser(user);
        prefs().edit().putString("user", gson.toJson(user)).apply();
    }

    /**
     * Logs the IM and the call signalling in as the user and starts the heartbeat.
     */
    private void connect(User user, EncryptedTokenInfo token) {
        if (token == null) {
            return;
        }
        try {
            TIMManager.getInstance().login(user.getUser_id(), token.getAccessToken(), new TIMCallBack() {
                @Override
                public void onError(int code, String desc) {
                    Timber.w("TIM login failed: %d %s", code, desc);
                }

                @Override
                public void onSuccess() {
                    EventBus.getDefault().post(new MessageManager.TIMLoginSuccessEvent());
                }
            });
            VOIPActionCreator.getInstance().login(SelsaNixApp.instance.getVoipContext(), user.getUser_id(), token.getSwToken());
        } catch (Exception e) {
            Timber.e(e, "connect");
        }
        context().startService(new Intent(context(), ServerHeartService.class));
    }
}
