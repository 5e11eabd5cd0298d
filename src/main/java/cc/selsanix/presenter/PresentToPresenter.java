/*
 * Posts a reward of an amount with a message to a user, using a token passed in by the caller. The
 * intimacy success or failure goes to a stored callback that clearCallback can remove.
 */
package cc.selsanix.presenter;

import cc.selsanix.common.HttpConstants;
import cc.selsanix.http.HttpIntimacyCallBack;
import cc.selsanix.http.utility.HttpRequestHelper;

import com.loopj.android.http.RequestParams;

public class PresentToPresenter {

	HttpIntimacyCallBack callback;

	public void presentTo(String userId, float amount, String words, String accessToken, HttpIntimacyCallBack c){
		this.callback=c;
		String url = HttpConstants.PRESENT_TO_URL  + "?access_token=" + accessToken;
		RequestParams params = new RequestParams();
		params.put("reward_user_id",userId);
		params.put("amount",amount);
		params.put("content",words);
		HttpRequestHelper.post(url, params, new HttpIntimacyCallBack() {
			@Override
			public void onIntimacyFailure(int statusCode, String errorResponse) {
					if(callback!=null)
					callback.onIntimacyFailure(statusCode,errorResponse);
			}

			@Override
			public void onIntimacySuccess(String response, int intimacyUp, String userId) {
				if(callback!=null)
					callback.onIntimacySuccess(response, intimacyUp, userId);
			}
		});
	}

	public void clearCallback(){
		callback=null;
	}
}
