/*
 * Posts the user's answer to a friend request as JSON to the apply-friend endpoint, with the
 * activity's progress indicator shown meanwhile. On server success it marks the chat element
 * handled.
 */
package cc.selsanix.presenter;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.http.HttpCallBack;
import cc.selsanix.http.utility.HttpRequestHelper;
import cc.selsanix.im.model.MessageElement;
import cc.selsanix.utils.PopHint;

import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyFriendPresenter {

	BaseActivity activity;

	public ApplyFriendPresenter(BaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * applyStatus is sent unchanged as "apply_status"; AddFriendRequestMessageElementProvider
	 * passes 1 when the agree button is pressed.
	 */
	public void sendApplyStatus(final String friendUserId,final int applyStatus,final MessageElement messageElement){
		activity.showProgress("");
		JSONObject userFriendObj = new JSONObject();
		try {
			userFriendObj.put("friend_user_id", friendUserId);
			userFriendObj.put("apply_status", applyStatus);

			String domain = HttpConstants.APPLY_FRIEND_URL;
			// The access token is read from the current user. An exception while building the
			// request is caught below, where it only dismisses the progress indicator.
			String userFriendUrl = domain + "?access_token=" + activity.getApp().getCurrentUser().getAccessToken();

			StringEntity entity = new StringEntity(userFriendObj.toString(), "UTF-8");
			HttpRequestHelper.postJson(activity, userFriendUrl,entity, "application/json", new HttpCallBack(activity) {

				@Override
				public void onSuccess(String response) {
					activity.dismissProgress();
					messageElement.setHandle(true);
				}

				@Override
				public void onFailure(int statusCode, String errorResponse) {
					activity.dismissProgress();
					PopHint.showShortBottom(activity, activity.getString(R.string.operation_failed));
				}
			});


		} catch (JSONException e) {
			activity.dismissProgress();
			e.printStackTrace();
		} catch (Exception e) {
			activity.dismissProgress();
			e.printStackTrace();
		}
	}
}
