/*
 * Shows the members of the group named by the group_id extra in a grid, and tapping a member opens
 * that member's profile page in WebActivity. Members arrive by two routes. A DataHelper lookup in
 * initData appends to the shared members list, which the adapter from initGridView wraps. The
 * presenter sync started in initView returns its list through showMembers, which hands it to the
 * adapter.
 */
package cc.selsanix.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.adapter.GroupMemberGridAdapter;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.component.MyGridView;
import cc.selsanix.database.DataHelper;
import cc.selsanix.database.DatabaseCallBack;
import cc.selsanix.datacenter.model.GroupMember;
import cc.selsanix.presenter.ShowAllGroupMemberPresenter;

import java.util.ArrayList;
import java.util.List;

public class ShowAllGroupMemberActivity extends BaseActivity implements AdapterView.OnItemClickListener, ShowAllGroupMemberPresenter.View {

    private ShowAllGroupMemberPresenter presenter;
    private MyGridView memberGridView;
    private GroupMemberGridAdapter memberAdapter;
    private String groupId;

    /**
     * Shared by the DataHelper callback and by the adapter that initGridView creates.
     */
    List<GroupMember> members = new ArrayList<>();

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle savedInstanceState) {
        // The title is set before super.onCreate runs.
        setTitle(R.string.group_member_list);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_all_group_member);
    }

    @Override
    public void initData() {
        groupId = getIntent().getStringExtra("group_id");
        // Results are appended to members, and an adapter is built only if none exists yet.
        // onError ignores the failure and leaves the list as it was.
        DataHelper.getInstance().getGroupMembers(groupId, new DatabaseCallBack<List<GroupMember>>() {
            @Override
            public void onSuccess(List<GroupMember> groupMembers) {
                members.addAll(groupMembers);
                if (memberAdapter == null) {
                    memberAdapter = new GroupMemberGridAdapter(ShowAllGroupMemberActivity.this, members == null ? new ArrayList<GroupMember>() : members);
                }
            }

            @Override
            public void onError(String error) {

            }
        });

    }

    @Override
    public void initView() {
        // The activity is registered as the presenter's view, so results from syncGroupMembers
        // come back through showMembers.
        presenter = new ShowAllGroupMemberPresenter(this);
        presenter.setView(this);
        memberGridView = (MyGridView) findViewById(R.id.all_group_member);
        // The grid and its adapter are set up before the sync starts, so showMembers has an
        // adapter to refresh.
        initGridView();
        presenter.syncGroupMembers(groupId);
    }

    private void initGridView() {
        memberAdapter = new GroupMemberGridAdapter(this, members == null ? new ArrayList<GroupMember>() : members);
        memberGridView.setAdapter(memberAdapter);
        memberGridView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        final GroupMember entity = (GroupMember) adapterView.getItemAtPosition(position);
        String uId = entity.getUser_id();
        // The profile URL is USER_PROFILE_URL + "/" + the member's user id.
        openActivityWithExtra(WebActivity.class, "url", HttpConstants.USER_PROFILE_URL + "/" + uId);
    }

    @Override
    public void showMembers(List<GroupMember> members) {
        memberAdapter.refreshGroupMemberList(members);
    }
}
