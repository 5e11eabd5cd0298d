/*
 * Lists recommended users (type 2) with pull-down refresh and paging on scroll. Each load builds a
 * URL in loadPage and hands RecommendCallback this fragment. parseUsers takes a reply's user
 * array, copies fields from each user's statistics onto the user, and stores the batch on a
 * background thread. It then replaces the list on refresh or appends it on paging, and finishLoad
 * closes the header or footer. The loading flag keeps requests from overlapping, and page counts
 * the pages already asked for.
 */
package cc.selsanix.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.selsanix.R;
import cc.selsanix.activity.RecommendActivity;
import cc.selsanix.adapter.RecommendAdpter;
import cc.selsanix.app.AppState;
import cc.selsanix.common.ApiUrls;
import cc.selsanix.component.MyListView;
import cc.selsanix.database.DataHelper;
import cc.selsanix.datacenter.model.Statistics;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.net.callback.RecommendCallback;
import cc.selsanix.net.http.client.HttpClient;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

@SuppressLint("ValidFragment")
public class SRecommendFragment extends Fragment {
	
	MyListView listView;
	
	private RecommendAdpter adapter;
	
	/**
	 * The list the adapter shows; parseUsers changes it in place.
	 */
	private ArrayList<User> users = new ArrayList<User>();
	
	/**
	 * 0 means the first page, which is sent without a page parameter. Load-more increments it
	 * before each request.
	 */
	int page = 0;
	
	/**
	 * Chooses what a reply does: replace the list and close the header, or append and close the
	 * footer.
	 */
	boolean refreshing = false;
	boolean loading = false;
	
	private boolean firstLoad = true;
	/**
	 * The last parsed batch. It is a new list on each parse, so a LoadThread saving an earlier
	 * batch isn't affected.
	 */
	List<User> parsedUsers = new ArrayList<User>();
	
	private RecommendActivity activity;
	
	public SRecommendFragment(){
		
	}
	
	public SRecommendFragment(RecommendActivity activity){
		this.activity = activity;
	}
	
	private void initAdapter() {
		try{
			adapter = new RecommendAdpter(activity, users,1);
			listView.setAdapter(adapter);
			listView.setonRefreshListener(new RecommendRefreshListener(this));
			// Only the first view creation of this instance triggers the delayed first load. Any
			// exception during setup is swallowed.
			if (firstLoad) {
				firstLoad = false;
				listView.postDelayed(new RecommendLoadRunnable(this), 500);
			}
		}catch(Exception e){ }

	}
	
	private void loadPage(int page) {
		Log.i("TRecommendFragment", "loadRecommendData");
		String url = ApiUrls.RECOMMEND_URL + "?access_token=" + AppState.accessToken + "&type=2";
		// For example, page 3 adds "&page=3" and page 0 adds nothing.
		if (page > 0) {
			url += "&page=" + page;
		}
		HttpClient.get(url, null, new RecommendCallback((RecommendActivity)getActivity(),this));
	}

	/**
	 * Resets loading so the next pull or scroll can start a request.
	 */
	private void finishLoad() {
		try{
			loading = false;
			if (this.refreshing) {
				listView.onRefreshComplete();
			} else {
				listView.hideFooterView();
			}
			
			adapter.notifyDataSetChanged();
		}catch(Exception e){
			
		}

	}
	
	private void loadInBackground() {
		new LoadThread(this).start();
	}
	
	public void parseUsers(JSONArray users) {
		parsedUsers = new ArrayList<User>();
		// A null or empty array leaves the list as it is and only finishes the load.
		if (users != null && users.length() > 0) {
			Gson gson = new Gson();
			
			try {
				if (users != null && users.length() > 0) {
					for (int i = 0; i < users.length(); i++) {
						User user = gson.fromJson(users.getJSONObject(i).toString(), User.class);
						//statistics 对象
						Statistics statistics = user.getStatistics();
						user.setTeacher_level(statistics.getTeacher_level());
						// The evaluation total adds the study and teaching counts. For example, 3
						// and 4 give 7.
						user.setTotal_evaluate_num(statistics.getStudy_eva_num()+statistics.getTeach_eva_num());
						user.setStudent_level(statistics.getStudent_level());
						user.setLearn_hours(statistics.getLearn_hours());
						user.setCharm(statistics.getCharm());
						parsedUsers.add(user);
					}
				}
				// Saving starts before the merge. A parse error before this point saves nothing
				// and leaves the list unchanged.
				loadInBackground();
				if (this.refreshing) {
					this.users.clear();
					this.users.addAll(parsedUsers);
				} else {
					this.users.addAll(parsedUsers);
				}
				Log.i("TRecommendFragment", "list size = " + this.users.size());
			} catch (Exception e) {
				Log.e("TRecommendFragment", "saveData", e);
			}

		}
		// Runs on every path, so the header or footer closes even after an empty reply or an
		// error.
		finishLoad();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.recommend, container, false);
		listView = (MyListView)view.findViewById(R.id.list);
		initAdapter();
		return view;
	}

	/**
	 * Keeps the users of the last reply in the local database.
	 */
	static class LoadThread extends Thread {
		private final SRecommendFragment fragment;
		private final List<User> users;

		LoadThread(SRecommendFragment fragment) {
			this.fragment = fragment;
			this.users = fragment.parsedUsers;
		}

		@Override
		public void run() {
			DataHelper.getInstance().saveUsers(users);
		}
	}

	/**
	 * Pull-down reloads the first page; scrolling to the end loads the next one.
	 */
	static class RecommendRefreshListener implements MyListView.OnRefreshListener {
		private final SRecommendFragment fragment;

		RecommendRefreshListener(SRecommendFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onRefresh() {
			// While a request is pending, a pull-down only closes its header and sends nothing.
			if (fragment.loading) {
				fragment.listView.onRefreshComplete();
				return;
			}
			fragment.refreshing = true;
			// Refresh starts paging over from the first page.
			fragment.page = 0;
			fragment.loading = true;
			fragment.loadPage(0);
		}

		@Override
		public void onLoadingMore() {
			if (!fragment.loading) {
				fragment.refreshing = false;
				fragment.loading = true;
				// Pre-increment: the first scroll-to-end asks for page 1, then 2, and so on.
				fragment.loadPage(++fragment.page);
			}
		}
	}

	/**
	 * The first load, shown as a pull-down refresh.
	 */
	static class RecommendLoadRunnable implements Runnable {
		private final SRecommendFragment fragment;

		RecommendLoadRunnable(SRecommendFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void run() {
			fragment.listView.setState(MyListView.REFRESHING);
			fragment.listView.onLvRefresh();
		}
	}
}
