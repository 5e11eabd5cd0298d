/*
 * Shows one user's evaluations: an average score as lit stars, a good-rating percentage, and a
 * list that pages through the server. Requests are built in loadEvaluations and answered through
 * EvaluateCallback into handleEvaluateResult. That method parses the reply with Gson, updates the
 * header views and merges the entries into the list the adapter shares. Every reply, failed or
 * not, ends by posting message 1 to EvaluationHandler, which redraws the list and clears the
 * refreshing and loadMore flags. Those flags, set by RefreshListener and LoadRunnable, keep a
 * second request from starting while one is pending.
 */
package cc.selsanix.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.EvaluationListActivity;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.adapter.EvaluationAdpter;
import cc.selsanix.app.AppState;
import cc.selsanix.common.ApiUrls;
import cc.selsanix.component.MyListView;
import cc.selsanix.datacenter.model.Evaluate;
import cc.selsanix.datacenter.model.EvaluateList;
import cc.selsanix.net.http.client.HttpClient;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class EvaluationFragment extends Fragment {

	/**
	 * Shows the good-rating percentage in red, with a caption on the line below.
	 */
	private TextView percentText;
	private ImageView star1,star2,star3,star4,star5;
	
	MyListView listView;

	EvaluationAdpter adapter;

	private List<Evaluate> evaluates = new ArrayList<Evaluate>();

	/**
	 * Paging cursor: the order_sn of the last entry in the list. Null means ask for the first
	 * page.
	 */
	String lastOrderSn;
	
	/**
	 * True only during a pull-down refresh; it makes the reply merge into the front of the list
	 * instead of being appended.
	 */
	boolean loadMore = false;

	private boolean firstLoad = true;
	/**
	 * Set before each request and cleared by message 1, so pull-down and scroll-to-end are ignored
	 * while a request is pending.
	 */
	boolean refreshing = false;

	Handler handler = new EvaluationHandler(this);

	/**
	 * Average score from the latest reply; updateStars lights this many stars.
	 */
	private int score;
	
	private String userId;
	private int direction;
	private BaseActivity activity;
	
	public EvaluationFragment(){
		
	}
	
	public EvaluationFragment(BaseActivity activity,int direction,String userId){
		this.activity = activity;
		this.direction = direction;
		this.userId = userId;
	}

	/**
	 * Only switches stars on. For example, 3 lights star1 to star3. A score outside 1 to 5 changes
	 * nothing.
	 */
	private void updateStars(){
		switch (score) {
		case 1:
			star1.setImageResource(R.mipmap.ev_star);
			break;
		case 2:
			star1.setImageResource(R.mipmap.ev_star);
			star2.setImageResource(R.mipmap.ev_star);
			break;
		case 3:
			star1.setImageResource(R.mipmap.ev_star);
			star2.setImageResource(R.mipmap.ev_star);
			star3.setImageResource(R.mipmap.ev_star);
			break;
		case 4:
			star1.setImageResource(R.mipmap.ev_star);
			star2.setImageResource(R.mipmap.ev_star);
			star3.setImageResource(R.mipmap.ev_star);
			star4.setImageResource(R.mipmap.ev_star);
			break;
		case 5:
			star1.setImageResource(R.mipmap.ev_star);
			star2.setImageResource(R.mipmap.ev_star);
			star3.setImageResource(R.mipmap.ev_star);
			star4.setImageResource(R.mipmap.ev_star);
			star5.setImageResource(R.mipmap.ev_star);
			break;
		}

	}

	/**
	 * Example: with a null cursor the URL gets "&limit=20"; with a cursor it gets
	 * "&from_order_sn=" plus the cursor and no limit. The direction is only sent when it is
	 * positive.
	 */
	private void loadEvaluations(String lastOrderSn) {
		String loadUrl = ApiUrls.EVALUATE_LIST_URL + "?access_token=" + AppState.accessToken + "&user_id=" + userId;
		if (lastOrderSn != null) {
			loadUrl += "&from_order_sn=" + lastOrderSn;
		} else {
			loadUrl += "&limit=20";
		}
		if(direction > 0){
			loadUrl += "&direction=" + direction;
		}
		HttpClient.get(loadUrl, null, new EvaluateCallback(this));
	}

	/**
	 * A null response, which is how a failure arrives, skips parsing. Any exception while parsing
	 * or updating views is swallowed. In both cases message 1 is still sent, so the refresh header
	 * and footer always close.
	 */
	private void handleEvaluateResult(JSONObject response){
		if(response != null){
			Gson gson = new Gson();
			try {
				EvaluateList evalList = gson.fromJson(response.toString(), EvaluateList.class);
				Log.i("EvaluationFragment", evalList.toString());
					score = evalList.getScore();
					percentText.setText(Html.fromHtml("<font color='#D53D3D'>"+evalList.getGood_degree()+"%</font>" +"<br/>"+getString(R.string.eval_sc)));
					updateStars();
					if(loadMore){
						// newer entries go to the front, skipping ones already shown
						if(evalList.getGroup() != null && evalList.getGroup().length > 0 ){
							if (evaluates != null && evaluates.size() > 0) {
								// Walking the group backwards while inserting at index 0 keeps the
								// server order at the front. For example, group [A, B] over list
								// [C] gives [A, B, C]. contains compares with Evaluate's equals.
								for (int i = evalList.getGroup().length -1; i >= 0; i--) {
									if (!(evaluates.contains(evalList.getGroup()[i]))) {
										evaluates.add(0, evalList.getGroup()[i]);
									}
								}
							}else{
								// With an empty list there is nothing to skip, so entries are
								// appended in order.
								for (int i = 0; i < evalList.getGroup().length; i++) {
									evaluates.add(evalList.getGroup()[i]);
								}
							}
						}
					}else{
						// Initial load and scroll-to-end: the whole group is appended, with no
						// duplicate check.
						Collections.addAll(evaluates, evalList.getGroup());
					}
					if (evaluates.size() > 0){
						// The cursor always follows the list's last entry, even after a pull-down
						// merge that only added items at the front.
						lastOrderSn = evaluates.get(evaluates.size() - 1).getOrder_sn();		
					}	
					BaseActivity ar = (BaseActivity) getActivity();
					// The total count goes into the header title only when the host is
					// EvaluationListActivity.
					if(ar instanceof EvaluationListActivity){
						String text = getString(R.string.evaluation_title) + "(" + evalList.getTotal_evaluate_num() + ")";
						ar.setHeaderTitle(text);
					}
				}
			catch(Exception e){
				
			}			
		}
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter holds the same evaluates list, so later merges show up after
		// notifyDataSetChanged.
		adapter = new EvaluationAdpter(getActivity(), evaluates,direction);
		listView.setAdapter(adapter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_evaluation_list, container, false);
		listView = (MyListView)view.findViewById(R.id.list);
		percentText = (TextView)view.findViewById(R.id.percent);
		star1 = (ImageView)view.findViewById(R.id.en_1);
		star2 = (ImageView)view.findViewById(R.id.en_2);
		star3 = (ImageView)view.findViewById(R.id.en_3);
		star4 = (ImageView)view.findViewById(R.id.en_4);
		star5 = (ImageView)view.findViewById(R.id.en_5);
		listView.setonRefreshListener(new RefreshListener(this));
		// Only the first view creation of this instance triggers a load. The 500 ms delay lets the
		// list lay out first, and a recreated view keeps the existing entries.
		if(firstLoad){
			firstLoad = false;
			listView.postDelayed(new LoadRunnable(this),500);
		}
		return view;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page timing that onResume started.
		MobclickAgent.onPageEnd(getString(R.string.evaluation_list_activity));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getString(R.string.evaluation_list_activity));
	}

	/**
	 * Hands the evaluation list reply (or null on failure) to handleEvaluateResult.
	 */
	static class EvaluateCallback extends com.loopj.android.http.JsonHttpResponseHandler {
		private final EvaluationFragment fragment;

		EvaluateCallback(EvaluationFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response) {
			fragment.handleEvaluateResult(response);
		}

		@Override
		public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject errorResponse) {
			fragment.handleEvaluateResult(null);
		}
	}

	/**
	 * Message 1 ends a load: the list is redrawn and the refresh header and load-more footer close.
	 */
	static class EvaluationHandler extends Handler {
		private final EvaluationFragment fragment;

		EvaluationHandler(EvaluationFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			// Skips the message if the view was never created.
			if (msg.what == 1 && fragment.listView != null) {
				fragment.adapter.notifyDataSetChanged();
				fragment.listView.onRefreshComplete();
				fragment.listView.hideFooterView();
				fragment.refreshing = false;
				fragment.loadMore = false;
			}
		}
	}

	/**
	 * Pull-down reloads from the newest entries (merged in front); scrolling to the end loads the
	 * page after lastOrderSn.
	 */
	static class RefreshListener implements MyListView.OnRefreshListener {
		private final EvaluationFragment fragment;

		RefreshListener(EvaluationFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onRefresh() {
			// Pull-down asks for the newest page (null cursor) and sets loadMore so the reply
			// merges into the front.
			if (!fragment.refreshing) {
				fragment.refreshing = true;
				fragment.loadMore = true;
				fragment.loadEvaluations(null);
			}
		}

		@Override
		public void onLoadingMore() {
			// loadMore stays false, so the next page after the cursor is appended at the end.
			if (!fragment.refreshing) {
				fragment.refreshing = true;
				fragment.loadEvaluations(fragment.lastOrderSn);
			}
		}
	}

	/**
	 * The first load of the list.
	 */
	static class LoadRunnable implements Runnable {
		private final EvaluationFragment fragment;

		LoadRunnable(EvaluationFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void run() {
			// Marks a request as pending before it starts, so an early pull or scroll doesn't send
			// a second one.
			fragment.refreshing = true;
			fragment.loadEvaluations(null);
		}
	}
}
