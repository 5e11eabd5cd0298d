/*
 * Posts a reward id to the open-present endpoint with the current user's token. It relays the
 * result to the caller's HttpCallBack unless clearCallback has removed it.
 */
package cc.selsanix.presenter;

import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.http.HttpCallBack;
import cc.selsanix.http.utility.HttpRequestHelper;

import com.loopj.android.http.RequestParams;

public class OpenPresentPresenter {

	HttpCallBack callback;

	public void openPresent(String rewardId, HttpCallBack c){
		// The callback is stored in a field, so a later call replaces the target of any response
		// still pending.
		this.callback=c;
		String url = HttpConstants.OPEN_PRESENT_URL + "?access_token=" + SelsaNixApp.instance.getCurrentUser().getAccessToken();
		RequestParams params = new RequestParams();
		params.add("reward_id",rewardId);
		HttpRequestHelper.post(url, params, new HttpCallBack() {

			@Override
			public void onFailure(int statusCode, String errorResponse) {
				if (callback != null)
					callback.onFailure(statusCode, errorResponse);
			}

			@Override
			public void onSuccess(String response) {
				if (callback != null)
					callback.onSuccess(response);
			}
		});
	}

	public void clearCallback() {
		callback = null;
	}
}
