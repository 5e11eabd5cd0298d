/*
 * Lists the groups the logged-in user has joined and opens a group conversation when one is
 * tapped. initData fills the shared list from the local database through DataHelper. The
 * presenter's result arrives through showGroups, which replaces the list and sets loadEnabled
 * false, so a later database callback cannot append rows. Quit events from EventBus remove the
 * matching group from the adapter.
 */
package cc.selsanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.adapter.GroupAdpter;
import cc.selsanix.component.MyListView;
import cc.selsanix.database.DataHelper;
import cc.selsanix.database.DatabaseCallBack;
import cc.selsanix.datacenter.model.Group;
import cc.selsanix.presenter.GroupPresenter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class GroupActivity extends BaseActivity implements AdapterView.OnItemClickListener, GroupPresenter.View {
    private MyListView                      groupListView;
    private GroupAdpter                     groupAdapter;
    GroupPresenter groupPresenter;
    private View                            emptyView;

    private List<Group> list = new ArrayList<>();
    /**
     * This stays true until the first showGroups call, and gates the database callback.
     */
    private boolean loadEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // registration is checked first because onStart can run many times while unregister only
        // happens in onDestroy, and EventBus refuses a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // groupPresenter is created in initViews, so it must exist before onStart runs.
        groupPresenter.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initData() {
        list.clear();

        // The login user id is turned into a String. No notifyDataSetChanged follows the append,
        // so the new rows are not announced to the adapter.
        DataHelper.getInstance().getJoinedGroups("" + app.getLoginInfo().getUserId(), new DatabaseCallBack<List<Group>>() {
            @Override
            public void onError(String msg) {

            }

            @Override
            public void onSuccess(List<Group> data) {
                if (loadEnabled) {
                    list.addAll(data);
                }
            }
        });
    }

    @Override
    public void initViews() {
        setToolbarTitle(getString(R.string.group));
        emptyView = findViewById(R.id.blank_page);
        emptyView.setVisibility(View.GONE);
        // The presenter is attached to this view so it can call showGroups.
        groupPresenter = new GroupPresenter(this);
        groupPresenter.attachView(this);
		groupListView = (MyListView) findViewById(R.id.group_list);
        groupListView.setOnItemClickListener(this);
        groupListView.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                groupPresenter.refreshGroups();
            }

            @Override
            public void onLoadingMore() {

            }
        });
        groupAdapter = new GroupAdpter(this, list);
        groupListView.setAdapter(groupAdapter);
        groupListView.setIs_load(false);
        groupListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                groupListView.setState(2);
                groupListView.onLvRefresh();
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through the parent's adapter rather than from list.
        Group item = (Group) parent.getAdapter().getItem(position);
        Intent intent = new Intent(this, ConversationActivity.class);
        // The conversation is opened as type "Group", with the group id as a string peer.
        intent.putExtra("conversation_type", "Group");
        intent.putExtra("peer", "" + item.getId());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startIntent(intent);
    }

    @Override
    public void showGroups(List<Group> data) {
        // Blocks any database rows that arrive after this point.
        loadEnabled = false;
        emptyView.setVisibility(View.GONE);
        // After the first result, pull-to-refresh is turned off.
        groupListView.setRefreshable(false);
        groupListView.onRefreshComplete();

        if (list != null) {
            list.clear();
            if (data != null) {
                list.addAll(data);
            }
        }

        // An empty or null result shows the blank page. That branch clears the list without
        // notifying the adapter.
        if (data == null || data.size() == 0) {
            groupListView.hideFooterView();
            emptyView.setVisibility(View.VISIBLE);
        } else {
            groupListView.hideFooterView();
            groupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes a group the user quit (GroupInfoActivity.QuitGroupEvent). The event is ignored if
     * the list views do not exist yet.
     */
    public void onEventMainThread(GroupInfoActivity.QuitGroupEvent event) {
        // An event can arrive before initViews has created the list and adapter, and is dropped in
        // that case.
        if (groupListView == null || groupAdapter == null) {
            return;
        }

        // The adapter removes the group by id. It was built on the same list, so list is affected
        // too.
        groupAdapter.removeItemByGroupId(event.groupId);
    }
}
