/*
 * Checks the registration fields of EmailRegActivity, posts them to the e-mail registration URL,
 * and acts as the HttpCallBack for that post. On success it opens the verification screen with the
 * entered credentials. On failure it shows the server's reason.
 */
package cc.selsanix.presenter;

import android.content.Intent;

import cc.selsanix.R;
import cc.selsanix.activity.EmailRegActivity;
import cc.selsanix.activity.EmailVerificationActivity;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.http.HttpCallBack;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.utils.LLCrypto;
import cc.selsanix.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registers an account by e-mail from the fields of EmailRegActivity; the server then mails a
 * verification link, which EmailVerificationActivity tells the user about.
 */
public class EmailRegisterPresenter extends HttpCallBack {
    /**
     * The e-mail and password are kept in fields because onSuccess hands them to the next screen.
     */
    private EmailRegActivity activity;
    private String email;
    private String password;

    public EmailRegisterPresenter(EmailRegActivity activity) {
        this.activity = activity;
    }

    /**
     * Only the first failing check shows its dialog, in the order e-mail present, e-mail well
     * formed, nickname present, password length. Nothing is sent until all of them pass.
     */
    public void register() {
        email = activity.getEmailEdit().getText().toString().trim();
        password = activity.getPasswordEdit().getText().toString().trim();
        String nickname = activity.getNicknameEdit().getText().toString().trim();
        String tip = activity.getString(R.string.register_fail_msg);
        if (StringUtil.isEmpty(email)) {
            activity.showMessageDialog(tip, activity.getString(R.string.error_login_email), null);
        } else if (!StringUtil.isEmail(email)) {
            activity.showMessageDialog(tip, activity.getString(R.string.error_email), null);
        } else if (StringUtil.isEmpty(nickname)) {
            activity.showMessageDialog(tip, activity.getString(R.string.v_nn), null);
        } else if (password.length() < 6) {
            // The length is counted after trim, so "  abc12 " becomes "abc12", has 5 characters,
            // and is rejected.
            activity.showMessageDialog(tip, activity.getString(R.string.pswtip), null);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("account", email);
            // The server receives the password encrypted by LLCrypto, while the plain text stays
            // in the field.
            params.put("password", LLCrypto.encrypt(password));
            params.put("full_name", nickname);
            // The invitation code is sent even when empty; it has no check of its own.
            params.put("active_code", activity.getInvitationCodeEdit().getText().toString().trim());
            activity.showLoadingDialog("");
            // The request is added to the activity's subscriptions, and this presenter receives
            // its answer.
            activity.subscriptions.add(NetworkManager.getInstance().compatAsyncHttpPostText(HttpConstants.EMAIL_REGISTER_URL, params, this));
        }
    }

    @Override
    public void onSuccess(String response) {
        activity.dismissLoadingDialog();
        Intent intent = new Intent(activity, EmailVerificationActivity.class);
        // The verification screen gets the plain, trimmed password, not the encrypted one.
        intent.putExtra("email", email);
        intent.putExtra("password", password);
        activity.startIntentWithSlideRight(intent);
        // Finishing removes the registration form, so going back does not return to it.
        activity.finish();
    }

    @Override
    public void onFailure(int statusCode, String response) {
        activity.dismissLoadingDialog();
        // If the body is not JSON or has no "message", the exception is swallowed and the raw body
        // is shown instead.
        try {
            response = new JSONObject(response).getString("message");
        } catch (Exception e) {
        }
        activity.showMessageDialog(activity.getString(R.string.register_fail_msg), response, null);
    }
}
