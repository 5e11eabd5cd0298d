/*
 * Sets or clears the star mark on a followed user. It posts JSON with is_star 1 or 0 to the
 * star-follow endpoint, with the activity's progress indicator shown until the answer. A success
 * calls the listener's onSuccess. An HTTP failure shows the operation-failed hint and then calls
 * the listener's onFailure.
 */
package cc.selsanix.presenter;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.http.HttpCallBack;
import cc.selsanix.http.utility.HttpRequestHelper;
import cc.selsanix.utils.PopHint;

import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class StarFollowPresenter {

	BaseActivity activity;

	public StarFollowPresenter(BaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * The two listener types have the same shape; starUser takes this one and unstarUser takes the
	 * other.
	 */
	public interface StarFollowListener {
		void onSuccess();

		void onFailure();
	}

	public interface UnStarFriendListener {
		void onSuccess();

		void onFailure();
	}

	public void starUser(final String userId, final StarFollowListener listener) {
		activity.showProgress("");
		JSONObject userFriendObj = new JSONObject();
		try {
			userFriendObj.put("follow_user_id", userId);
			// starUser sends is_star 1, and unstarUser sends the same body with 0.
			userFriendObj.put("is_star", 1);

			String domain = HttpConstants.STAR_FOLLOW_URL;
			String userFriendUrl = domain + "?access_token=" + activity.getApp().getCurrentUser().getAccessToken();

			StringEntity entity = new StringEntity(userFriendObj.toString(), "UTF-8");
			// The listener is called without a null check, so callers must pass one.
			HttpRequestHelper.postJson(activity, userFriendUrl,entity, "application/json", new HttpCallBack(activity) {

				@Override
				public void onSuccess(String response) {
					activity.dismissProgress();
					listener.onSuccess();
				}

				@Override
				public void onFailure(int statusCode, String errorResponse) {
					activity.dismissProgress();
					PopHint.showShortBottom(activity, activity.getString(R.string.operation_failed));
					listener.onFailure();
				}
			});


		} catch (JSONException e) {
			// A JSON error only dismisses the progress indicator, and the listener is not called.
			activity.dismissProgress();
			e.printStackTrace();
		}
	}

	public void unstarUser(final String userId, final UnStarFriendListener listener) {
		activity.showProgress("");
		JSONObject userFriendObj = new JSONObject();
		try {
			userFriendObj.put("follow_user_id", userId);
			userFriendObj.put("is_star", 0);

			String domain = HttpConstants.STAR_FOLLOW_URL;
			String userFriendUrl = domain + "?access_token=" + activity.getApp().getCurrentUser().getAccessToken();

			StringEntity entity = new StringEntity(userFriendObj.toString(), "UTF-8");
			HttpRequestHelper.postJson(activity, userFriendUrl,entity, "application/json", new HttpCallBack(activity) {

				@Override
				public void onSuccess(String response) {
					activity.dismissProgress();
					listener.onSuccess();
				}

				@Override
				public void onFailure(int statusCode, String errorResponse) {
					activity.dismissProgress();
					PopHint.showShortBottom(activity, activity.getString(R.string.operation_failed));
					listener.onFailure();
				}
			});


		} catch (JSONException e) {
			activity.dismissProgress();
			e.printStackTrace();
		}
	}
}
