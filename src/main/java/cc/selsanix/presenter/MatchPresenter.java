/*
 * Loads match candidates for MatchFragment from one of two endpoints. loadMatches uses the current
 * user's token and reads a "data" array, while loadMatchList calls as a visitor and parses the
 * body as a MatchSend. Both show the activity's progress indicator, map the language choice to URL
 * parameters, and pass users to the View set through setView. That View has to be set before a
 * response arrives.
 */
package cc.selsanix.presenter;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.datacenter.CommonDataCenter;
import cc.selsanix.datacenter.model.MatchSend;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.fragment.MatchFragment;
import cc.selsanix.http.HttpCallBack;
import cc.selsanix.http.utility.HttpRequestHelper;
import cc.selsanix.utils.PopHint;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchPresenter {

	private MatchFragment fragment;

	public MatchPresenter(MatchFragment fragment) {
		this.fragment = fragment;
		// The activity is taken from the fragment at construction, so the fragment must already be
		// attached to a BaseActivity.
		activity = (BaseActivity) this.fragment.getActivity();
	}

	public interface View {

		void showUsers(List<User> users);
	}

	BaseActivity activity;
	View view;

	public void setView(View view) {
		this.view = view;
	}

	public void loadMatches(int page, String lang) {

		activity.showProgress("");
		// A null or empty language becomes "0". "other" becomes negate=1, and any other value is
		// sent as lang.
		if(lang==null ||"".equals(lang)){
			lang = "0";
		}

		String domain = HttpConstants.MATCH_URL;
		String url = domain + "?access_token=" + activity.getApp().getCurrentUser().getAccessToken();
		if (("other").equals(lang)){
			url += "&negate=1";
		}else {
			url = url + "&lang=" + lang;
		}
		url = url + "&page=" + page;

		HttpRequestHelper.get(url, null, new HttpCallBack() {

					@Override
					public void onSuccess(String response) {
						activity.dismissProgress();
						try {
							JSONObject result = new JSONObject(response);

							List<User> user = CommonDataCenter.Data.parseList(result.getJSONArray("data").toString(), User.class);

							// A null or empty list still calls showUsers, passing an empty list,
							// so the view is told about an empty result.
							if (null == user || user.isEmpty()) {
								view.showUsers(new ArrayList<User>());
								return;
							}

							view.showUsers(user);
						} catch (JSONException e) {
							PopHint.showShortBottom(activity, activity.getString(R.string.operation_failed));
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, String errorResponse) {
						activity.dismissProgress();
						PopHint.showShortBottom(activity, activity.getString(R.string.operation_failed));
					}
				});
	}

	public void loadMatchList(int page,String lang){
		activity.showProgress("");
		if(lang==null ||"".equals(lang)){
			lang = "0";
		}
		String domain = HttpConstants.MATCH_VISITOR_URL;
		String url = domain + "?page=" + page;
		if (("other").equals(lang)){
			url += "&negate=1";
		}else {
			url = url + "&lang=" + lang;
		}
		HttpRequestHelper.get(url, null, new HttpCallBack() {
			@Override
			public void onSuccess(String response) {
				activity.dismissProgress();
				try {
					MatchSend matchSend=CommonDataCenter.Data.parseObject(response,MatchSend.class);


					// Unlike loadMatches, an empty visitor result calls no showUsers and only
					// shows a fixed hint text.
					if(null != matchSend.getData()&&!matchSend.getData().isEmpty()){
						List<User> user = matchSend.getData();

					 	view.showUsers(user);
					}else{
						PopHint.showShortBottom(activity, "抱歉你的技术不够过硬，快快充值学习吧");
						return;
					}


				} catch (JSONException e) {
					// A parse error here both shows the failure hint and passes an empty list,
					// whereas loadMatches only shows the hint.
					PopHint.showShortBottom(activity, activity.getString(R.string.operation_failed));
					//无数据
					view.showUsers(new ArrayList<User>());
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String errorResponse) {
				activity.dismissProgress();
				PopHint.showShortBottom(activity, activity.getString(R.string.operation_failed));
			}
		});
	}

}
