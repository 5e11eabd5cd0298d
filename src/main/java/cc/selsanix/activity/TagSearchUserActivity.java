/*
 * Lists the users for one tag, with the tag name as the title. A UserSearchPresenter searches by
 * the tag id, with an empty second argument. The presenter answers through onUsersLoaded, which
 * replaces the list shown by UserListAdapter; group and tag results are ignored.
 */
package cc.selsanix.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.adapter.UserListAdapter;
import cc.selsanix.datacenter.model.Group;
import cc.selsanix.datacenter.model.Tag;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.presenter.TagSearchUserPresenter;
import cc.selsanix.presenter.UserSearchPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * The users who carry the tag in extra "tag_id" (named by "tag_name").
 */
public class TagSearchUserActivity extends BaseActivity implements TagSearchUserPresenter.View, UserSearchPresenter.View {
    /**
     * The adapter was given this same list, so changes here show after notifyDataSetChanged.
     */
    private final List<User> users = new ArrayList<User>();
    private UserListAdapter adapter;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_recyclerview);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        setTitleText(getIntent().getStringExtra("tag_name"));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UserListAdapter(this, users);
        recyclerView.setAdapter(adapter);
        UserSearchPresenter presenter = new UserSearchPresenter(this);
        presenter.setView(this);
        // The loading indicator is hidden only in onUsersLoaded.
        showLoading("");
        // The tag id is 0 when the extra is missing.
        presenter.searchUser(getIntent().getIntExtra("tag_id", 0), "");
    }

    @Override
    public void onUsersLoaded(List<User> found) {
        hideLoading();
        // The list is cleared first, so a repeated answer replaces the rows instead of appending
        // to them.
        users.clear();
        users.addAll(found);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onGroupsLoaded(List<Group> groups) {
    }

    @Override
    public void onTagsLoaded(List<Tag> tags) {
    }

    @Override
    public void onClick(View v) {
    }
}
