/*
 * sendEmail remembers the address for the success toast, posts it with an optional password and
 * the access token, and passes itself as the callback. Success shows a toast naming the address.
 * Failure shows the server's message, or the raw body when there is no message.
 */
package cc.selsanix.presenter;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.http.HttpCallBack;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the server to send the verification mail for an e-mail account again.
 */
public class SendEmailPresenter extends HttpCallBack {
    private BaseActivity baseActivity;
    private String email;

    public SendEmailPresenter(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    public void sendEmail(String email, String password) {
        this.email = email;
        Map<String, String> params = new HashMap<>();
        params.put("account", email);
        // A password that StringUtil.isEmpty counts as empty is left out of the form.
        if (!StringUtil.isEmpty(password)) {
            params.put("password", password);
        }
        baseActivity.showLoadingDialog("");
        baseActivity.subscriptions.add(NetworkManager.getInstance().compatAsyncHttpPostText(HttpConstants.SEND_EMAIL_URL + "?access_token="
                + baseActivity.getApp().getTokenInfo().getAccessToken(), params, this));
    }

    @Override
    public void onSuccess(String response) {
        baseActivity.dismissLoadingDialog();
        // The tip string is formatted with the address remembered by the latest sendEmail call.
        baseActivity.showToast(String.format(baseActivity.getString(R.string.verification_email_tips), email));
    }

    @Override
    public void onFailure(int statusCode, String response) {
        baseActivity.dismissLoadingDialog();
        try {
            // Falls back to the raw body when it is not JSON or has no message field.
            response = new JSONObject(response).getString("message");
        } catch (Exception e) {
        }
        baseActivity.showMessageDialog(baseActivity.getString(R.string.tip), response, null);
    }
}
