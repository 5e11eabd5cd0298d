/*
 * refreshGroups fetches the joined groups with the current access token, tags each with the
 * account's user id, writes each to the database as update-or-insert, and hands the list to the
 * attached View. The loaded flag is set by the first successful answer, and from then on onStart
 * reloads; before that, onStart does nothing. A failed request shows an empty list.
 */
package cc.selsanix.presenter;

import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.database.DataHelper;
import cc.selsanix.database.DatabaseCallBack;
import cc.selsanix.datacenter.model.Group;
import cc.selsanix.http.HttpCallBack;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the groups the logged-in user belongs to and stores them (the group page, a group chat's
 * title and its conversation row read them there); coming back to the screen loads them again.
 */
public class GroupPresenter {
    private BaseActivity activity;
    private View view;
    private boolean loaded = false;

    public interface View {
        void showGroups(List<Group> groups);
    }

    public GroupPresenter(BaseActivity activity) {
        this.activity = activity;
    }

    public void attachView(View view) {
        this.view = view;
    }

    public void onStart() {
        if (loaded) {
            refreshGroups();
        }
    }

    public void refreshGroups() {
        String url = HttpConstants.GROUPS + "?access_token=" + activity.getApp().getTokenInfo().getAccessToken() + "&type=joined";
        activity.subscriptions.add(NetworkManager.getInstance().compatAsyncHttpGetText(url, new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                loaded = true;
                List<Group> groups = new ArrayList<>();
                try {
                    // A body that fails to parse leaves the empty list, so the view is still
                    // called, with no groups.
                    groups = JsonUtils.parseList(response, Group.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String userId = String.valueOf(SelsaNixApp.instance.getAccount().getUserId());
                for (final Group group : groups) {
                    group.setUser_id(userId);
                    // Update comes first. A count of 0 means no stored row matched, so the group
                    // is inserted instead. Both calls are asynchronous and their errors are
                    // ignored.
                    DataHelper.getInstance().updateGroup(group, new DatabaseCallBack<Integer>() {
                        @Override
                        public void onSuccess(Integer count) {
                            if (count == 0) {
                                DataHelper.getInstance().insertGroup(group, null);
                            }
                        }

                        @Override
                        public void onError(String msg) {
                        }
                    });
                }
                // The view may be absent because attachView is optional. The database writes
                // happen either way.
                if (view != null) {
                    view.showGroups(groups);
                }
            }

            @Override
            public void onFailure(int statusCode, String response) {
                if (view != null) {
                    view.showGroups(new ArrayList<Group>());
                }
            }
        }));
    }
}
