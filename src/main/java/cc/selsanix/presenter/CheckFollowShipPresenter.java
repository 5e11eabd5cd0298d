/*
 * Asks the server whether the current user follows a given user and hands the parsed FollowShip to
 * a listener. detachListener drops that listener so late responses reach nobody.
 */
package cc.selsanix.presenter;

import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.datacenter.CommonDataCenter;
import cc.selsanix.datacenter.model.FollowShip;
import cc.selsanix.http.HttpCallBack;
import cc.selsanix.http.utility.HttpRequestHelper;

import org.json.JSONException;

public class CheckFollowShipPresenter {

	public interface CheckFollowShipListener{
		void onSuccess(FollowShip followShip);
		void onFailure(int statusCode,String errorMessage);
	}

	CheckFollowShipListener listener;

	public CheckFollowShipPresenter(CheckFollowShipListener l) {
		listener=l;
	}

	public void checkFollowShip(final String userId){
		// The user id is appended directly to the base URL path, before the token query.
		String url = HttpConstants.FOLLOW_SHIP_URL  + userId + "?access_token="+ SelsaNixApp.instance.getCurrentUser().getAccessToken();
		HttpRequestHelper.get(url, null, new HttpCallBack() {
			@Override
			public void onSuccess(String response) {
				try {
					FollowShip followShip=CommonDataCenter.Data.parseObject(response,FollowShip.class);
					if (listener != null) listener.onSuccess(followShip);
				} catch (JSONException e) {
					notifyNotFollowing(userId,"");
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String errorResponse) {
				notifyNotFollowing(userId,errorResponse);
			}

			// Reports the user as not followed, then the failure
			private void notifyNotFollowing(String userId,String message){
				if (listener == null) return;
				FollowShip followShip=new FollowShip();
				followShip.setFollowship(0);
				followShip.setFollow_user_id(userId);
				listener.onSuccess(followShip);
				listener.onFailure(-100000,message);
			}
		});
	}

	public void detachListener(){
		listener=null;
	}
}
