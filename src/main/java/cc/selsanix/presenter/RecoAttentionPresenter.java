/*
 * Loads recommended users to follow, and sends follow or unfollow changes for a list of users in
 * one PUT to the same recommend-attention URL. Loaded lists reach the caller through
 * DiscoverFriendPresenter.ListLoadCallBack, always with isLoadMore false. Follow results are
 * relayed to the caller's HttpCallBack.
 */
package cc.selsanix.presenter;

import android.content.Context;

import cc.selsanix.adapter.DiscoverFriendAdapter;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.datacenter.CommonDataCenter;
import cc.selsanix.datacenter.model.FollowUser;
import cc.selsanix.http.HttpCallBack;
import cc.selsanix.http.utility.HttpRequestHelper;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecoAttentionPresenter {

	public void loadRecommendations(final DiscoverFriendPresenter.ListLoadCallBack callback) {
		String domain = HttpConstants.RECOMMEND_ATTENTION_URL;
		String url = domain + "?access_token=" + SelsaNixApp.instance.getCurrentUser().getAccessToken();
		HttpRequestHelper.get(url, null, new HttpCallBack() {
					@Override
					public void onSuccess(final String response) {
						try {
							// The body has to be a top-level JSON array. Anything else is reported
							// as a loaded null list rather than as a failure.
							JSONArray array = new JSONArray(response);
							List<FollowUser> followUsers = CommonDataCenter.Data.parseList(array.toString(), FollowUser.class);
							callback.onLoaded(followUsers,false);
						} catch (JSONException e) {
							callback.onLoaded(null,false);
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String errorResponse) {
						callback.onFailure("",false);
					}
				});
	}

	public void release() {

	}

	/**
	 * Wraps a single user in a list so that one follow goes through the same batch request.
	 */
	public void followUser(FollowUser myFollowUser, final HttpCallBack callback, Context context) {
		List<FollowUser> followUsers = new ArrayList<>();
		followUsers.add(myFollowUser);
		updateFollowStatus(followUsers, callback, context);
	}

	public void updateFollowStatus(final List<FollowUser> followUsers, final HttpCallBack callback, Context context) {
		// A null list sends nothing, and the callback is not called. A JSON error while building
		// the body also ends without a callback.
		if (followUsers != null) {
			String domain = HttpConstants.RECOMMEND_ATTENTION_URL;
			String url = domain + "?access_token=" + SelsaNixApp.instance.getCurrentUser().getAccessToken();
			try {
				JSONArray array = new JSONArray();
				for (FollowUser followUser : followUsers) {
					JSONObject object = new JSONObject();
					// For example, a user with no FollowShip, or one whose followship equals
					// DiscoverFriendAdapter.IS_CANCEL_ATTENTIONING, is sent with status 0. Every
					// other user is sent with status 1.
					int status = 1;
					if (followUser.getFollowShip() == null || followUser.getFollowShip().getFollowship() == DiscoverFriendAdapter.IS_CANCEL_ATTENTIONING) {
						status = 0;//取消
					}
					object.put("follow_user_id", "" + followUser.getUser().getUser_id());
					object.put("status", status);
					array.put(object);
				}
				// The body has the form {"follow": [{"follow_user_id": "...", "status": n}, ...]},
				// with the id sent as a string.
				JSONObject object = new JSONObject();
				object.put("follow", array);
				StringEntity entity = new StringEntity(object.toString(), "UTF-8");
				HttpRequestHelper.putJson(context, url, entity,"application/json", new HttpCallBack() {
					@Override
					public void onSuccess(final String response) {
						callback.onSuccess(response);
					}

					@Override
					public void onFailure(int statusCode, String errorResponse) {
						callback.onFailure(statusCode,errorResponse);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
