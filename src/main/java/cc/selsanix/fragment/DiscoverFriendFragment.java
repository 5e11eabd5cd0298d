/*
 * Shows a pull-to-refresh, load-more list of users for one discovery category and opens a user's
 * page on tap. The category travels in the arguments bundle set by newInstance and is read back in
 * onCreate, so the fragment must be built through newInstance. onViewCreated hands one shared data
 * list to the adapter and registers two subscribers with the refresh manager: one replaces the
 * list on pull, the other appends on load-more. It then starts the first refresh. Taps look up the
 * row in that same list.
 */
package cc.selsanix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.selsanix.R;
import cc.selsanix.activity.UserInfoEditActivity;
import cc.selsanix.activity.WebActivity;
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

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class DiscoverFriendFragment extends BaseFragment implements RefreshRecyclerViewAdapter.OnItemClickListener {

    private RefreshRecyclerAdapterManager<User> refreshManager;
    private UserListAdapter userAdapter;
    private int type;
    /**
     * Backing list passed to UserListAdapter by reference. The subscribers change it in place and
     * then notify the adapter, so reassigning the field would cut it off from what the adapter
     * shows.
     */
    private List<User> data = new ArrayList<>();

    public static DiscoverFriendFragment newInstance(int type) {
        DiscoverFriendFragment f = new DiscoverFriendFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null for an instance not built by newInstance, and this line would
        // then throw.
        type = getArguments().getInt("type");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.topic_feed_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        BaseActivity activity = (BaseActivity) getActivity();
        // The root of topic_feed_fragment is cast directly, so that layout's root view must be a
        // RefreshRecyclerView.
        RefreshRecyclerView refreshView = (RefreshRecyclerView) view;

        userAdapter = new UserListAdapter(activity, data);

        // Append path for the next page: a null result or null payload leaves the list unchanged.
        HttpResponseSubscriber loadMoreSubscriber = new HttpResponseSubscriber<ListResult<User>>() {
            @Override
            public void onSuccess(ListResult<User> o) {

                if (o != null && o.getResp_data() != null) {
                    data.addAll(o.getResp_data());
                    refreshManager.getAdapter().notifyDataSetChanged();
                }

            }
        };

        // Pull path: clearing before adding makes a refresh replace the rows. This happens only
        // when a payload arrived, so a refresh with a null result keeps the old rows.
        HttpResponseSubscriber loadPullSubscriber = new HttpResponseSubscriber<ListResult<User>>() {
            @Override
            public void onSuccess(ListResult<User> o) {
                if (o != null && o.getResp_data() != null) {
                    data.clear();
                    data.addAll(o.getResp_data());
                    refreshManager.getAdapter().notifyDataSetChanged();
                }

            }
        };


        refreshManager = new RefreshRecyclerAdapterManager<User>(userAdapter, new LinearLayoutManager(getContext()))
                .setMode(RecyclerMode.BOTH)
                .setLoadMoreSubscriber(loadMoreSubscriber)
                .setLoadPullSubscriber(loadPullSubscriber)
                .addItemDecoration(new RecycleViewDivider(activity, LinearLayoutManager.HORIZONTAL))
                .setOnBothRefreshListener(new OnBothRefreshListener() {
                    @Override
                    public void onPullDown() {

                        // Observed on the main thread because the result ends up changing the
                        // adapter's list. The subscription joins the inherited subscriptions set.
                        Subscription subscription = refreshManager.getPullSubscribe(NetworkManager.getInstance().discoverFriend(type)
                                .observeOn(AndroidSchedulers.mainThread()));

                        subscriptions.add(subscription);
                    }

                    @Override
                    public void onLoadMore() {
                        // With no next page no request is made. The returned subscription can
                        // still be null and is then not stored.
                        if (refreshManager.getNextPage() != null) {
                            Subscription subscription = refreshManager.getMoreSubscribe(NetworkManager.getInstance()
                                    .fansListNext(refreshManager.getNextPage()));

                            if (subscription != null) {
                                subscriptions.add(subscription);
                            }
                        }

                    }
                })
                .setOnItemClickListener(this)
                .into(refreshView, activity);


        // Runs after into(...), so the manager is already bound to the view and activity when the
        // first refresh starts.
        refreshManager.autoRefresh();

    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
        BaseActivity activity = (BaseActivity) getActivity();
        // The position indexes data directly, which holds because the adapter was built on this
        // same list.
        User user = data.get(position);
        if (user != null) {
            // The logged-in id is turned into a string by concatenation before it is compared with
            // the user id. A match opens the own-profile editor; anything else, including no
            // login, opens the user's web home page.
            if (activity.getUserSession().getLoginInfo() != null && TextUtils.equals(user.getUser_id(), activity.getUserSession().getLoginInfo().getUserId() + "")) {
                activity.openActivity(new Intent(activity, UserInfoEditActivity.class));
            } else {
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("url", HttpConstants.USER_HOME_URL + "/" + user.getUser_id());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.openActivity(intent);
            }
        }

    }
}
