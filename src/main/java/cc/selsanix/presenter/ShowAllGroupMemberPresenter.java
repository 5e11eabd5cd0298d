/*
 * Fetches a group's members from the server, shows them on the View at once, then brings the local
 * database in line with the server list. The HTTP success callback parses the JSON array into
 * GroupMember objects with Gson and passes them to view.showMembers. It then reads the stored
 * members of the same group and compares the two lists by user_id, splitting them into members to
 * insert, update and delete. setView must be called before syncGroupMembers, because the callback
 * uses view directly.
 */
package cc.selsanix.presenter;

import android.text.TextUtils;

import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.database.DataHelper;
import cc.selsanix.database.DatabaseCallBack;
import cc.selsanix.datacenter.model.GroupMember;
import cc.selsanix.http.HttpResponseJSONArrayCompatSubscriber;
import cc.selsanix.http.ListResultCompat;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.utils.GsonManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowAllGroupMemberPresenter implements LifecycleCallbacks {

    private BaseActivity activity;
    private View view;

    public ShowAllGroupMemberPresenter(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * A null view is rejected with IllegalArgumentException, so once a view is set it stays
     * non-null.
     */
    public void setView(View v) {
        if (v == null) {
            throw new IllegalArgumentException("View must not be null!");
        } else {
            this.view = v;
        }
    }

    public void syncGroupMembers(final String groupId) {
        // The access token and group id are appended as query parameters exactly as given, e.g.
        // groupId "42" ends the URL with "&group_id=42".
        String url = HttpConstants.GROUP_MEMBERS_URL + "?access_token=" + activity.getApp().getTokenInfo().getAccessToken() + "&group_id=" + groupId;

        NetworkManager.getInstance().compatAsyncHttpGetJSONArray(url, new HttpResponseJSONArrayCompatSubscriber<ListResultCompat>() {
            @Override
            public void onSuccess(int statusCode, String msg, JSONArray data) {
                try {
                    Gson gson = GsonManager.getInstance().createGson();
                    // The anonymous TypeToken subclass keeps the generic type List<GroupMember>,
                    // so Gson builds GroupMember elements rather than generic maps.
                    Type type = new TypeToken<List<GroupMember>>() {
                    }.getType();
                    final List<GroupMember> groupMemberList = gson.fromJson(data.toString(), type);

                    // The screen is updated before the database work starts, so the display does
                    // not wait on the local reconciliation.
                    view.showMembers(groupMemberList);
                    // Sync the server members into the local database
                    DataHelper.getInstance().getGroupMembers(groupId, new DatabaseCallBack<List<GroupMember>>() {
                        @Override
                        public void onSuccess(List<GroupMember> t) {
                            List<GroupMember> updateMembers = new ArrayList<>();
                            List<GroupMember> deleteMembers = new ArrayList<>();
                            // insertMembers starts as a copy of every server member, and each one
                            // matched to a local row is removed, so whatever is left at the end
                            // has no local row.
                            List<GroupMember> insertMembers = new ArrayList<>(groupMemberList);
                            // With no local members, no comparison runs: every server member is
                            // inserted and nothing is updated or deleted.
                            if (t.size() > 0) {
                                for (GroupMember localMember : t) {
                                    boolean exist = false;
                                    // A pair matches only when both user_ids are non-empty and
                                    // equal, so members with an empty id never match. Example:
                                    // local {A, B} and server {A', C}, where A' differs from A,
                                    // give update [A'], delete [B] and insert [C].
                                    for (GroupMember serverMember : insertMembers) {
                                        String localUserId = serverMember.getUser_id();
                                        String serverUserId = localMember.getUser_id();
                                        if (!TextUtils.isEmpty(localUserId) && !TextUtils.isEmpty(serverUserId)) {
                                            if (localUserId.equals(serverUserId)) {
                                                exist = true;
                                                // Whether a matched member needs an update depends
                                                // entirely on GroupMember.equals.
                                                if (!serverMember.equals(localMember)) {
                                                    //如果信息不一致
                                                    updateMembers.add(serverMember);
                                                }
                                                // The loop breaks right after the removal, so the
                                                // for-each iterator is never advanced over the
                                                // changed list, which would throw
                                                // ConcurrentModificationException.
                                                insertMembers.remove(serverMember);
                                                break;
                                            }
                                        }
                                    }
                                    //删除本地不存在的信息
                                    if (!exist) {
                                        deleteMembers.add(localMember);
                                    }
                                }
                            }

                            // Each database write runs only when its list is non-empty.
                            if (insertMembers.size() > 0) {
                                //插入新的数据
                                DataHelper.getInstance().insertGroupMembers(insertMembers);
                            }
                            if (updateMembers.size() > 0) {
                                //更改数据信息
                                DataHelper.getInstance().updateGroupMembers(updateMembers);
                            }
                            if (deleteMembers.size() > 0) {
                                //删除本地多余的数据信息
                                DataHelper.getInstance().deleteGroupMembers(deleteMembers);
                            }
                        }

                        // If the local read fails, the database is left as it was, while the view
                        // already shows the server list.
                        @Override
                        public void onError(String errorInfo) {

                        }
                    });

                } catch (Exception e) {
                    // A parsing failure is only printed, and the view keeps its previous content.
                    e.printStackTrace();
                }
            }

            // An HTTP failure is ignored, so the view and the database stay unchanged.
            @Override
            public void onFailure(int statusCode, Throwable throwable, JSONObject data) {
            }
        });

    }

    /**
     * Callback that the screen implements to receive the parsed member list.
     */
    public interface View {
        public void showMembers(List<GroupMember> members);
    }
}
