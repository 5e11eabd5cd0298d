/*
 * Changes the logged-in user's password. changePassword validates the three inputs, shows loading,
 * and posts both passwords encrypted with LLCrypto to MODIFY_PASSWORD_URL with the access token,
 * using this presenter as the HTTP callback. On success a dialog is shown with this presenter as
 * its listener, and confirming it opens LoginActivity. On failure the server's message is shown.
 */
package cc.selsanix.presenter;

import android.content.Intent;

import cc.selsanix.R;
import cc.selsanix.activity.LoginActivity;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.component.MessageDialog;
import cc.selsanix.http.HttpCallBack;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.utils.LLCrypto;
import cc.selsanix.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordModifyPresenter extends HttpCallBack implements MessageDialog.MessageDialogListener {
    public BaseActivity baseActivity;

    public PasswordModifyPresenter(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    /**
     * Sends nothing when validation fails. The repeat password is only compared and is never sent.
     * Requires token info for the URL.
     */
    public void changePassword(String oldPassword, String newPassword, String repeatPassword) {

        if (validateInput(oldPassword, newPassword, repeatPassword)) {
            baseActivity.showLoading("");
            Map<String, String> params = new HashMap<>();
            params.put("old_password", LLCrypto.encrypt(oldPassword));
            params.put("new_password", LLCrypto.encrypt(newPassword));
            String url = HttpConstants.MODIFY_PASSWORD_URL + "?access_token="
                    + baseActivity.getApp().getTokenInfo().getAccessToken();
            NetworkManager.getInstance()
                    .compatAsyncHttpPostText(url, params, this);
        }
    }

    /**
     * Checks in order and reports only the first problem. The order is: empty old password, then a
     * new password that is empty or shorter than 6 characters, then a repeat that differs. For
     * example, "abcde" fails the length check, while "abcdef" with the repeat "abcdeF" fails the
     * match check.
     */
    private boolean validateInput(String oldPassword, String newPassword, String repeatPassword) {
        boolean isTrue = false;
        if (StringUtil.isEmpty(oldPassword)) {
            baseActivity.showMessageDialog(baseActivity.getString(R.string.tip), baseActivity.getString(R.string.old_password_fail), null);

        } else if (StringUtil.isEmpty(newPassword) || newPassword.length() < 6) {
            baseActivity.showMessageDialog(baseActivity.getString(R.string.tip), baseActivity.getString(R.string.pswtip), null);

        } else if (!newPassword.equals(repeatPassword)) {
            baseActivity.showMessageDialog(baseActivity.getString(R.string.tip), baseActivity.getString(R.string.r_password_fail), null);
        } else {
            isTrue = true;
        }
        return isTrue;
    }

    @Override
    public void onSuccess(String response) {
        try {
            baseActivity.hideLoading();
            // Passing this presenter as the listener sends the dialog's confirm to the login
            // screen.
            baseActivity.showMessageDialog(baseActivity.getString(R.string.tip), baseActivity.getString(R.string.reset_password_success), this);
        } catch (Exception e) {
        }
    }


    @Override
    public void onFailure(int statusCode, String response) {
        baseActivity.hideLoading();
        String error = baseActivity.getString(R.string.tip);
        if (!StringUtil.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("message")) {
                    response = jsonObject.getString("message");
                }
            } catch (JSONException e) {
            }
        }

        baseActivity.showMessageDialog(error, response, null);

    }

    @Override
    public void confirm() {
        Intent intent = new Intent(baseActivity, LoginActivity.class);
        baseActivity.startIntent(intent);
    }

    @Override
    public void cancel() {

    }
}
