/*
 * Shows a refreshable, pageable list of the users returned by NetworkManager.getTopicListUsers for
 * the topic_id passed in the intent. onCreate creates two subscribers and a
 * RefreshRecyclerAdapterManager in BOTH mode with this activity as its listener, then starts a
 * refresh with autoRefresh. onPullDown and onLoadMore each give the manager a request, and the
 * returned subscriptions are kept in subscriptions. Results of the pull subscriber replace the
 * adapter's list, and results of the load-more subscriber are appended to it. Tapping a row or its
 * avatar opens the user's page in WebActivity, and each row also carries a follow button.
 */
package cc.selsanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.component.MessageDialog;
import cc.selsanix.component.UserInfoWithFollowshipItem;
import cc.selsanix.component.recyclervew.RefreshRecyclerView;
import cc.selsanix.component.recyclervew.adapter.RefreshRecyclerViewAdapter;
import cc.selsanix.component.recyclervew.listener.OnBothRefreshListener;
import cc.selsanix.component.recyclervew.manager.RecyclerMode;
import cc.selsanix.component.recyclervew.manager.RefreshRecyclerAdapterManager;
import cc.selsanix.component.recyclervew.widget.ListDecoration;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.ListResult;
import cc.selsanix.http.NetworkManager;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class UserListActivity extends BaseActivity implements RefreshRecyclerViewAdapter.OnItemClickListener,
        OnBothRefreshListener {


    private RefreshRecyclerAdapterManager<User> adapterManager;
    private RefreshRecyclerView recyclerView;
    private UserAdapter userAdapter;
    /**
     * Without a "topic_id" extra, -1 is still used for the first-page request.
     */
    private int topic_id = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_list);
        topic_id = getIntent().getIntExtra("topic_id", -1);
        setTitleText(getString(R.string.topic_like_users));
        recyclerView = (RefreshRecyclerView) findViewById(R.id.user_list);
        userAdapter = new UserAdapter();
        HttpResponseSubscriber<ListResult<User>> loadMoreSubscriber = new HttpResponseSubscriber<ListResult<User>>() {
            @Override
            public void onSuccess(ListResult<User> listResult) {
                // A null result or null data appends nothing, so the list stays as it was.
                List<User> data = listResult != null ? listResult.getResp_data() : null;
                userAdapter.appendUsers(data);
            }
        };
        HttpResponseSubscriber<ListResult<User>> pullSubscriber = new HttpResponseSubscriber<ListResult<User>>() {
            @Override
            public void onSuccess(ListResult<User> listResult) {
                // An empty or missing first page leaves the rows already shown instead of clearing
                // them.
                if (listResult != null && listResult.getResp_data() != null && listResult.getResp_data().size() > 0) {
                    userAdapter.setUsers(listResult.getResp_data());
                }
            }
        };
        // BOTH mode enables pull-down and load-more, both handled by this activity. The manager
        // passes each page to the subscriber registered for that kind of request.
        adapterManager = new RefreshRecyclerAdapterManager<User>(userAdapter, new LinearLayoutManager(this, OrientationHelper.VERTICAL,false))
                .setMode(RecyclerMode.BOTH).setOnBothRefreshListener(this)
                .setLoadMoreSubscriber(loadMoreSubscriber)
                .setLoadPullSubscriber(pullSubscriber)
                .setOnItemClickListener(this)
                .addItemDecoration(new ListDecoration())
                .into(recyclerView, this);

        adapterManager.autoRefresh();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {

    }

    @Override
    public void onPullDown() {
        // The first page is always requested by topic_id.
        Subscription subscribe = adapterManager.getPullSubscribe(NetworkManager.getInstance().getTopicListUsers(topic_id));
        subscriptions.add(subscribe);
    }

    @Override
    public void onLoadMore() {
        // Later pages are requested from the value getNextPage returns, not from topic_id. When
        // that value is null, nothing is loaded.
        if (adapterManager.getNextPage() != null) {
            Subscription subscribe = adapterManager.getMoreSubscribe(NetworkManager.getInstance().loadUserUrlData(adapterManager.getNextPage()));
            if (subscribe != null) {
                subscriptions.add(subscribe);
            }
        }
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
        // The click position indexes the adapter's list directly.
        User user = userAdapter.users.get(position);
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", HttpConstants.USER_PAGE_URL + "/" + user.getUser_id());
        startActivity(intent);
    }

    private class UserAdapter extends RecyclerView.Adapter {
        /**
         * Holds every row loaded so far; a pull replaces it and a load-more appends to it.
         */
        protected List<User> users = new ArrayList<>();

        /**
         * A null list is ignored. Otherwise the rows are replaced completely and the view redraws.
         */
        public void setUsers(List<User> users) {
            if (null != users) {
                this.users.clear();
                this.users.addAll(users);
                notifyDataSetChanged();
            }
        }

        public void appendUsers(List<User> users) {
            if (null != users) {
                this.users.addAll(users);
                notifyDataSetChanged();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.userinfo_with_followship_item, parent, false);
            return new UserViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // The cast requires the root of the item layout to be a UserInfoWithFollowshipItem.
            final UserInfoWithFollowshipItem infoItem = (UserInfoWithFollowshipItem) holder.itemView;
            infoItem.setUserInfo(users.get(position), users.get(position).getIntro());
            infoItem.setUserAvatarClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the avatar is clicked, not when the row is bound.
                    // A row that has moved since binding still opens the right user.
                    openActivity(WebActivity.class, "url", HttpConstants.USER_PAGE_URL + "/" + users.get(holder.getAdapterPosition()).getUser_id());
                }
            });
            infoItem.setOperationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no followship, syncFollowship(0) runs at once. An existing followship
                    // is first confirmed in a dialog, and only confirm calls syncFollowship(1).
                    if (infoItem.getFollowship() == null) {
                        infoItem.syncFollowship(0);
                    } else {
                        showMessageDialog(getString(R.string.tip), getString(R.string.delete_follow), new MessageDialog.MessageDialogListener() {
                            @Override
                            public void confirm() {
                                infoItem.syncFollowship(1);
                            }

                            @Override
                            public void cancel() {
                            }
                        });
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return users.size();
        }

        private class UserViewHolder extends RecyclerView.ViewHolder {

            public UserViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
