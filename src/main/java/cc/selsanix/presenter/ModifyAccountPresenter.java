/*
 * Submits an account change for the logged-in user and acts as the HTTP callback for it.
 * modifyAccount shows loading and posts the form to MODIFY_ACCOUNT_URL with the access token in
 * the query. onSuccess hides loading, confirms with a toast and returns to
 * AccountSecurityActivity. onFailure hides loading and shows the server's message.
 */
package cc.selsanix.presenter;

import cc.selsanix.R;
import cc.selsanix.activity.AccountSecurityActivity;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.http.HttpCallBack;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyAccountPresenter extends HttpCallBack {
    private BaseActivity baseActivity;
    private int type;

    public ModifyAccountPresenter(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    /**
     * Requires token info, because the access token is read without a check. Type 1 joins the
     * country code and the account with a hyphen, so code 86 and account 12345 become "86-12345";
     * other types send the account unchanged. The password is added only when non-empty and is
     * sent as given. phone_code is always added.
     */
    public void modifyAccount(int type, String password, String account, String countryCode, String phoneCode) {
        this.type = type;
        baseActivity.showLoading("");
        Map<String, String> params = new HashMap<>();
        if (type == 1) {
            params.put("account", countryCode + "-" + account);
        } else {
            params.put("account", account);
        }
        params.put("type", String.valueOf(type));
        if (!StringUtil.isEmpty(password)) {
            params.put("password", password);
        }
        params.put("phone_code", phoneCode);
        String url = HttpConstants.MODIFY_ACCOUNT_URL + "?access_token="
                + baseActivity.getApp().getTokenInfo().getAccessToken();
        NetworkManager.getInstance()
                .compatAsyncHttpPostText(url, params, this);
    }

    @Override
    public void onSuccess(String response) {
        try {
            baseActivity.hideLoading();
            baseActivity.showToast(baseActivity.getString(R.string.modify_success));
            // Returns to AccountSecurityActivity and then finishes the current screen.
            baseActivity.returnToActivity(AccountSecurityActivity.class);
            baseActivity.finish();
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
}
