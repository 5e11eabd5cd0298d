package cc.selsanix.presenter;

import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.datacenter.model.Group;
import cc.selsanix.datacenter.model.Tag;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.http.utility.HttpRequestHelper;

import java.util.List;

/**
 * Builds request URLs for user search, hot groups and tags. Every request carries the session
 * access token, and each callback is given this presenter.
 */
public class UserSearchPresenter {
    BaseActivity activity;
    View view;

    public UserSearchPresenter(BaseActivity activity) {
        this.activity = activity;
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * A zero or negative id searches by name alone.
     */
    public void searchUser(int id, String name) {
        String url = HttpConstants.SEARCH_USER + "?access_token=" + activity.getApp().getSession().getAccessToken() + "&name=" + name;
        if (id > 0) {
            //ID大于0时，同时传递ID参数
            url = url + "&id=" + id;
        }
        HttpRequestHelper.request(url, null, new SearchUserCallback(this));
    }

    public void loadHotGroups() {

        String url = HttpConstants.GROUPS + "?access_token=" + activity.getApp().getSession().getAccessToken() + "&type=hot_group";
        HttpRequestHelper.request(url, null, new HotGroupCallback(this));

    }

    public void loadTags() {
        String url = HttpConstants.TAGS + "?access_token=" + activity.getApp().getSession().getAccessToken();
        HttpRequestHelper.request(url, null, new TagCallback(this));
    }

    public interface View {
        void onUsersLoaded(List<User> users);

        void onGroupsLoaded(List<Group> groups);

        void onTagsLoaded(List<Tag> tags);


    }
}
