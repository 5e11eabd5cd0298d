/*
 * Acts as the HTTP callback for PasswordCheckActivity. Success only hides the loading UI. Failure
 * hides it and shows an error dialog.
 */
package cc.selsanix.presenter;

import cc.selsanix.R;
import cc.selsanix.activity.PasswordCheckActivity;
import cc.selsanix.http.HttpCallBack;
import cc.selsanix.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordCheckPresenter extends HttpCallBack {
    private PasswordCheckActivity activity;

    public PasswordCheckPresenter(PasswordCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String response) {
        try {
            activity.hideLoading();

        } catch (Exception e) {
        }
    }


    @Override
    public void onFailure(int statusCode, String response) {
        activity.hideLoading();
        String error = activity.getString(R.string.tip);
        if (!StringUtil.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("message")) {
                    response = jsonObject.getString("message");
                }
            } catch (JSONException e) {
            }
        }

        activity.showMessageDialog(error, response, null);

    }
}
