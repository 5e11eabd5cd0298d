/*
 * Checks the typed address, then sends its trimmed form to NetworkManager.resetPassword with the
 * activity's show and dismiss loading actions, so the loading indicator spans the request. The
 * subscription joins the activity's subscriptions. Success opens ResetPasswordActivity in its
 * e-mail mode, and failure shows the server's message in a dialog.
 */
package cc.selsanix.presenter;

import android.content.Intent;

import cc.selsanix.R;
import cc.selsanix.activity.ResetPasswordActivity;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.http.ApiException;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.utils.StringUtil;

import com.google.gson.JsonElement;

/**
 * Asks the server to mail a password-reset link, then shows the "mail sent" page.
 */
public class ForgetEmailPresenter {
    private BaseActivity baseActivity;

    public ForgetEmailPresenter(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    /**
     * Emptiness is checked on the raw input and the format on the trimmed one. Each failed check
     * shows its own dialog and returns before any request is made.
     */
    public void submit(final String email) {
        String title = baseActivity.getString(R.string.tip);
        if (StringUtil.isEmpty(email)) {
            baseActivity.showMessageDialog(title, baseActivity.getString(R.string.error_login_email), null);
            return;
        }
        if (!StringUtil.isEmail(email.trim())) {
            baseActivity.showMessageDialog(title, baseActivity.getString(R.string.error_email), null);
            return;
        }
        baseActivity.subscriptions.add(NetworkManager.getInstance()
                .resetPassword(email.trim(), baseActivity.showLoadingAction, baseActivity.dismissLoadingAction)
                .subscribe(new HttpResponseSubscriber<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement o) {
                        Intent intent = new Intent(baseActivity, ResetPasswordActivity.class);
                        // These two extras, the mode "email" and the trimmed address, are what
                        // ResetPasswordActivity receives.
                        intent.putExtra("reset_type", "email");
                        intent.putExtra("email", email.trim());
                        baseActivity.startIntentWithSlideRight(intent);
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        baseActivity.showMessageDialog(baseActivity.getString(R.string.tip), e.getMessage(), null);
                    }
                }));
    }
}
