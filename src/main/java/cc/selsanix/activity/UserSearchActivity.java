/*
 * Search screen for users. Before any query it shows a tag grid and a row of hot groups, which
 * UserSearchPresenter fills through onTagsLoaded and onGroupsLoaded. Submitting text in the
 * SearchView hides the tags, clears the user list and asks the presenter for page 0 of matches.
 * onUsersLoaded appends the results and shows a blank page when none came back, and isLoading
 * blocks a second search until then. Tapping a tag opens TagSearchUserActivity and a hot group
 * opens GroupInfoActivity. A user opens the profile editor if it is the signed-in user, or a
 * one-to-one conversation otherwise.
 */
package cc.selsanix.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.adapter.CharmAdapter;
import cc.selsanix.adapter.HotGroupsAdapter;
import cc.selsanix.adapter.LvAdapter;
import cc.selsanix.component.CustomListView;
import cc.selsanix.component.MyListView;
import cc.selsanix.component.OnItemClickListener;
import cc.selsanix.component.SearchView;
import cc.selsanix.database.DataHelper;
import cc.selsanix.datacenter.Callback;
import cc.selsanix.datacenter.model.ApiResponse;
import cc.selsanix.datacenter.model.Group;
import cc.selsanix.datacenter.model.Tag;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.presenter.UserSearchPresenter;
import cc.selsanix.utils.DensityUtil;
import cc.selsanix.utils.StringUtil;
import cc.selsanix.utils.PopHint;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class UserSearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnItemClickListener, SearchView.SearchViewListener, UserSearchPresenter.View{

    private RelativeLayout backLayout;
    private SearchView searchView;
    private MyListView userListView;
    private LinearLayout tagLayout;
    private View blankPage;

    String query;
    /**
     * doSearch sets this and only onUsersLoaded clears it; while it is true, doSearch returns
     * without sending a request.
     */
    boolean isLoading = false;
    private CharmAdapter charmAdapter;
    private LvAdapter userListAdapter;
    private HotGroupsAdapter hotGroupsAdapter;

    /**
     * CharmAdapter is built on this list, which is appended to in place and never replaced, so the
     * adapter keeps seeing its contents.
     */
    private List<Tag> tags = new ArrayList<>();
    List<User> users = new ArrayList<>();
    List<Group> groups = new ArrayList<>();
    LinearLayout hotGroupsLayout;
    private CustomListView charmListView;

    UserSearchPresenter presenter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_search);
    }

    @Override
    public void initData() {

    }

    @Override
    protected boolean showsBackButton() {
        return true;
    }

    @Override
    protected boolean usesToolbar() {
        return true;
    }

    @Override
    public void initView() {

        blankPage = findViewById(R.id.blank_page);
        blankPage.setVisibility(View.GONE);

        // setView registers this activity for the presenter's results before any load below is
        // started.
        presenter = new UserSearchPresenter(this);
        presenter.setView(this);
        userListView = (MyListView) findViewById(R.id.user_List);

        searchView = (SearchView) findViewById(R.id.main_search_layout);
        backLayout = (RelativeLayout) findViewById(R.id.back_relative);
        tagLayout = (LinearLayout) findViewById(R.id.tagLinear);
        tagLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(this);
        searchView.setSearchViewListener(this);

        userListAdapter = new UserRowAdapter();
        userListView.setAdapter(userListAdapter);
        userListView.setOnItemClickListener(this);
        // Pull-to-refresh is turned off and both listener methods are empty, so the list changes
        // only through searches.
        userListView.setRefreshable(false);
        userListView.setonRefreshListener(new MyListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadingMore() {
            }
        });
        hotGroupsLayout = (LinearLayout) findViewById(R.id.hot_groups);
        charmListView = (CustomListView) findViewById(R.id.charm_list);
        // The tag grid shows at most 4 rows, with 10 dp between rows and 6 dp between items,
        // converted to pixels for the screen density.
        charmListView.setMaxRow(4);//最多4行
        charmListView.setDividerHeight(DensityUtil.dip2px(this, 10));
        charmListView.setDividerWidth(DensityUtil.dip2px(this, 6));


        UserSearchActivity activity = this;
        charmAdapter = new CharmAdapter(this, tags);
        charmListView.setAdapter(charmAdapter);
        charmListView.setOnItemClickListener(this);

        // The user's own data is fetched by id. The reply is parsed as an ApiResponse only so its
        // prompt can be shown, and a parse error or a failure message pops up as a short hint.
        DataHelper.getInstance().loadUserData(this.app.getLoginInfo().getUserId() + "", new Callback<String>() {

            @Override
            public void success(String result) {
                if (result != null) {
                    try {
                        ApiResponse response = JSONObject.parseObject(result, ApiResponse.class);
                        response.isSuccessResponseWithPrompt(UserSearchActivity.this);
                    } catch (Exception ex) {
                        PopHint.showShortBottom(activity, ex.getMessage());
                    }
                }
            }

            @Override
            public void failure(String errorMessage) {
                PopHint.showShortBottom(activity, errorMessage);
            }
        });

        presenter.loadTags();

        presenter.loadHotGroups();


    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    private void addTags(List<Tag> tags)  {
        this.tags.addAll(tags);
        charmAdapter.notifyDataSetChanged();
    }




    @Override
    public void onClick(View view) {
        // Only hot group rows get a Group tag (in onGroupsLoaded), so this test tells them apart
        // from the back button.
        if (view instanceof LinearLayout && view.getTag() instanceof Group) {
            Group group=(Group)view.getTag();
            Intent intent = new Intent(UserSearchActivity.this, GroupInfoActivity.class);
            intent.putExtra("group_id",group.getId() + "");
            startActivity(intent);
        }

        else {
            switch (view.getId()) {
                case R.id.back_relative:
                    goBack();
                    break;

            }
        }
    }

    private void doSearch() {
        // Visibility switches before the guard, so an empty query or a search already under way
        // still hides the tags and shows the list.
        tagLayout.setVisibility(View.GONE);
        userListView.setVisibility(View.VISIBLE);

        if (StringUtil.isEmpty(query) || isLoading)
            return;
        users.clear();
        isLoading = true;
        showLoading("");
        presenter.searchUser(0, query);
    }

    @Override
    public void onRefreshAutoComplete(String text) {

    }

    @Override
    public void onSearch(String query) {
        this.query = query;
        doSearch();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        try {
            // A null parent is treated as a tag click, with position indexing tags. Otherwise the
            // item is read from the parent's adapter as a User.
            if (parent == null) {
                Tag tag=this.tags.get(position);
                Intent intent = new Intent(this, TagSearchUserActivity.class);
                intent.putExtra("tag_id", tag.getId());
                intent.putExtra("tag_name",tag.getTag_name());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                openActivity(intent);
            }
            else {
                User user = (User) parent.getAdapter().getItem(position);
                // The login id is turned into a string with "" + so it can be compared with the
                // User's string id. A match opens the profile editor instead of a chat with
                // oneself.
                if (TextUtils.equals(user.getUser_id(), "" + app.getLoginInfo().getUserId()))
                {
                    Intent intent = new Intent(this, UserInfoEditActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("user", user);
                    intent.putExtras(bundle);
                    openActivity(intent);
                }
                else {
                    Intent intent = new Intent(this, ConversationActivity.class);
                    intent.putExtra("conversation_type", "C2C");
                    intent.putExtra("peer", user.getUser_id());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    openActivity(intent);
                }
            }
        } catch (Exception ex) {
            // Any failure here, such as a bad cast or an index outside tags, is only logged, and
            // the click then does nothing.
            Log.e("MyOnItemClickListener", "error", ex);
        }

    }

    @Override
    public void onUsersLoaded(List<User> users) {
        blankPage.setVisibility(View.GONE);
        hideLoading();
        isLoading = false;
        if (tags != null) {
            this.users.addAll(users);
            // An empty result shows the blank page. It was hidden at the top of this method, so an
            // earlier empty search does not linger.
            if(users==null||users.size()==0)//没有搜索到用户的时候
            {
                blankPage.setVisibility(View.VISIBLE);
            }
            userListAdapter.notifyDataSetChanged();

        }
        userListView.hideFooterView();

    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onGroupsLoaded(List<Group> groups) {
        try {
            // Results that arrive while the activity is finishing are dropped, as are those after
            // it is destroyed on API 17 and up, where isDestroyed exists. This keeps the views of
            // a dead activity from being touched.
            if (isFinishing())
                return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (isDestroyed())
                    return;
            }
            // The layout is emptied first, so a repeat load replaces the group rows instead of
            // adding to them.
            hotGroupsLayout.removeAllViews();
            hotGroupsAdapter = new HotGroupsAdapter(this, groups);
            for (int i = 0; i < groups.size(); i++) {
                // Rows are built from the adapter by hand and added to a plain LinearLayout. Each
                // is tagged with its Group and routed to onClick.
                View view = hotGroupsAdapter.getView(i, null, hotGroupsLayout);
                view.setTag(groups.get(i));
                view.setOnClickListener(this);
                hotGroupsLayout.addView(view);
            }
            this.groups = groups;
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onTagsLoaded(List<Tag> tags) {
        this.addTags(tags);

    }

    /**
     * The found users, one row each, for the MyListView.
     */
    private class UserRowAdapter extends LvAdapter {
        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public User getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, android.view.ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.user_friend_item, parent, false);
                // The shared row layout's index header is hidden once, at inflation; recycled rows
                // keep it hidden.
                convertView.findViewById(R.id.group_index).setVisibility(View.GONE);
            }
            // A null intro is passed on as an empty string.
            User user = getItem(position);
            ((cc.selsanix.component.UserInfoWithFollowshipItem) convertView.findViewById(R.id.userinfo_with_followship))
                    .setUserInfo(user, user.getIntro() == null ? "" : user.getIntro());
            return convertView;
        }
    }
}
