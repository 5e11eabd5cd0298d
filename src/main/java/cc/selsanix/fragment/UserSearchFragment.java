/*
 * Searches users by keyword and, while no keyword is set, shows a default user list headed by a
 * placeholder row. The default list is fetched once into CrashData.cachedUsers and saved to the
 * database, then copied into data, the list the adapter renders. search() clears data and starts a
 * pull through RefreshRecyclerAdapterManager with a SearchResultSubscriber. searchIndex goes up on
 * each search or clear, so results from an older search or load-more are dropped. setBaseActivity
 * has to be called before the view is created, since initData and the adapter use that activity.
 */
package cc.selsanix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.selsanix.R;
import cc.selsanix.activity.WebActivity;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.adapter.UserListAdapter;
import cc.selsanix.app.CrashData;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.component.recyclervew.RecycleViewDivider;
import cc.selsanix.component.recyclervew.RefreshRecyclerView;
import cc.selsanix.component.recyclervew.adapter.RefreshRecyclerViewAdapter;
import cc.selsanix.component.recyclervew.listener.OnLoadMoreListener;
import cc.selsanix.component.recyclervew.manager.RecyclerMode;
import cc.selsanix.component.recyclervew.manager.RefreshRecyclerAdapterManager;
import cc.selsanix.database.DataHelper;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.http.HttpResponseJSONArrayCompatSubscriber;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.ListResult;
import cc.selsanix.http.ListResultCompat;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.utils.JsonUtils;
import cc.selsanix.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscription;

public class UserSearchFragment extends BaseFragment implements View.OnClickListener,
        RefreshRecyclerViewAdapter.OnItemClickListener {

    private BaseActivity baseActivity;

    /**
     * Inflated once and returned again on later onCreateView calls, so the same list view, adapter
     * data and divider carry over when the view is recreated; search() also uses it to tell
     * whether the view exists yet.
     */
    private View rootView;

    private List<User> data = new ArrayList<>();
    private RefreshRecyclerAdapterManager refreshManager;
    private RefreshRecyclerView recyclerView;
    /**
     * True until the first onViewCreated finishes, so the default list is requested and the
     * divider added only once for the reused view; adding it again would stack a second divider.
     */
    private boolean firstLoad = true;
    private UserListAdapter userAdapter;

    private String searchKeyword;
    /**
     * Each search or clear increments this counter, and an async result is applied only if the
     * value it captured still matches.
     */
    private int searchIndex = 0;
    /**
     * The searchIndex at the time the last load-more was started.
     */
    private int loadMoreIndex = 0;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.user_search_fragment, null);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On the first pass initData runs before refreshManager exists; if cached users are
        // already present they go straight into data, and the adapter created below shows them.
        if (firstLoad) {
            initData();
        }

        recyclerView = (RefreshRecyclerView) view.findViewById(R.id.list);

        userAdapter = new UserListAdapter(baseActivity, data);

        HttpResponseSubscriber<ListResult<User>> loadMoreSubscriber = new HttpResponseSubscriber<ListResult<User>>() {
            @Override
            public void onSuccess(ListResult<User> result) {
                // The page is appended only if no search or clear happened since loadMoreUsers
                // started: a load-more started at index 2 is discarded once a new search has
                // raised the index to 3.
                if (loadMoreIndex == searchIndex) {
                    data.addAll(result.getResp_data());
                    refreshManager.getAdapter().notifyDataSetChanged();
                }
            }
        };

        // Mode NONE keeps the default list without paging; a search result later switches it to
        // BOTTOM.
        refreshManager = new RefreshRecyclerAdapterManager<User>(userAdapter, new LinearLayoutManager(getContext()))
                .setMode(RecyclerMode.NONE)
                .setLoadMoreSubscriber(loadMoreSubscriber)
                .setCacheData(null)
                .setOnLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        loadMoreUsers();
                    }
                })
                .setOnItemClickListener(this)
                .into(recyclerView, baseActivity);

        if (firstLoad) {
            firstLoad = false;
            recyclerView.addItemDecoration(new RecycleViewDivider(getContext(), 0));
        }

    }

    public void loadMoreUsers() {
        // A null next page, as after a clear or a new search, means there is nothing more to load.
        if (refreshManager.getNextPage() != null) {
            loadMoreIndex = searchIndex;
            Subscription moreSubscribe = refreshManager.getMoreSubscribe(
                    NetworkManager.getInstance().fansListNext(refreshManager.getNextPage()));
            if (moreSubscribe != null) {
                subscriptions.add(moreSubscribe);
            }
        }
    }


    private void initData() {

        if (CrashData.cachedUsers.size() > 0) {
            addCachedUsers();

        } else {
            String path = HttpConstants.DEFAULT_USER_LIST;
            String url;
            // When a user is signed in, the access token is sent as a query parameter; otherwise
            // the plain default-list path is requested.
            if (baseActivity.getUserManager().getCurrentUser() != null) {
                url = path + "?access_token=" + baseActivity.getUserManager().getCurrentUser().getAccessToken();
            } else {
                url = path;
            }

            NetworkManager.getInstance().compatAsyncHttpGetJSONArray(url, new HttpResponseJSONArrayCompatSubscriber<ListResultCompat>() {
                @Override
                public void onSuccess(int statusCode, String response, JSONArray jsonArray) {
                    // 解析返回的结果
                    List<User> users;

                    try {
                        // Any exception from parsing or saving is caught, leaving data unchanged;
                        // a null or empty parse result also changes nothing.
                        users = JsonUtils.parseList(jsonArray.toString(), User.class);

                        if (users != null && users.size() > 0) {
                            // Users are added to the shared in-memory cache and saved to the
                            // database one by one before being shown.
                            CrashData.cachedUsers.addAll(users);
                            // 存储到数据库中
                            for (User user : users) {
                                DataHelper.getInstance().saveUser(user);
                            }

                            addCachedUsers();

                        }
                    } catch (Exception e) {
                    }

                }

                @Override
                public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                }

            });
        }
    }

    private void addCachedUsers() {

        // With an empty cache nothing is added, not even the placeholder.
        if (CrashData.cachedUsers.size() > 0) {
            // The placeholder row with id "-1" goes first; onItemClick checks for that id and
            // ignores taps on it.
            User tmpUser = new User();
            tmpUser.setUser_id("-1");
            data.add(tmpUser);
            data.addAll(CrashData.cachedUsers);

            // Null on the first pass when initData finds the cache already filled, since the
            // manager is created afterwards in onViewCreated.
            if (refreshManager != null) {
                refreshManager.getAdapter().notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onClick(View view) {
    }

    public void setBaseActivity(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    public void search(String keyword) {
        // Ignored until the view has been inflated.
        if (rootView != null) {

            if (StringUtil.isEmpty(keyword)) {

                // 清空后重新展示默认列表
                searchIndex++;
                // The counter was raised first, so any pending search or load-more result is
                // discarded before the default list is rebuilt from the cache.
                data.clear();
                refreshManager.setNewMode(RecyclerMode.NONE);
                refreshManager.setNextPage(null);

                // Restores the placeholder and the default users, with paging turned off as before
                // any search.
                addCachedUsers();
            } else {

                searchKeyword = keyword;
                searchIndex++;

                // A search starts from an empty list, with no page of the last one to follow: an
                // empty result (which the manager doesn't pass on) leaves nothing shown.
                data.clear();
                refreshManager.getAdapter().notifyDataSetChanged();
                refreshManager.setNextPage(null);

                // Each search gets its own subscriber that holds the current index, so only the
                // newest search's response is applied.
                refreshManager.setLoadPullSubscriber(new SearchResultSubscriber(searchIndex));

                Subscription pullSubscribe = refreshManager.getPullSubscribe(
                        NetworkManager.getInstance().userSearch(searchKeyword));
                if (pullSubscribe != null) {
                    subscriptions.add(pullSubscribe);
                }
            }

        }
    }


    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, int position) {
        // The position indexes data directly; the placeholder and null entries open nothing, while
        // any other user opens their home page in WebActivity with CLEAR_TOP set.
        User user = data.get(position);
        if (user != null
                && !"-1".equals(user.getUser_id())) {

            Intent intent = new Intent(baseActivity, WebActivity.class);
            intent.putExtra("url", HttpConstants.USER_HOME_PAGE + "/" + user.getUser_id());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            baseActivity.launchActivity(intent);

        }

    }


    private class SearchResultSubscriber extends HttpResponseSubscriber<ListResult<User>> {

        private int index;

        public SearchResultSubscriber(int index) {
            this.index = index;
        }

        @Override
        public void onSuccess(ListResult<User> result) {

            // Results of a superseded search are dropped: after searching "a" (index 1) and then
            // "ab" (index 2), a late response to "a" is ignored.
            if (index == searchIndex) {

                // The mode moves from NONE to BOTTOM only when the current search's results
                // arrive.
                refreshManager.setNewMode(RecyclerMode.BOTTOM);

                // 删除默认列表并只展示搜索的数据
                data.clear();

                data.addAll(result.getResp_data());

                refreshManager.getAdapter().notifyDataSetChanged();

            }
        }

    }

}
