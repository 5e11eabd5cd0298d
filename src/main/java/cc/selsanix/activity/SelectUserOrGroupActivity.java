/*
 * Builds a share-target list in two database steps. Joined groups are read first and become header
 * rows; then followed users are read and handed, with those groups, to SelectUserOrGroupAdapter. A
 * tap returns whatever object the ListView holds at that position: a Group for a header row,
 * otherwise the adapter's item.
 */
package cc.selsanix.activity;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.adapter.SelectUserOrGroupAdapter;
import cc.selsanix.database.DataHelper;
import cc.selsanix.database.DatabaseCallBack;
import cc.selsanix.datacenter.model.Group;
import cc.selsanix.datacenter.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks someone to share with: one of my groups (listed first) or a user I follow. Answers
 * RESULT_OK with extra "type" ("group" or "friend") and extra "data" (the Group or User).
 */
public class SelectUserOrGroupActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private SelectUserOrGroupAdapter adapter;
    /**
     * Joined groups, kept so the user list can be built with them.
     */
    private final List<Group> groups = new ArrayList<Group>();

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        setTitleText(getString(R.string.share));
        findViewById(R.id.submit).setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        String userId = getApp().getCurrentUser().getUser_id();
        DataHelper.getInstance().getJoinedGroups(userId, new DatabaseCallBack<List<Group>>() {
            @Override
            public void onSuccess(List<Group> data) {
                showGroups(data);
            }

            @Override
            public void onError(String msg) {
                // A failed group read still goes on to the user list, just without headers.
                showGroups(new ArrayList<Group>());
            }
        });
    }

    private void showGroups(List<Group> data) {
        groups.addAll(data);
        for (Group group : data) {
            // The row is inflated against the list so it gets list layout params, but it is not
            // attached.
            TextView row = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, listView, false);
            row.setText(group.getGroup_name());
            // Each header carries its Group as data and is selectable, so getItemAtPosition
            // returns that Group on a tap.
            listView.addHeaderView(row, group, true);
        }
        // Headers are added before setAdapter, the order ListView needs on older Android versions.
        adapter = new SelectUserOrGroupAdapter(this);
        listView.setAdapter(adapter);
        // Users load only after the groups, since buildContactsList takes both.
        loadUsers();
    }

    private void loadUsers() {
        DataHelper.getInstance().getFollowUsers(getApp().getCurrentUser().getUser_id(), new DatabaseCallBack<List<User>>() {
            @Override
            public void onSuccess(List<User> users) {
                adapter.buildContactsList(users, groups);
            }

            @Override
            public void onError(String msg) {
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        Intent data = new Intent();
        // Anything that is not a Group, that is an adapter row, is reported as "friend"; the cast
        // below needs that row to be Parcelable.
        data.putExtra("type", item instanceof Group ? "group" : "friend");
        data.putExtra("data", (Parcelable) item);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
    }
}
