/*
 * Process-wide singleton holding two stores: an in-memory map of users by id, filled by saveUser
 * and by every successful server load, and a black list of user ids kept in the preferences as one
 * comma-joined string. loadUsers serves cached users at once and fetches the rest through
 * loadUser, then answers once with all of them. The black-list methods are synchronized, read
 * through getBlackList's lazy load and write through setBlackList, so the in-memory list and the
 * stored string stay in step.
 */
package cc.selsanix.utils;

import android.text.TextUtils;

import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.http.ApiException;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.NetworkManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Other users' profiles, cached in memory once loaded from the server, and the current user's
 * black list (kept in the preferences).
 */
public class ProfileManager {
    private static final String BLACK_LIST_KEY = "black_list";
    private static final ProfileManager instance = new ProfileManager();
    /**
     * A ConcurrentHashMap rejects null keys, hence the null checks in getCachedUser and saveUser.
     */
    private final Map<String, User> users = new ConcurrentHashMap<>();
    /**
     * Null until the first getBlackList reads the stored string.
     */
    private List<String> blackList;

    public static ProfileManager getInstance() {
        return instance;
    }

    /**
     * The cached user, or null when it was not loaded yet.
     */
    public User getCachedUser(String userId) {
        return userId == null ? null : users.get(userId);
    }

    public void saveUser(User user) {
        if (user != null && user.getUser_id() != null) {
            users.put(user.getUser_id(), user);
        }
    }

    /**
     * Loads the user from the server and caches it; the callback runs on the main thread.
     */
    public void loadUser(String userId, final DataCallBack<User> callBack) {
        NetworkManager.getInstance().getUserInfo(userId).subscribe(new HttpResponseSubscriber<User>() {
            @Override
            public void onSuccess(User user) {
                saveUser(user);
                // callBack must not be null; a failure reaches it only as the exception's message.
                callBack.onSuccess(user);
            }

            @Override
            public void onFailure(ApiException e) {
                callBack.onError(e.getMessage());
            }

            @Override
            protected boolean isShowToast() {
                // Failures show no toast; the caller decides what to show.
                return false;
            }
        });
    }

    /**
     * Loads the users (cached ones at once) and hands them on in the order of the ids, once all
     * answered; users that failed to load are left out.
     */
    public void loadUsers(final List<String> userIds, final DataCallBack<List<User>> callBack) {
        final User[] loaded = new User[userIds.size()];
        // A one-element array lets the callbacks below share a counter, and loaded keeps each user
        // at its id's index to keep the order. Example: for ids a, b, c where b fails, pending
        // goes 3, 2, 1, 0 and the result is a, c.
        final int[] pending = {userIds.size()};
        // With no ids no done() would ever run, so the callback is answered here.
        if (userIds.isEmpty()) {
            callBack.onSuccess(new ArrayList<User>());
            return;
        }
        for (int i = 0; i < userIds.size(); i++) {
            final int index = i;
            DataCallBack<User> one = new DataCallBack<User>() {
                @Override
                public void onSuccess(User user) {
                    loaded[index] = user;
                    done();
                }

                @Override
                public void onError(String message) {
                    done();
                }

                private void done() {
                    // Only the last answer, success or error, builds and delivers the list.
                    if (--pending[0] > 0) return;
                    List<User> result = new ArrayList<>();
                    for (User user : loaded) if (user != null) result.add(user);
                    callBack.onSuccess(result);
                }
            };
            User cached = getCachedUser(userIds.get(i));
            // A cached user answers at once, so when all are cached callBack runs before loadUsers
            // returns.
            if (cached != null) one.onSuccess(cached);
            else loadUser(userIds.get(i), one);
        }
    }

    public synchronized List<String> getBlackList() {
        if (blackList == null) {
            String stored = SharedPreferencesUtil.getString(SelsaNixApp.context, BLACK_LIST_KEY, "");
            // An empty string becomes an empty list, since "".split(",") would give one empty id.
            blackList = new ArrayList<>(stored.isEmpty() ? new ArrayList<String>() : Arrays.asList(stored.split(",")));
        }
        // A copy, so callers may change it; changes are kept only through setBlackList.
        return new ArrayList<>(blackList);
    }

    public synchronized void setBlackList(List<String> userIds) {
        blackList = new ArrayList<>(userIds);
        SharedPreferencesUtil.putString(SelsaNixApp.context, BLACK_LIST_KEY, TextUtils.join(",", blackList));
    }

    public synchronized boolean isInBlackList(String userId) {
        return getBlackList().contains(userId);
    }

    public synchronized void addToBlackList(List<String> userIds) {
        List<String> list = getBlackList();
        for (String id : userIds) if (!list.contains(id)) list.add(id);
        setBlackList(list);
    }

    public synchronized void removeFromBlackList(List<String> userIds) {
        List<String> list = getBlackList();
        list.removeAll(userIds);
        setBlackList(list);
    }
}
