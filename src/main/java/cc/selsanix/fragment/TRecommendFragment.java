/*
 * Shows a paged list of recommended users with pull-to-refresh and load-more. onCreateView
 * inflates the layout and calls initList, which binds the adapter to the shared users list,
 * installs the refresh listener and, on the first creation only, triggers a refresh after a short
 * delay. Each refresh or load-more calls loadRecommendData, which sends a GET and passes this
 * fragment to a RecommendCallback. parseResponse turns a returned array into User objects,
 * replaces or extends users depending on refreshing, and then calls finishLoad. The loading flag
 * stops requests from overlapping, and refreshing chooses between replacing and appending.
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
import cc.selsanix.datacenter.model.User;
import cc.selsanix.net.callback.RecommendCallback;
import cc.selsanix.net.http.client.HttpClient;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class TRecommendFragment extends Fragment {
    /**
     * Set only by the one-argument constructor. With the no-argument constructor it stays null and
     * is passed as-is to the adapter in initList.
     */
    private RecommendActivity activity;
    MyListView listView;
    private RecommendAdpter adapter;

    /**
     * The adapter is built on this exact list, and parseResponse changes it in place, so
     * notifyDataSetChanged sees new rows without re-binding.
     */
    private ArrayList<User> users = new ArrayList<User>();
    /**
     * Reset to 0 on refresh and pre-incremented on load-more, so the first load-more asks for page
     * 1.
     */
    int page = 0;
    boolean refreshing = false;
    boolean loading = false;
    /**
     * Makes the automatic refresh run once per fragment instance, even if onCreateView runs again.
     */
    private boolean firstLoad = true;
    List<User> parsedUsers = new ArrayList<User>();

    public TRecommendFragment(){
    }
    public TRecommendFragment(RecommendActivity activity) {
        this.activity = activity;
    }

    private void initList() {
        try {
            adapter = new RecommendAdpter(activity, users, 0);
            listView.setAdapter(adapter);
            listView.setonRefreshListener(new MyListView.OnRefreshListener() {
                public void onRefresh() {
                    // A pull while a request is already running only closes the refresh header and
                    // sends nothing.
                    if (loading) {
                        listView.onRefreshComplete();
                        return;
                    }
                    refreshing = true;
                    page = 0;
                    loadRecommendData(0);
                    loading = true;
                }

                public void onLoadingMore() {
                    if (!loading) {
                        refreshing = false;
                        loading = true;
                        // Pre-increment, so page holds the number just requested. It is not rolled
                        // back if that request fails.
                        loadRecommendData(++page);
                    }
                }
            });
            if (firstLoad) {
                firstLoad = false;
                // Fires the list's own refresh 500 ms later so the first data load starts without
                // a user gesture.
                listView.postDelayed(
                        new Runnable() {
                            public void run() {
                                listView.onLvRefresh();
                            }
                        }, 500);
            }
            return;
        } catch (Exception e) {

        }
    }

    private void loadRecommendData(int page) {
        Log.i("TRecommendFragment","loadRecommendData");
        // type=1 is always sent. The page parameter is added only for pages above 0, so a refresh
        // omits it. Page 2 appends "&page=2".
        String recommendUrl =ApiUrls.recommendUrl+"?access_token="+AppState.accessToken+"&type=1";
        if(page>0){
            recommendUrl+="&page="+page;
        }
        // Uses getActivity() rather than the stored activity field, so the host must be a
        // RecommendActivity or the cast throws.
        HttpClient.get(recommendUrl, null, new RecommendCallback((RecommendActivity) getActivity(),this));
    }

    private void finishLoad() {
        try {
            // Cleared first so the next refresh or load-more is accepted. refreshing then decides
            // whether the header or the footer indicator is closed.
            loading = false;
            if (refreshing) {
                listView.onRefreshComplete();
            } else {
                listView.hideFooterView();
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }
    private void startBackgroundTask() {
        (new Thread() {
            @Override
            public void run() {

            }
        }).start();

    }

    public void parseResponse(JSONArray response){
        // Rebuilt on every call, so it holds only the latest page.
        parsedUsers = new ArrayList<User>();
        // A null or empty array skips parsing but still reaches finishLoad, which stops the
        // indicator and leaves the list unchanged.
        if (response != null && response.length() > 0) {
            Gson gson = new Gson();
            int i = 0;
            try {
                if (response != null && response.length() > 0) {
                    User user = null;
                    for ( i = 0; i < response.length(); i++) {
                        JSONObject jsonObject = response.getJSONObject(i);
                        user = gson.fromJson(jsonObject.toString(),
                                User.class);
                        // Copies statistics into top-level fields. The total evaluation count is
                        // study plus teach counts, e.g. 3 + 5 = 8.
                        user.setTeacher_level(user.getStatistics().getTeacher_level());
                        user.setTotal_evaluate_num(user.getStatistics().getStudy_eva_num() + user.getStatistics().getTeach_eva_num());
                        user.setStudent_level(user.getStatistics().getStudent_level());
                        user.setLearn_hours(user.getStatistics().getLearn_hours());
                        user.setCharm(user.getStatistics().getCharm());
                        parsedUsers.add(user);
                    }
                }
                startBackgroundTask();

                // Refresh replaces the list and load-more appends to it. Any exception while
                // parsing skips both, but finishLoad still runs.
                if (refreshing) {
                    users.clear();
                    users.addAll(parsedUsers);
                } else {
                    users.addAll(parsedUsers);
                }
                Log.i("TRecommendFragment","list size = "+users.size());
            } catch (Exception e) {
                Log.e("TRecommendFragment","saveData",e);
            }

        }
        finishLoad() ;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recommend, container, false);
        listView = (MyListView) view.findViewById(R.id.list);
        initList();
        return view;
    }

}
