/*
 * Registers an account from another platform with a form POST. Once the server accepts it, the
 * account is signed in through OtherAccountLoginPresenter using the same account type. Failures
 * show a dialog with the server's message. register stores the type that onSuccess reads, so it
 * has to run before the response arrives.
 */
package cc.selsanix.presenter;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.http.HttpCallBack;
import cc.selsanix.http.utility.HttpRequestHelper;
import cc.selsanix.utils.StringUtil;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own HTTP callback. On success it logs in through OtherAccountLoginPresenter with the
 * same platform.
 */
public class OtherAccountRegisterPresenter extends HttpCallBack {

	private BaseActivity activity;
	private OtherAccountLoginPresenter loginPresenter;
	private String accountName;
	private String alternateAccount;
	private int accountType;

	public OtherAccountRegisterPresenter(BaseActivity activity) {
		this.activity = activity;
	}

	public void register(final int type, final String account, final String password, String nickName, String mobilePhone, String avatarJson){
		accountType = type;
		accountName = account;
		alternateAccount = password;
		loginPresenter = new OtherAccountLoginPresenter(activity);
		RequestParams params = new RequestParams();
		// For type 3, the password argument is sent as the account. Every other type sends the
		// account argument.
		if (3 == accountType){
			params.put("account", password);
		}else {
			params.put("account", account);
		}


		params.put("password", "PLACEHOLDER_PASSWORD");
		params.put("full_name", nickName);
		// The mobilePhone argument is sent as active_code, and avatarJson as remote_avatar.
		params.put("active_code", mobilePhone);
		params.put("remote_avatar", avatarJson);
		params.put("type", type);


		HttpRequestHelper.post(HttpConstants.OTHER_ACCOUNT_REGISTER_URL, params, this);
	}

	@Override
	public void onFailure(int statusCode, String errorResponse) {
		activity.dismissProgress();
		String title = activity.getString(R.string.register_fail_msg);
		// For example, an error body with a message field shows that field's value. A non-JSON
		// body, or one without message, is shown raw under the register-failed title.
		if (!StringUtil.isEmpty(errorResponse)) {
			try {
				JSONObject result = new JSONObject(errorResponse);
				if (result.has("message")) {
					errorResponse = result.getString("message");
				}
			} catch (JSONException e) {
				// not JSON: the raw response is shown as message
			}
		}

		activity.showMessageDialog(title, errorResponse, null);
	}

	@Override
	public void onSuccess(String response) {
		activity.dismissProgress();
		// Now registered, the same platform login signs the account in.
		loginPresenter.loginWithPlatform(accountType);
	}
}
