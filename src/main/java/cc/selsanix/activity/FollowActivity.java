/*
 * Shows a paged, pull-to-refresh list of users for a user id taken from the intent, or for the
 * current user. A RefreshRecyclerAdapterManager drives the paging. Pulling down calls
 * loadFirstPage, which requests page "0" of followWithGetList. Loading more calls loadNextPage,
 * which passes the manager's next-page value to fansListNext. Both subscribers write into one
 * shared data list that the adapter and the manager's cache also read. Tapping a user opens
 * profile editing for the logged-in user and that user's web page for anyone else.
 */
package cc.selsanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.adapter.UserListAdapter;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.component.recyclervew.RecycleViewDivider;
import cc.selsanix.component.recyclervew.RefreshRecyclerView;
import cc.selsanix.component.recyclervew.adapter.RefreshRecyclerViewAdapter;
import cc.selsanix.component.recyclervew.listener.OnBothRefreshListener;
import cc.selsanix.component.recyclervew.manager.RecyclerMode;
import cc.selsanix.component.recyclervew.manager.RefreshRecyclerAdapterManager;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.ListResult;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class FollowActivity extends BaseActivity implements RefreshRecyclerViewAdapter.OnItemClickListener{

    private UserListAdapter userListAdapter;
    private RefreshRecyclerView refreshRecyclerView;
    /**
     * The same list instance is given to the adapter and to setCacheData, and both subscribers
     * mutate it. It must be changed in place, never reassigned.
     */
    private List<User> data = new ArrayList<>();
    private RefreshRecyclerAdapterManager refreshManager;
    private String userId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.follow_activity_layout);
    }

    @Override
    public void initData() {
        // A missing or empty "user_id" extra falls back to the current user's id.
        userId = getIntent().getStringExtra("user_id");

        if (StringUtil.isEmpty(userId)) {
            userId = getApp().getCurrentUser().getUser_id();
        }
    }

    @Override
    public void initViews() {
        refreshRecyclerView = (RefreshRecyclerView) findViewById(R.id.list);
        userListAdapter = new UserListAdapter(this, data);
        // Results from a pull-down replace the whole list.
        HttpResponseSubscriber<ListResult<User>> publicSubscriber = new HttpResponseSubscriber<ListResult<User>>() {
            @Override
            public void onSuccess(ListResult<User> result) {
                data.clear();
                data.addAll(result.getResp_data());
                refreshManager.getAdapter().notifyDataSetChanged();
            }
        };

        // Results from load-more are appended to the existing rows.
        HttpResponseSubscriber<ListResult<User>> loadSubscriber = new HttpResponseSubscriber<ListResult<User>>() {
            @Override
            public void onSuccess(ListResult<User> result) {
                data.addAll(result.getResp_data());
                refreshManager.getAdapter().notifyDataSetChanged();
            }
        };

        // BOTH mode enables pull-down and load-more together. into() attaches the manager to the
        // view, which happens before autoRefresh is called.
        refreshManager = new RefreshRecyclerAdapterManager<User>(userListAdapter, new LinearLayoutManager(getApplicationContext()))
                .setMode(RecyclerMode.BOTH)
                .setLoadPullSubscriber(publicSubscriber)
                .setLoadMoreSubscriber(loadSubscriber)
                .setCacheData(data)
                .setOnBothRefreshListener(new OnBothRefreshListener() {
                    @Override
                    public void onPullDown() {
                        loadFirstPage();
                    }

                    @Override
                    public void onLoadMore() {
                        loadNextPage();
                    }
                })
                .setOnItemClickListener(this)
                .into(refreshRecyclerView, this);

        refreshRecyclerView.addItemDecoration(new RecycleViewDivider(
                getApplicationContext(), LinearLayoutManager.HORIZONTAL));

        refreshManager.autoRefresh();
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, int position) {
        // The click position indexes data directly, so the list must match the adapter's rows.
        User user = data.get(position);

        // Null entries and users whose id is "-1" do nothing when tapped.
        if (user == null || "-1".equals(user.getUser_id())) {
            return;
        }

        // The login user id is not a String, so it is turned into one with "" + before comparing.
        // Example: 42 becomes "42".
        if (getApp().getLoginInfo() != null && TextUtils.equals(user.getUser_id(), "" + getApp().getLoginInfo().getUserId())) {
            startIntent(new Intent(this, UserInfoEditActivity.class));
        } else {
            Intent intent = new Intent(this, WebActivity.class);
            // Example: user "42" opens USER_PAGE_URL + "/42".
            String url = HttpConstants.USER_PAGE_URL + "/" + user.getUser_id();
            intent.putExtra("url", url);
            // With CLEAR_TOP, if a WebActivity is already in the task, the activities above it are
            // cleared.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startIntent(intent);
        }
    }

    /**
     * Only a non-null subscription is kept in the activity's subscriptions collection.
     */
    public void loadFirstPage() {
        Subscription subscription = refreshManager.getPullSubscribe(NetworkManager.getInstance().followWithGetList(userId, "0"));
        if (subscription != null) {
            subscriptions.add(subscription);
        }
    }

    public void loadNextPage() {
        // A null next page means no request is made, so load-more does nothing.
        if (refreshManager.getNextPage() != null) {
            Subscription subscription;
            subscription = refreshManager.getMoreSubscribe(NetworkManager.getInstance().fansListNext(refreshManager.getNextPage()));
            if (subscription != null) {
                subscriptions.add(subscription);
            }
        }
    }

    @Override
    public void onClick(View v) {

    }
}
