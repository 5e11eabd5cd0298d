/*
 * Fetches a page of suggested friends for an identity value and hands the parsed list to the
 * caller's callback, tagged as either a first load or a load-more.
 */
package cc.selsanix.presenter;

import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.datacenter.CommonDataCenter;
import cc.selsanix.datacenter.model.DiscoverFriend;
import cc.selsanix.http.HttpCallBack;
import cc.selsanix.http.utility.HttpRequestHelper;
import cc.selsanix.utils.StringUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverFriendPresenter {

	public interface ListLoadCallBack{
		void onLoaded(List list, boolean isLoadMore);
		void onFailure(String reason, boolean isLoadMore);
	}

	/**
	 * This field is only tested for null, because each response calls the callback captured with
	 * its own request. clearCallback therefore silences every pending response until the next
	 * request sets the field again.
	 */
	ListLoadCallBack callback;


	public void loadFriends(String refreshTime,int type,ListLoadCallBack c){
		loadFriendsPage(refreshTime,type,false, c);
	}

	public void loadFriendsPage(String refreshTime, int identity, final boolean isLoadMore, final ListLoadCallBack c) {
		String domain = HttpConstants.DISCOVER_FRIEND_URL;
		String url = domain + "?access_token=" + SelsaNixApp.instance.getCurrentUser().getAccessToken() + "&identity=" + identity;
		this.callback = c;
		// refresh_time is added only for a non-empty value. loadFriends always passes false for
		// isLoadMore.
		if(!StringUtil.isEmpty(refreshTime)){
			url+="&refresh_time="+refreshTime;
		}
		HttpRequestHelper.get(url, null, new HttpCallBack() {
			@Override
			public void onSuccess(final String response) {
				if(callback == null){
					return;
				}
				// An empty body is reported as a failure with an empty reason. A body without a
				// "data" array is passed on as a null list.
				if(StringUtil.isEmpty(response)){
					c.onFailure("",isLoadMore);
				} else {
					try {
						JSONObject jsonObject = new JSONObject(response);
						JSONArray recommendList = jsonObject.getJSONArray("data");
						List<DiscoverFriend> discoverFriends = CommonDataCenter.Data.parseList(recommendList.toString(), DiscoverFriend.class);
						c.onLoaded(discoverFriends,isLoadMore);
					} catch (JSONException e) {
						c.onLoaded(null,isLoadMore);
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(final int statusCode, final String errorResponse) {
				if(callback == null){
					return;
				}
				c.onFailure(errorResponse,isLoadMore);
			}
		});
	}

	public void clearCallback() {
		callback = null;
	}
}
