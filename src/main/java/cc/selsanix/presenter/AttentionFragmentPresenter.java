/*
 * Loads the attention tab's data into AttentionFragment: a banner list, a paged topic list, and a
 * recommended-topic list. The topic list is filtered by a saved language choice and the last saved
 * location. Each method builds a GET URL, parses the JSON into model lists through
 * CommonDataCenter, and hands either the result or a failure call to the fragment.
 */
package cc.selsanix.presenter;

import android.text.TextUtils;

import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.datacenter.CommonDataCenter;
import cc.selsanix.datacenter.model.DiscoverTopic;
import cc.selsanix.datacenter.model.ShowTopicBanner;
import cc.selsanix.datacenter.model.Topic;
import cc.selsanix.fragment.AttentionFragment;
import cc.selsanix.http.HttpCallBack;
import cc.selsanix.http.utility.HttpRequestHelper;
import cc.selsanix.utils.GPSUtil;
import cc.selsanix.utils.SharedPreferencesUtil;
import cc.selsanix.utils.StringUtil;

import java.util.List;

import org.json.JSONException;

public class AttentionFragmentPresenter {

	AttentionFragment fragment;
	/**
	 * This flag is set when a request is made, and each response uses the value of its own request.
	 */
	boolean refreshing=false;
	private BaseActivity activity;

	public AttentionFragmentPresenter(BaseActivity activity,AttentionFragment fragment) {
		this.activity=activity;
		this.fragment=fragment;
	}

	/**
	 * The banner is set only when parsing yields a non-empty list. An empty body, a parse error or
	 * an HTTP failure leaves the current banner untouched.
	 */
	public void loadBanner(){
		String url = HttpConstants.TOPIC_BANNER_URL + "?access_token=" + SelsaNixApp.instance.getCurrentUser().getAccessToken();
		HttpRequestHelper.get(url, null, new HttpCallBack() {
			@Override
			public void onSuccess(String response) {
				if(!TextUtils.isEmpty(response)){
					try {
						List<ShowTopicBanner> showTopicBanners= CommonDataCenter.Data.parseList(response,ShowTopicBanner.class);
						if(showTopicBanners!=null&& showTopicBanners.size()>0){
							fragment.setAd(showTopicBanners);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, String errorResponse) {

			}
		});
	}
	
	/**
	 * A lastTopicId of 0 asks for the first page and marks the response as a refresh. Any other
	 * value is sent as last_id to fetch the page after that topic.
	 */
	public void loadAttentionList(int lastTopicId, double distance, String... orderBy) {
		GPSUtil.updateLocation(activity);
		String url = HttpConstants.TOPIC_LIST_URL;
		String locateFilterLang = SharedPreferencesUtil.getString(activity, "topic_filter_lang", "");
		// Page type 3 is sent both for signed-in users and for visitors. Visitors use the /visitor
		// path and send no token.
		int page_type = 3;
		if(activity.getApp().getCurrentUser()!=null) {
			url = url + "?access_token=" + activity.getApp().getCurrentUser().getAccessToken() + "&type=" + page_type;
		}else{
			url=url+"/visitor?type="+page_type;
		}
		if (!StringUtil.isEmpty(locateFilterLang)){
			// For example, a saved filter of "other" adds negate=1, "en" adds lang=en, and an
			// empty filter adds neither.
			if (("other").equals(locateFilterLang)){
				url += "&negate=1";
			}else {
				url = url + "&lang=" + locateFilterLang;
			}
		}

		// Location comes as "lng,lat"
		String lntLatString = GPSUtil.getSavedLocation();
		if (!StringUtil.isEmpty(lntLatString)){
			String[] lntLatArray = lntLatString.split(",");
			// For example, a saved "116.4,39.9" adds lng=116.4&lat=39.9, while a value without a
			// comma adds no coordinates.
			if (lntLatArray.length > 1) {
				url = url + "&lng=" + lntLatArray[0] + "&lat=" + lntLatArray[1];
			}
		}

		if (lastTopicId == 0) {
			refreshing=true;
		} else {
			if (orderBy != null && orderBy.length > 0 && StringUtil.isEmpty(orderBy[0])){
			}
			url = url + "&last_id=" + lastTopicId;
			refreshing = false;
		}
		// The flag is copied so that a later call changing the field cannot alter what this
		// response reports.
		final boolean requestRefreshing = refreshing;

		HttpRequestHelper.get(url, null, new HttpCallBack() {
					@Override
					public void onSuccess(String response) {
						try {
							List<Topic> listTopi = CommonDataCenter.Data.parseList(response,Topic.class);
							fragment.setContentData(listTopi, requestRefreshing);
						} catch (JSONException e) {
							// A body that cannot be parsed is reported to the fragment as a failed
							// load, just like an HTTP failure.
							fragment.loadTopicFailure();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String errorResponse) {
						fragment.loadTopicFailure();
					}
				});

	}

	public void loadRecommendList(){
		String url = HttpConstants.RECOMMEND_TOPIC_URL + "?access_token=" + SelsaNixApp.instance.getCurrentUser().getAccessToken();
		HttpRequestHelper.get(url, null, new HttpCallBack() {
			@Override
			public void onSuccess(String response) {
				try {
					List<DiscoverTopic> discoverTopic= CommonDataCenter.Data.parseList(response,DiscoverTopic.class);
					fragment.setDiscoverData(discoverTopic);
				} catch (JSONException e) {
					fragment.deleTopicListData();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String errorResponse) {
				fragment.deleTopicListData();
			}
		});
	}
}
