/*
 * Builds authenticated request URLs for a user search, a hot-group list and a tag list, sends each
 * through HttpRequestHelper, and hands the parsed lists back to the View through one static
 * callback class per request. The access token is read from the session each time a request is
 * built. setView must be called before any response arrives, because every callback that notifies
 * the view reads presenter.view at that moment. A failed user search still reaches the view as an
 * empty list, while failed group or tag requests never notify it.
 */
package cc.selsanix.presenter;

import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.datacenter.model.Group;
import cc.selsanix.datacenter.model.Tag;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.http.HttpCallBack;
import cc.selsanix.http.utility.HttpRequestHelper;
import cc.selsanix.utils.JsonUtils;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class UserSearchPresenter {
    BaseActivity activity;
    View view;

    public UserSearchPresenter(BaseActivity activity) {
        this.activity = activity;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void searchUser(int id, String name) {
        // The token is fetched from the session on each call, so a token refreshed in the session
        // is used by the next request.
        String url = HttpConstants.SEARCH_USER + "?access_token=" + activity.getApp().getSession().getAccessToken();
        if (id > 0) {
            //ID大于0时，同时传递ID参数
            url = url + "&id=" + id;
        }
        // As a parameter the client encodes the name; encoded in the URL, the client decodes it again.
        RequestParams params = new RequestParams();
        params.put("name", name);
        HttpRequestHelper.request(url, params, new SearchUserCallback(this));
    }

    public void loadHotGroups() {

        String url = HttpConstants.GROUPS + "?access_token=" + activity.getApp().getSession().getAccessToken() + "&type=hot_group";
        // Null params mean the query string carries everything this request sends.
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

    /** Parses the found users (a JSON array) for the view. */
    static class SearchUserCallback extends HttpCallBack {
        /**
         * Kept so that the view is looked up when the response arrives, not when the request is
         * sent; a setView call made in between takes effect.
         */
        private UserSearchPresenter presenter;

        SearchUserCallback(UserSearchPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void onSuccess(String response) {
            // Starts empty so that if parseList throws, the view still gets an empty list instead
            // of nothing.
            List<User> users = new ArrayList<>();
            try {
                users = JsonUtils.parseList(response, User.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            presenter.view.onUsersLoaded(users);
        }

        @Override
        public void onFailure(int statusCode, String response) {
            // A failed request reaches the view the same way as a search with no matches, as an
            // empty list.
            presenter.view.onUsersLoaded(new ArrayList<User>());
        }
    }

    /** Parses the hot groups (a JSON array) for the view. */
    static class HotGroupCallback extends HttpCallBack {
        private UserSearchPresenter presenter;

        HotGroupCallback(UserSearchPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void onSuccess(String response) {
            List<Group> groups = new ArrayList<>();
            try {
                groups = JsonUtils.parseList(response, Group.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A parse exception leaves the empty list, so the view sees no groups.
            presenter.view.onGroupsLoaded(groups);
        }

        @Override
        public void onFailure(int statusCode, String response) {
        }
    }

    /** Parses the tags (a JSON array) for the view. */
    static class TagCallback extends HttpCallBack {
        private UserSearchPresenter presenter;

        TagCallback(UserSearchPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void onSuccess(String response) {
            List<Tag> tags = new ArrayList<>();
            try {
                tags = JsonUtils.parseList(response, Tag.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // As with groups, a parse failure yields an empty list, while an HTTP failure below
            // never reaches the view.
            presenter.view.onTagsLoaded(tags);
        }

        @Override
        public void onFailure(int statusCode, String response) {
        }
    }
}
