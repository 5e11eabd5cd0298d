/*
 * The blacklist is held in TIMManager's set and saved only in this device's store for the user, so
 * it does not follow him to another device, unlike the Tencent IM SDK, which keeps it on its
 * server.
 */
package com.tencent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tencent IM SDK class TIMFriendshipManager, which is not served: the logged-in
 * user's blacklist, kept with his conversations; TIMManager drops messages from listed users.
 */
public class TIMFriendshipManager {
    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() {
        return INSTANCE;
    }

    public void getBlackList(TIMValueCallBack<List<String>> cb) {
        TIMManager manager = TIMManager.getInstance();
        synchronized (manager) {
            if (manager.getLoginUser() == null) {
                TIMManager.done(cb, (List<String>) null, -1, "not logged in");
            } else {
                TIMManager.done(cb, (List<String>) new ArrayList<String>(manager.blackList), 0, null);
            }
        }
    }

    public void addBlackList(List<String> users, TIMValueCallBack<List<TIMFriendResult>> cb) {
        change(users, true, cb);
    }

    public void delBlackList(List<String> users, TIMValueCallBack<List<TIMFriendResult>> cb) {
        change(users, false, cb);
    }

    private void change(List<String> users, boolean add, TIMValueCallBack<List<TIMFriendResult>> cb) {
        TIMManager manager = TIMManager.getInstance();
        synchronized (manager) {
            if (manager.getLoginUser() == null) {
                TIMManager.done(cb, (List<TIMFriendResult>) null, -1, "not logged in");
                return;
            }
            List<TIMFriendResult> results = new ArrayList<TIMFriendResult>();
            for (String user : users) {
                if (add ? manager.blackList.add(user) : manager.blackList.remove(user)) {
                    results.add(new TIMFriendResult(user));
                }
            }
            manager.save();
            TIMManager.done(cb, results, 0, null);
        }
    }
}
