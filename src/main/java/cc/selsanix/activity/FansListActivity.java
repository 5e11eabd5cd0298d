/*
 * Lists the followers of one user in a pull-to-refresh list that also pages further on demand.
 * Opening the screen marks one fixed C2C conversation as read and posts events that refresh the
 * unread total and clear the new-fans flag. initView wires RefreshRecyclerAdapterManager with two
 * response subscribers and a listener, so a pull-down calls refreshData and reaching the end calls
 * loadMoreData. Both responses fill the shared mData list that the adapter was built over. Tapping
 * a row opens that user's home page in WebActivity.
 */
package cc.selsanix.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.adapter.FansListAdapter;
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
import cc.selsanix.im.model.UIContact;
import cc.selsanix.utils.MessageManager;
import cc.selsanix.utils.ProfileManager;
import cc.selsanix.utils.StringUtil;

import com.tencent.TIMConversationType;
import com.tencent.TIMManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class FansListActivity extends BaseActivity implements RefreshRecyclerViewAdapter.OnItemClickListener{


    private RefreshRecyclerView refreshRecyclerView;
    private FansListAdapter adapter;
    private RefreshRecyclerAdapterManager adapterManager;

    private String user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mData is already set here, because field initializers run when the activity object is
        // built, before onCreate.
        adapter = new FansListAdapter(this, getSupportFragmentManager(), mData);
        setContentView(R.layout.activity_my_concerned_topic);
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, "9997").setReadMessage();
        EventBus.getDefault().post(new MessageManager.UpdateTotalUnreadMessageCountEvent(true));
        EventBus.getDefault().post(new MessageManager.NewFansEvent(false));
    }

    @Override
    public void initData() {
        // Without a "user_id" extra, the list shows the signed-in user's own followers.
        user_id = getIntent().getStringExtra("user_id");
        if (StringUtil.isEmpty(user_id)) {
            user_id = getApp().getCurrentUser().getUser_id();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initView() {
        refreshRecyclerView = (RefreshRecyclerView) findViewById(R.id.list);

        // Appends every user of the next page as a contact and stores each profile through
        // ProfileManager before refreshing the list.
        HttpResponseSubscriber loadMoreSubscriber = new HttpResponseSubscriber<ListResult<User>>(){
            @Override
            public void onSuccess(ListResult<User> result) {
                for (User user : result.getResp_data()) {
                    UIContact contact = new UIContact(0, user.getUser_id(), user.getFull_name(), user.getAvatar_original(),user.getCountry(), user);
                    mData.add(contact);
                    ProfileManager.getInstance().saveUser(user);
                }
                adapterManager.getAdapter().notifyDataSetChanged();
            }

        };

        HttpResponseSubscriber pullSubscriber = new HttpResponseSubscriber<ListResult<User>>(){
            @Override
            public void onSuccess(ListResult<User> result) {
                // Replaces the list only when the reply holds at least one user, so an empty or
                // null reply keeps the rows already shown.
                if (result != null && result.getResp_data() != null && result.getResp_data().size() > 0) {
                    mData.clear();
                    for (User user : result.getResp_data()) {
                        UIContact contact = new UIContact(0, user.getUser_id(), user.getFull_name(), user.getAvatar_original(),user.getCountry(), user);
                        mData.add(contact);
                        ProfileManager.getInstance().saveUser(user);
                    }
                    adapterManager.getAdapter().notifyDataSetChanged();
                }
            }
        };

        adapterManager = new RefreshRecyclerAdapterManager<>(adapter,new LinearLayoutManager(getApplicationContext()))
                .setMode(RecyclerMode.BOTH)
                .setLoadMoreSubscriber(loadMoreSubscriber)
                .setLoadPullSubscriber(pullSubscriber)
                .setCacheData(mData)
                .setOnBothRefreshListener(new OnBothRefreshListener() {
                    @Override
                    public void onPullDown() {
                        refreshData();
                    }
                    @Override
                    public void onLoadMore() {
                        loadMoreData();
                    }
                })
                .setOnItemClickListener(this)
                .into(refreshRecyclerView,this);
        adapterManager.autoRefresh();

        refreshRecyclerView.addItemDecoration(new RecycleViewDivider(getApplicationContext(), LinearLayoutManager.HORIZONTAL));
    }

    @Override
    public void onClick(View v) {

    }

    public void refreshData() {
        // A pull-down always requests the first page for user_id, and its subscription is kept in
        // subscriptions with the activity's others.
        Subscription subscription = adapterManager.getPullSubscribe(NetworkManager.getInstance().fansList(user_id));
        subscriptions.add(subscription);
    }

    public void loadMoreData() {
        // No request is made once the manager reports no next page, and a null subscription is not
        // stored.
        if (adapterManager.getNextPage() != null) {
            Subscription subscription = adapterManager.getMoreSubscribe(NetworkManager.getInstance().fansListNext(adapterManager.getNextPage()));
            if (subscription != null) {
                subscriptions.add(subscription);
            }
        }
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder vh, int position) {
        // position indexes mData directly, so rows and list entries must stay in the same order;
        // the URL is USER_HOME_URL, a slash and the contact's display name.
        UIContact contact = mData.get(position);
        openActivity(WebActivity.class, "url", HttpConstants.USER_HOME_URL + "/" + contact.getDisplayName());
    }

    /**
     * Shared by the adapter, both subscribers and setCacheData; the subscribers change it in
     * place.
     */
    private List<UIContact> mData = new ArrayList<>();
}
