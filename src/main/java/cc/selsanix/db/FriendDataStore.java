/*
 * Stores and reads the friend lists of users in the friend table of the shared database from
 * DatabaseManager. saveFriends replaces a user's whole list inside one transaction, and getFriends
 * reads it back in id order, filling in each friend's profile through DataHelper.findUser.
 */
package cc.selsanix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.selsanix.database.DataHelper;
import cc.selsanix.database.DatabaseManager;
import cc.selsanix.datacenter.model.Friend;

import java.util.ArrayList;
import java.util.List;

/**
 * The friend ids of each user, in the friend table, with the friend's cached profile. Runs on the
 * caller's thread.
 */
public class FriendDataStore {
    private final SQLiteDatabase database;

    public FriendDataStore(Context context) {
        database = DatabaseManager.getInstance().getDatabase();
    }

    public List<Friend> getFriends(String userId) {
        List<Friend> friends = new ArrayList<>();
        // Sorting by Friend.ID returns friends in insertion order; an unknown userId yields an
        // empty list, not null.
        Cursor cursor = database.query("friend", null, Friend.USERID + "=?", new String[]{userId}, null, null, Friend.ID);
        try {
            while (cursor.moveToNext()) {
                Friend friend = new Friend();
                friend.setId(cursor.getInt(cursor.getColumnIndex(Friend.ID)));
                friend.setUserId(userId);
                friend.setFriendId(cursor.getString(cursor.getColumnIndex(Friend.FRIEND_USERID)));
                // One profile lookup per row, so the cost grows with the friend count.
                friend.setFriendInfo(DataHelper.getInstance().findUser(friend.getFriendId()));
                friends.add(friend);
            }
        } finally {
            cursor.close();
        }
        return friends;
    }

    /**
     * Replaces the stored friends of userId.
     */
    public void saveFriends(String userId, List<String> friendIds) {
        // The transaction makes the delete and all inserts one unit: if anything throws before
        // setTransactionSuccessful, endTransaction rolls back and the old rows stay.
        database.beginTransaction();
        try {
            // Deleting first makes this a full replace; an empty friendIds leaves the user with no
            // friends, and a duplicate id is inserted again.
            database.delete("friend", Friend.USERID + "=?", new String[]{userId});
            for (String friendId : friendIds) {
                ContentValues values = new ContentValues();
                values.put(Friend.USERID, userId);
                values.put(Friend.FRIEND_USERID, friendId);
                database.insert("friend", null, values);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
