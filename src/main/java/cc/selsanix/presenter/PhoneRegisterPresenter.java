/*
 * register builds the form, stores the account and a fresh salt in fields, shows a loading dialog
 * and posts with itself as the callback. onSuccess reads those fields, so each answer is paired
 * with the latest register call. It parses the body as EncryptedTokenInfo, saves the login through
 * AccountManager and closes the screen. onFailure shows the server's message.
 */
package cc.selsanix.presenter;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.datacenter.model.EncryptedTokenInfo;
import cc.selsanix.http.HttpCallBack;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.utils.AccountManager;
import cc.selsanix.utils.LLCrypto;
import cc.selsanix.utils.ToolsUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registers an account by phone number and SMS code; the server answers with a token like a login,
 * which is saved so the new user is logged in.
 */
public class PhoneRegisterPresenter extends HttpCallBack {
    private BaseActivity baseActivity;
    private String salt;
    private String account;

    public PhoneRegisterPresenter(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    public void register(String code, String zone, String phone, String password, String invitationCode, String nickname) {
        // Zone "86" and phone "5550100" make the account "86-5550100", which is used for both the
        // request and the saved login.
        account = zone + "-" + phone;
        // A new 16-character salt is made for each attempt. The server gets it encrypted as "s",
        // and saveLogin gets it as is.
        salt = ToolsUtils.randomString(16);
        Map<String, String> params = new HashMap<>();
        params.put("grant_type", "password");
        params.put("client_id", baseActivity.getApp().getClientId());
        params.put("client_secret", baseActivity.getApp().getClientSecret());
        params.put("account", account);
        params.put("phone_code", code);
        params.put("password", LLCrypto.encrypt(password));
        params.put("full_name", nickname);
        params.put("active_code", invitationCode);
        params.put("s", LLCrypto.encrypt(salt));
        baseActivity.showLoadingDialog("");
        baseActivity.subscriptions.add(NetworkManager.getInstance().compatAsyncHttpPostText(HttpConstants.PHONE_REGISTER_URL, params, this));
    }

    @Override
    public void onSuccess(String response) {
        baseActivity.dismissLoadingDialog();
        EncryptedTokenInfo token = new Gson().fromJson(response, EncryptedTokenInfo.class);
        AccountManager.getInstance().saveLogin(false, token, salt, account, "1");
        baseActivity.finish();
    }

    @Override
    public void onFailure(int statusCode, String response) {
        baseActivity.dismissLoadingDialog();
        try {
            // Uses the body's message field when the body is JSON with one. Otherwise the
            // exception is ignored and the raw body is shown.
            response = new JSONObject(response).getString("message");
        } catch (Exception e) {
        }
        baseActivity.showMessageDialog(baseActivity.getString(R.string.register_fail_msg), response, null);
    }
}
