package cc.selsanix.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.datacenter.Callback;
import cc.selsanix.datacenter.model.Advertisement;
import cc.selsanix.datacenter.model.ConversationAttrs;
import cc.selsanix.datacenter.model.CustomerService;
import cc.selsanix.datacenter.model.FollowShip;
import cc.selsanix.datacenter.model.Group;
import cc.selsanix.datacenter.model.GroupMember;
import cc.selsanix.datacenter.model.GroupTag;
import cc.selsanix.datacenter.model.HideTopic;
import cc.selsanix.datacenter.model.LanguageInfo;
import cc.selsanix.datacenter.model.OrderChat;
import cc.selsanix.datacenter.model.OrderTraining;
import cc.selsanix.datacenter.model.Tag;
import cc.selsanix.datacenter.model.TagCategory;
import cc.selsanix.datacenter.model.Topic;
import cc.selsanix.datacenter.model.TopicChannel;
import cc.selsanix.datacenter.model.TopicFile;
import cc.selsanix.datacenter.model.TopicLabel;
import cc.selsanix.datacenter.model.TopicLabelMulti;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.datacenter.model.UserAlbum;
import cc.selsanix.datacenter.model.UserBadge;
import cc.selsanix.upload.UploadModel;
import cc.selsanix.utils.DataCallBack;
import cc.selsanix.utils.ProfileManager;
import cc.selsanix.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.TIMConversationType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

/**
 * Shared entry point to the app's SQLite tables. Public methods that take a callback run on a pool
 * of four threads and post their results to the main thread through mHandler. Methods without a
 * callback either queue on the same pool or run on the caller's thread, as noted for each one.
 * Most lookups are scoped to the signed-in account through SelsaNixApp.instance.
 */
public class DataHelper {
    /**
     * Built eagerly during class initialization, so the field initializers below, including the
     * DatabaseManager lookup and the thread pool, run the first time DataHelper is referenced.
     */
    private static DataHelper instance = new DataHelper();

    /**
     * Obtained once when the instance is built and never refreshed; pool threads and the methods
     * that run on the caller's thread all issue their statements through this one handle.
     */
    private SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
    /**
     * Four worker threads take queued Runnables in submission order, but up to four run at the
     * same time, so a write and a read submitted back to back can interleave or finish in either
     * order; nothing here shuts the pool down.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(4);
    /**
     * Bound to the main looper, so every Runnable posted through it runs on the UI thread; results
     * reach callbacks there rather than on the pool thread that did the query.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public static DataHelper getInstance() {
        return instance;
    }

    /**
     * Passes on true when the voice message identified by conversation type, peer and uuid has no
     * row, or when its row holds a non-zero int at column index 4; a stored 0 there yields false.
     */
    public void isSoundUnlistened(final String conversationType,
                                  final String receiverId,
                                  final String uuid,
                                  final DatabaseCallBack<Boolean> callBack) {
        // An empty key fails at once, on the calling thread and without touching the database, and
        // onError is invoked directly rather than posted to the main thread.
        if (TextUtils.isEmpty(conversationType)
                || TextUtils.isEmpty(receiverId)
                || TextUtils.isEmpty(uuid)) {

            callBack.onError("");
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The query returns every column of the matching rows, but only the first row is
                // inspected below, so duplicate rows beyond the first never change the answer.
                Cursor cursor = database.query("unlistened_sound_message", null,
                        "conversation_type = ? and "
                                + "peer = ? and "
                                + "uuid = ?",
                        new String[]{conversationType, receiverId, uuid},
                        null, null, null);

                final boolean empty;

                if (cursor.moveToFirst()) {
                    // Column index 4 is read by position, so the table's column order decides
                    // which stored value is compared; adding or reordering columns in the table
                    // changes what this test means.
                    int status = cursor.getInt(4);
                    empty = status != 0;
                } else {
                    // A missing row gives the same answer as a non-zero status: the callback
                    // receives true.
                    empty = true;
                }

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess(empty);
                    }
                });
                // Closing after the post does not affect the callback, because the posted Runnable
                // captures only the boolean, not the cursor.
                cursor.close();
            }
        });
    }

    /**
     * Posts the subset of the given uuids that have a row for this conversation and peer with
     * listen_status 0. All uuids are filtered in one query with one placeholder each, and
     * repeating a uuid in the input does not repeat it in the output, since an IN list matches
     * each row once.
     */
    public void getUnlistenedUuids(final String conversationType,
                                   final String receiverId,
                                   final List<String> uuids,
                                   final DatabaseCallBack<List<String>> callBack) {
        // An empty input never reaches the database: with a non-null callback a fresh empty list
        // is posted to the main thread, and the method returns either way.
        if (uuids.isEmpty()) {
            if (callBack != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess(new ArrayList<String>());
                    }
                });
            }
            return;
        }

        final StringBuilder sql = new StringBuilder();
        // For two uuids the finished selection reads "conversation_type = ? and peer = ? and
        // listen_status = 0 and uuid in (?,?)"; the loop below appends the placeholders and the
        // closing parenthesis.
        sql.append("conversation_type").append(" = ? and ")
                .append("peer").append(" = ? and ")
                .append("listen_status").append(" = 0 and ")
                .append("uuid").append(" in (");
        int size = uuids.size();
        // the uuids are bound as arguments after the conversation type and peer
        final String[] args = new String[size + 2];
        args[0] = conversationType;
        args[1] = receiverId;
        // Traced for uuids ["a","b"]: args becomes [type, peer, "a", "b"], the pass with i = 0
        // appends "?," and the pass with i = 1 appends "?)".
        for (int i = 0; i < size; i++) {
            // String.valueOf(Object) turns a null element into the four-letter text null, so a
            // null uuid is bound as that text and matches only a row whose uuid is literally that
            // text.
            args[i + 2] = String.valueOf(uuids.get(i));
            sql.append("?");
            if (i != size - 1) {
                sql.append(",");
            } else {
                sql.append(")");
            }
        }

        // Created before the task is queued so that both the worker and the posted Runnable can
        // reach it; it is filled only on the worker thread, before the post.
        final List<String> uuidList = new ArrayList<>();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = database.query("unlistened_sound_message", null, sql.toString(),
                        args, null, null, null);
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        // Index 3 is taken as the uuid by position, which ties this read to the
                        // table's column order just as the status read in isSoundUnlistened is
                        // tied to it.
                        String uuid = cursor.getString(3);
                        uuidList.add(uuid);
                        cursor.moveToNext();
                    }
                }
                // The cursor can be closed before the post because the list already holds the
                // strings read from it.
                cursor.close();

                if (callBack != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(uuidList);
                        }
                    });
                }
            }
        });
    }

    /**
     * Inserts one row per uuid with listen_status 0 inside one transaction and posts how many
     * inserts succeeded. SQLiteDatabase.insert returns -1 instead of throwing when a row is
     * rejected, so a rejected uuid is just not counted; an empty list skips the transaction and
     * posts 0.
     */
    public void insertUnlistenedSounds(final String conversationType,
                                       final String peer,
                                       final String userId,
                                       final List<String> uuids,
                                       final DatabaseCallBack<Integer> callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int rows = 0;
                if (uuids.size() > 0) {
                    // One ContentValues is reused for every row and cleared after each insert, so
                    // no column value carries over from the previous uuid.
                    ContentValues values = new ContentValues();
                    database.beginTransaction();
                    for (String uuid : uuids) {
                        values.put("conversation_type", conversationType);
                        values.put("peer", peer);
                        values.put("uuid", uuid);
                        values.put("listen_status", 0);
                        values.put("user_id", userId);

                        long result = database.insert("unlistened_sound_message", null, values);
                        if (result != -1) {
                            rows++;
                        }

                        values.clear();
                    }
                    // setTransactionSuccessful followed by endTransaction commits every inserted
                    // row of the batch together, rather than one commit per row.
                    database.setTransactionSuccessful();
                    database.endTransaction();
                }
                if (callBack != null) {
                    // Copied into a final local because rows is reassigned in the loop and the
                    // posted Runnable can capture only effectively final values.
                    final int count = rows;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(count);
                        }
                    });
                }
            }
        });
    }

    /**
     * Deletes the rows that match conversation type, peer, uuid and user id together, and posts
     * the number of rows removed; 0 means nothing matched and nothing changed.
     */
    public void deleteUnlistenedSound(final String conversationType,
                                      final String receiverId,
                                      final String userId,
                                      final String uuid,
                                      final DatabaseCallBack<Integer> callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final int i = database.delete("unlistened_sound_message",
                        "conversation_type = ? and peer = ? and uuid = ? and user_id = ?",
                        new String[]{conversationType, receiverId, uuid, userId});

                if (callBack != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(i);
                        }
                    });
                }
            }
        });
    }


    /**
     * Stores the draft text for one conversation of the signed-in account. A lookup chooses
     * between inserting a new row and updating the existing one, so saving twice for the same
     * conversation overwrites the draft without touching the row's other columns. The account's
     * user id is read on the pool thread when the task runs, not when saveDraft is called.
     */
    public void saveDraft(final String conversationType, final String receiverId, final String draft) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = database.query("conversation_attrs", null,
                        "conversation_type = ? and peer= ? and user_id = ? ", new String[]{conversationType, receiverId,
                                String.valueOf(SelsaNixApp.instance.getAccount().getUserId())}, null, null,
                        null);
                // A count of zero means the account has no attribute row for this conversation
                // yet; the insert then supplies only the key columns and the draft, leaving the
                // remaining columns to the table's defaults.
                if (cursor.getCount() <= 0) {
                    ContentValues values = new ContentValues();
                    values.put("conversation_type", conversationType);
                    values.put("peer", receiverId);
                    values.put("draft", draft);
                    values.put("user_id", String.valueOf(SelsaNixApp.instance.getAccount().getUserId()));

                    // With CONFLICT_REPLACE, a row that clashes with a unique constraint on the
                    // table is replaced instead of failing the insert, which can matter when two
                    // saves for one conversation run on different pool threads.
                    database.insertWithOnConflict("conversation_attrs", null, values,
                            SQLiteDatabase.CONFLICT_REPLACE);
                } else {
                    // An existing row keeps every column except draft, which is the only value
                    // rewritten.
                    ContentValues values = new ContentValues();
                    values.put("draft", draft);
                    database.update("conversation_attrs", values, "conversation_type = ? and peer= ? and user_id = ?",
                            new String[]{conversationType, receiverId, String.valueOf(SelsaNixApp.instance.getAccount().getUserId())});
                }
                cursor.close();
            }
        });
    }

    /**
     * Blanks the draft instead of deleting the row, so the block and top values survive; getDraft
     * then reports onError, because it treats an empty draft the same as no draft. Without a
     * signed-in account nothing is queued.
     */
    public void clearDraft(final String conversationType, final String receiverId) {
        if (SelsaNixApp.instance.getAccount() == null) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("draft", "");
                // If no row matches, the update changes nothing and no row is created.
                database.update("conversation_attrs", values,
                        "conversation_type = ? and peer = ? and user_id = ? ", new String[]{conversationType, receiverId,
                        String.valueOf(SelsaNixApp.instance.getAccount().getUserId())});
            }
        });
    }

    /**
     * Posts whether an attribute row exists for the conversation under the current account.
     * Without an account the method returns before queuing, and the callback is never called, so a
     * caller waiting on it gets no answer at all.
     */
    public void hasConversationAttrs(final String conversationType, final String receiverId, final DatabaseCallBack<Boolean> callBack) {
        if (SelsaNixApp.instance.getAccount() == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean hasData = false;
                Cursor cursor = database.query("conversation_attrs", null,
                        "conversation_type = ? and peer = ? and user_id = ? ", new String[]{conversationType, receiverId,
                                String.valueOf(SelsaNixApp.instance.getAccount().getUserId())}, null, null,
                        null);
                if (cursor.moveToFirst()) {
                    hasData = true;
                }
                cursor.close();

                if (callBack != null) {
                    final boolean finalHasData = hasData;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(finalHasData);
                        }
                    });
                }
            }
        });
    }

    /**
     * Inserts a full attribute row from the model, taking user_id from the model rather than from
     * the signed-in account, and posts the new row id. Because insert reports a rejected row as -1
     * instead of throwing, -1 is what reaches the callback on failure.
     */
    public void insertConversationAttrs(final ConversationAttrs conversationAttrs, final DatabaseCallBack<Long> callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("conversation_type", conversationAttrs.getConversation_type());
                values.put("peer", conversationAttrs.getPeer());
                values.put("draft", conversationAttrs.getDraft());
                values.put("is_block", conversationAttrs.getIs_block());
                values.put("is_top", conversationAttrs.getIs_top());
                values.put("user_id", conversationAttrs.getUser_id());

                // Autoboxed to Long so the posted Runnable can hand it to a
                // DatabaseCallBack<Long>.
                final Long id = database.insert("conversation_attrs", null, values);

                if (callBack != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(id);
                        }
                    });
                }
            }
        });
    }

    /**
     * Overwrites every attribute column of the row identified by the model's type and peer. The
     * row is selected with the signed-in account's user id, while the written user_id comes from
     * the model, so the two must agree for the row to stay reachable by the account-scoped
     * queries.
     */
    public void updateConversationAttrs(final ConversationAttrs conversationAttrs) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("conversation_type", conversationAttrs.getConversation_type());
                values.put("peer", conversationAttrs.getPeer());
                values.put("draft", conversationAttrs.getDraft());
                values.put("is_block", conversationAttrs.getIs_block());
                values.put("is_top", conversationAttrs.getIs_top());
                values.put("user_id", conversationAttrs.getUser_id());
                // No count is returned or posted; when nothing matches, the update changes nothing
                // and no row is inserted.
                database.update("conversation_attrs", values,
                        "conversation_type = ? and peer = ? and user_id = ? ", new String[]{
                        conversationAttrs.getConversation_type(), conversationAttrs.getPeer(),
                        String.valueOf(SelsaNixApp.instance.getAccount().getUserId())});
            }
        });
    }

    /**
     * Posts the stored draft only when it is non-empty; a missing row, a null draft and an empty
     * draft all post onError with an empty message.
     */
    public void getDraft(final String conversationType, final String receiverId, final DatabaseCallBack<String> callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Every exception is swallowed, including the one raised when there is no
                // signed-in account, and the callback is then never called.
                try {
                    String draft = null;
                    Cursor cursor = database.query("conversation_attrs", null,
                            "conversation_type = ? and peer= ? and user_id = ? ", new String[]{conversationType, receiverId,
                                    String.valueOf(SelsaNixApp.instance.getAccount().getUserId())}, null, null,
                            null);

                    if (cursor.moveToFirst()) {
                        // Index 2 is the same column that getConversationAttrs reads into
                        // setDraft.
                        draft = cursor.getString(2);
                    }

                    if (callBack != null) {
                        final String finalDraft = draft;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(finalDraft)) {
                                    callBack.onSuccess(finalDraft);
                                } else {
                                    callBack.onError("");
                                }
                            }
                        });
                    }

                    // Closed after posting; the posted Runnable holds only the extracted string,
                    // so the callback does not depend on the cursor.
                    cursor.close();
                } catch (Exception ignore) {
                }
            }
        });
    }

    /**
     * Builds a ConversationAttrs from the first matching row of the signed-in account and posts
     * it, or posts onError when there is no row. Without an account the method returns before
     * queuing and never calls back.
     */
    public void getConversationAttrs(final String conversationType,
                                     final String receiverId,
                                     final DatabaseCallBack<ConversationAttrs> callBack) {
        if (SelsaNixApp.instance.getAccount() == null) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                ConversationAttrs conversationAttrs = null;
                Cursor cursor = database.query("conversation_attrs", null,
                        "conversation_type = ? and peer= ? and user_id = ? ", new String[]{conversationType, receiverId,
                                String.valueOf(SelsaNixApp.instance.getAccount().getUserId())}, null, null,
                        null);
                if (cursor.moveToFirst()) {
                    conversationAttrs = new ConversationAttrs();
                    // Columns are read by position 0 to 5 into type, peer, draft, is_block,
                    // user_id and is_top. This order differs from the put order in
                    // insertConversationAttrs, which is harmless because writes go by column name,
                    // while these reads depend on the table's declared order.
                    conversationAttrs.setConversation_type(cursor.getString(0));
                    conversationAttrs.setPeer(cursor.getString(1));
                    conversationAttrs.setDraft(cursor.getString(2));
                    conversationAttrs.setIs_block(cursor.getInt(3));
                    conversationAttrs.setUser_id(cursor.getString(4));
                    conversationAttrs.setIs_top(cursor.getInt(5));
                }

                if (callBack != null) {
                    final ConversationAttrs finalConversationAttrs = conversationAttrs;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (finalConversationAttrs != null) {
                                callBack.onSuccess(finalConversationAttrs);
                            } else {
                                callBack.onError("");
                            }
                        }
                    });
                }

                cursor.close();
            }
        });
    }

    /**
     * Reads the signed-in account's row for the group id, attaches the group's tags from
     * group_tag, and posts the result. If several rows match, the loop leaves the last one. With
     * no match or after an exception it still posts onSuccess, with null or with whatever was
     * built; onError is not used.
     */
    public void getGroup(final String id, final DatabaseCallBack<Group> callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Group group = null;
                Cursor cursor = null;
                try {
                    // The columns are named explicitly and later found with getColumnIndex, so
                    // this read does not depend on the table's column order, unlike the positional
                    // reads elsewhere in the class.
                    cursor = database.query("_group", new String[]{"group_id",
                            "group_name",
                            "icon_original",
                            "icon_small",
                            "group_intro",
                            "num",
                            "type",
                            "type_name",
                            "request_type",
                            "quit_type",
                            "is_hot",
                            "is_belong_group",
                            "share_url",
                            "user_id"}, "group_id= ? and user_id= ?", new String[]{id, String.valueOf(SelsaNixApp.instance.getAccount().getUserId())}, null, null, null);

                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        group = new Group();
                        group.setId(cursor.getInt(cursor.getColumnIndex("group_id")));
                        group.setGroup_name(cursor.getString(cursor.getColumnIndex("group_name")));
                        group.setIcon_original(cursor.getString(cursor.getColumnIndex("icon_original")));
                        group.setIcon_small(cursor.getString(cursor.getColumnIndex("icon_small")));
                        group.setGroup_intro(cursor.getString(cursor.getColumnIndex("group_intro")));
                        group.setNum(cursor.getInt(cursor.getColumnIndex("num")));
                        group.setType(cursor.getInt(cursor.getColumnIndex("type")));
                        group.setType_name(cursor.getString(cursor.getColumnIndex("type_name")));
                        group.setRequest_type(cursor.getInt(cursor.getColumnIndex("request_type")));
                        group.setQuit_type(cursor.getInt(cursor.getColumnIndex("quit_type")));
                        group.setIs_hot(cursor.getInt(cursor.getColumnIndex("is_hot")));
                        group.setIs_belong_group(cursor.getInt(cursor.getColumnIndex("is_belong_group")));
                        group.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
                        group.setShare_url(cursor.getString(cursor.getColumnIndex("share_url")));
                        // getGroupTags filters by group id alone, so every account that caches
                        // this group id sees the same tag rows.
                        group.setGroup_tag(getGroupTags(group.getId() + ""));
                        cursor.moveToNext();
                    }
                } catch (Exception e) {
                    // A failure is only printed; the callback below still fires with the group
                    // built so far, possibly null.
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                if (callBack != null) {
                    final Group finalGroup = group;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(finalGroup);
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs on the calling thread and returns every group_tag row for the group id in table order,
     * with columns 0 to 3 mapped by position. Errors are swallowed and the tags collected so far
     * are returned, so a failure looks the same as having fewer tags or none.
     */
    private List<GroupTag> getGroupTags(String groupId) {
        List<GroupTag> groupTags = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.query("group_tag", null, "group_id = ?",
                    new String[]{groupId}, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                GroupTag tag = new GroupTag();
                // Index 0 goes to set_id and index 1 to setId; syncGroupTags matches stored and
                // incoming tags by getId, which is the second of these.
                tag.set_id(cursor.getInt(0));
                tag.setId(cursor.getInt(1));
                tag.setGroup_id(cursor.getString(2));
                tag.setTag_name(cursor.getString(3));
                groupTags.add(tag);

                cursor.moveToNext();
            }
        } catch (Exception ignore) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return groupTags;
    }

    /**
     * Posts true when the signed-in account has a cached row for the group id, and false
     * otherwise; no Group is built.
     */
    public void hasGroup(final String gid, final DatabaseCallBack<Boolean> callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean hasData = false;
                Cursor cursor = database.query("_group", null, "group_id=? and user_id = ?", new String[]{gid, String.valueOf(SelsaNixApp.instance.getAccount().getUserId())}, null, null, null);
                if (cursor.moveToFirst()) {
                    hasData = true;
                }
                cursor.close();

                if (callBack != null) {
                    final boolean finalHasData = hasData;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(finalHasData);
                        }
                    });
                }
            }
        });
    }

    /**
     * Rewrites the group's descriptive columns for the signed-in account, reconciles its tags, and
     * then posts the number of group rows updated. Tag syncing runs first and does not depend on
     * the update result, so tags can change even when the posted count is 0.
     */
    public void updateGroup(final Group group, final DatabaseCallBack<Integer> callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("group_name", group.getGroup_name());
                values.put("icon_original", group.getIcon_original());
                values.put("icon_small", group.getIcon_small());
                values.put("group_intro", group.getGroup_intro());
                values.put("num", group.getNum());
                values.put("type", group.getType());
                values.put("type_name", group.getType_name());
                values.put("request_type", group.getRequest_type());
                values.put("quit_type", group.getQuit_type());
                values.put("is_hot", group.getIs_hot());
                values.put("is_belong_group", group.getIs_belong_group());
                values.put("share_url", group.getShare_url());

                List<GroupTag> oldGroupTags = getGroupTags(group.getId() + "");
                // A null tag list is treated as an empty one, which makes syncGroupTags delete
                // every stored tag of the group.
                List<GroupTag> newGroupTags = group.getGroup_tag() == null ? new ArrayList<GroupTag>() : group.getGroup_tag();
                syncGroupTags(oldGroupTags, newGroupTags);

                // group_id and user_id are not in values, so the update only selects by them and
                // never moves the row to another key.
                final int count = database.update("_group", values, "group_id = ? and user_id = ?", new String[]{group.getId() + "", String.valueOf(SelsaNixApp.instance.getAccount().getUserId())});

                if (callBack != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(count);
                        }
                    });
                }
            }
        });
    }

    /**
     * Inserts a full group row, including the model's own user_id, then reconciles tags against
     * whatever group_tag already holds for that id. The posted id is the new rowid, or -1 when the
     * insert is rejected, for instance on a constraint clash with an existing row.
     */
    public void insertGroup(final Group group, final DatabaseCallBack<Long> callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("group_id", group.getId());
                values.put("group_name", group.getGroup_name());
                values.put("icon_original", group.getIcon_original());
                values.put("icon_small", group.getIcon_small());
                values.put("group_intro", group.getGroup_intro());
                values.put("num", group.getNum());
                values.put("type", group.getType());
                values.put("type_name", group.getType_name());
                values.put("request_type", group.getRequest_type());
                values.put("quit_type", group.getQuit_type());
                values.put("is_hot", group.getIs_hot());
                values.put("is_belong_group", group.getIs_belong_group());
                values.put("share_url", group.getShare_url());
                values.put("user_id", group.getUser_id());

                // The second argument is the null-column hack: it names a column to set to NULL
                // only if values were empty, which cannot happen here since values is filled
                // above.
                final Long id = database.insert("_group", "group_id", values);

                // Stored tags are read after the insert, so a group id that already had tags gets
                // a diff rather than a second copy of each tag.
                List<GroupTag> oldGroupTags = getGroupTags(group.getId() + "");
                List<GroupTag> newGroupTags = group.getGroup_tag() == null ? new ArrayList<GroupTag>() : group.getGroup_tag();
                syncGroupTags(oldGroupTags, newGroupTags);

                if (callBack != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(id);
                        }
                    });
                }
            }
        });
    }

    // Tags matched by id are updated when changed, unmatched old tags deleted, remaining new tags inserted.
    private void syncGroupTags(List<GroupTag> oldGroupTags, List<GroupTag> newGroupTags) {
        // Traced with stored ids {1,2} and incoming ids {2,3}: tag 1 finds no partner and is
        // deleted; tag 2 is matched, queued for update only when GroupTag.equals reports a
        // difference, and dropped from the insert list; tag 3 remains and is inserted.
        List<GroupTag> toUpdateList = new ArrayList<>();
        List<GroupTag> toDeleteList = new ArrayList<>();
        // A copy is made because matched tags are removed from it during the loop; the caller's
        // list is left unchanged.
        List<GroupTag> toInsertList = new ArrayList<>(newGroupTags);

        if (oldGroupTags.size() > 0) {
            for (GroupTag oldTag : oldGroupTags) {
                boolean deleteFlag = true;
                for (GroupTag newTag : toInsertList) {
                    if (newTag.getId() == oldTag.getId()) {
                        if (!newTag.equals(oldTag)) {
                            toUpdateList.add(newTag);
                        }
                        deleteFlag = false;
                        // Removing from the list being iterated works only because the break on
                        // the next line ends the inner loop at once; continuing that iteration
                        // after the removal could throw ConcurrentModificationException. It also
                        // means each incoming tag can be matched by at most one stored tag.
                        toInsertList.remove(newTag);
                        break;
                    }
                }

                if (deleteFlag) {
                    toDeleteList.add(oldTag);
                }
            }
        }

        // The three batches run synchronously on the current thread, in this order, each in its
        // own transaction; a failure in one is printed and does not stop the next.
        insertGroupTags(toInsertList);
        updateGroupTags(toUpdateList);
        deleteGroupTags(toDeleteList);
    }

    /**
     * Reconciles group_member rows with a fresh member list in two steps. getGroupMembers first
     * reads the stored rows on the pool and delivers them on the main thread, where the diff is
     * computed. The resulting insert, update and delete batches are then queued back onto the pool
     * as three separate tasks, so their order against one another is not fixed. Because
     * getGroupMembers posts nothing when its read throws, such a failure means no sync at all.
     */
    public void syncGroupMembers(final String gid, final List<GroupMember> newGroupMembers) {
        getGroupMembers(gid + "", new DatabaseCallBack<List<GroupMember>>() {
            @Override
            public void onSuccess(List<GroupMember> oldGroupMembers) {
                List<GroupMember> toUpdateList = new ArrayList<>();
                List<GroupMember> toDeleteList = new ArrayList<>();
                List<GroupMember> toInsertList = new ArrayList<>(newGroupMembers);

                if (oldGroupMembers.size() > 0) {
                    for (GroupMember oldMember : oldGroupMembers) {
                        boolean deleteFlag = true;

                        for (GroupMember newMember : toInsertList) {
                            String newUserId = newMember.getUser_id();
                            String userId = oldMember.getUser_id();
                            // Members match only when both user ids are non-empty and equal; a
                            // member with a missing id never matches, so an incoming one is always
                            // inserted and a stored one always deleted.
                            if ((!TextUtils.isEmpty(newUserId)) && (!TextUtils.isEmpty(userId)) && newUserId.equals(userId)) {
                                // Unlike syncGroupTags, every matched member is queued for update
                                // whether or not anything in it changed.
                                toUpdateList.add(newMember);
                                deleteFlag = false;
                                toInsertList.remove(newMember);
                                break;
                            }
                        }

                        if (deleteFlag) {
                            toDeleteList.add(oldMember);
                        }
                    }
                }

                // Empty batches are skipped so that no task is queued for them; the batch methods
                // also check for emptiness themselves.
                if (toInsertList.size() > 0) {
                    insertGroupMembers(toInsertList);
                }
                if (toUpdateList.size() > 0) {
                    updateGroupMembers(toUpdateList);
                }
                if (toDeleteList.size() > 0) {
                    deleteGroupMembers(toDeleteList);
                }
            }

            @Override
            public void onError(String errorMsg) {

            }
        });

    }

    /**
     * Queues one task that inserts all given members in a single non-exclusive transaction. An
     * exception thrown in the loop skips setTransactionSuccessful, so the endTransaction in
     * finally rolls back the members inserted so far.
     */
    public void insertGroupMembers(final List<GroupMember> groupMembers) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (groupMembers.size() > 0) {
                    try {
                        database.beginTransactionNonExclusive();
                        ContentValues values = new ContentValues();
                        for (GroupMember member : groupMembers) {
                            values.put("group_id", member.getGroup_id());
                            values.put("user_id", member.getUser_id());
                            // The model's user name is written to the full_name column, which
                            // getGroupMembers maps back into setUser_name.
                            values.put("full_name", member.getUser_name());
                            values.put("avatar_small", member.getAvatar_small());
                            values.put("avatar_original", member.getAvatar_original());
                            values.put("role_name", member.getRole_name());
                            values.put("role_type", member.getRole_type());
                            database.insert("group_member", null, values);

                            values.clear();
                        }
                        database.setTransactionSuccessful();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        database.endTransaction();
                    }
                }
            }
        });
    }

    /**
     * Updates the name, avatar and role columns of each member, keyed by group id and user id,
     * inside one transaction. A member without a stored row changes nothing and is not inserted.
     */
    public void updateGroupMembers(final List<GroupMember> groupMembers) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int rows = 0;
                if (groupMembers.size() > 0) {
                    try {
                        database.beginTransactionNonExclusive();

                        ContentValues values = new ContentValues();
                        for (GroupMember member : groupMembers) {
                            values.put("full_name", member.getUser_name());
                            values.put("avatar_small", member.getAvatar_small());
                            values.put("role_name", member.getRole_name());
                            values.put("role_type", member.getRole_type());
                            values.put("avatar_original", member.getAvatar_original());
                            values.put("avatar_small", member.getAvatar_small());
                            final int count = database.update("group_member", values, "group_id = ? and user_id = ?", new String[]{member.getGroup_id(), member.getUser_id()});

                            values.clear();
                            rows += count;
                        }

                        database.setTransactionSuccessful();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        database.endTransaction();
                    }
                }
            }
        });
    }

    /**
     * Deletes each member's row by group id and user id inside one transaction; a member with no
     * stored row simply deletes nothing.
     */
    public void deleteGroupMembers(final List<GroupMember> groupMembers) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int rows = 0;
                if (groupMembers.size() > 0) {
                    try {
                        database.beginTransactionNonExclusive();

                        for (GroupMember groupMember : groupMembers) {
                            final int count = database.delete("group_member", "group_id = ? and user_id = ?", new String[]{groupMember.getGroup_id(), groupMember.getUser_id()});
                            rows += count;
                        }
                        database.setTransactionSuccessful();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        database.endTransaction();
                    }
                }
            }
        });
    }

    /**
     * Synchronous helper for syncGroupTags: inserts each tag's server id, group id and name in one
     * transaction on the calling thread.
     */
    private void insertGroupTags(List<GroupTag> groupTags) {
        if (groupTags.size() > 0) {
            try {
                database.beginTransactionNonExclusive();

                ContentValues values = new ContentValues();
                for (GroupTag groupTag : groupTags) {
                    values.put("id", groupTag.getId());
                    values.put("group_id", groupTag.getGroup_id());
                    values.put("name", groupTag.getTag_name());
                    // A rejected row makes insert return -1 without throwing, so it is dropped
                    // quietly while the transaction still commits the other tags.
                    database.insert("group_tag", null, values);
                    values.clear();
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Synchronous: only the name column is rewritten, on the row matching the tag's id and group
     * id, inside one transaction.
     */
    private void updateGroupTags(List<GroupTag> groupTags) {
        if (groupTags.size() > 0) {
            try {
                database.beginTransactionNonExclusive();

                int rows = 0;
                for (GroupTag groupTag : groupTags) {
                    // A fresh ContentValues per tag here, where insertGroupTags reuses one and
                    // clears it; either way no value leaks from one row into the next.
                    ContentValues values = new ContentValues();
                    values.put("name", groupTag.getTag_name());
                    final int count = database.update("group_tag", values, "id = ? and group_id = ?", new String[]{groupTag.getId() + "", groupTag.getGroup_id()});
                    rows += count;
                }

                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Synchronous: deletes each tag by tag id and group id together, inside one transaction on the
     * calling thread.
     */
    private void deleteGroupTags(List<GroupTag> removeGroupTags) {
        if (removeGroupTags.size() > 0) {
            try {
                database.beginTransactionNonExclusive();

                int rows = 0;
                for (GroupTag removeGroupTag : removeGroupTags) {
                    final int count = database.delete("group_tag", "id = ? and group_id = ?", new String[]{removeGroupTag.getId() + "", removeGroupTag.getGroup_id()});
                    rows += count;
                }

                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Posts every cached member row of the group, filtered by group id alone, in table order. The
     * callback fires only when the whole read succeeds; an exception is printed and leaves the
     * caller without any callback.
     */
    public void getGroupMembers(final String gid, final DatabaseCallBack<List<GroupMember>> callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<GroupMember> groupMembers = new ArrayList<>();
                Cursor cursor = null;
                try {
                    // Named columns found through getColumnIndex keep the mapping independent of
                    // column order; role_type is read as a string.
                    cursor = database.query("group_member", new String[]{"group_id",
                            "user_id",
                            "full_name",
                            "avatar_small",
                            "avatar_original",
                            "role_name",
                            "role_type"}, "group_id=?", new String[]{gid}, null, null, null);
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        GroupMember member = new GroupMember();
                        member.setGroup_id(cursor.getString(cursor.getColumnIndex("group_id")));
                        member.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
                        member.setUser_name(cursor.getString(cursor.getColumnIndex("full_name")));
                        member.setAvatar_small(cursor.getString(cursor.getColumnIndex("avatar_small")));
                        member.setAvatar_original(cursor.getString(cursor.getColumnIndex("avatar_original")));
                        member.setRole_name(cursor.getString(cursor.getColumnIndex("role_name")));
                        member.setRole_type(cursor.getString(cursor.getColumnIndex("role_type")));
                        groupMembers.add(member);
                        cursor.moveToNext();
                    }

                    if (callBack != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(groupMembers);
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });
    }


    /**
     * Posts the member matching both group id and user id, or onSuccess with null when there is
     * none; this method never calls onError, and an exception leaves the callback uncalled.
     */
    public void getGroupMember(final String gid, final String uid, final DatabaseCallBack<GroupMember> callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                GroupMember member = null;
                Cursor cursor = null;
                try {
                    cursor = database.query("group_member", new String[]{"group_id",
                            "user_id",
                            "full_name",
                            "avatar_small",
                            "avatar_original",
                            "role_name",
                            "role_type"}, "group_id=? and user_id =?", new String[]{gid, uid}, null, null, null);
                    cursor.moveToFirst();
                    // A loop rather than a single read, so with duplicate rows the last one read
                    // wins.
                    while (!cursor.isAfterLast()) {
                        member = new GroupMember();
                        member.setGroup_id(cursor.getString(cursor.getColumnIndex("group_id")));
                        member.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
                        member.setUser_name(cursor.getString(cursor.getColumnIndex("full_name")));
                        member.setAvatar_small(cursor.getString(cursor.getColumnIndex("avatar_small")));
                        member.setAvatar_original(cursor.getString(cursor.getColumnIndex("avatar_original")));
                        member.setRole_name(cursor.getString(cursor.getColumnIndex("role_name")));
                        member.setRole_type(cursor.getString(cursor.getColumnIndex("role_type")));

                        cursor.moveToNext();
                    }

                    if (callBack != null) {
                        final GroupMember groupMember = member;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(groupMember);
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });
    }

    /**
     * Fetches the stored members of one group whose user ids are in the list, with one raw query.
     * An empty list makes makePlaceholders throw, and the catch turns that into a posted onError,
     * so an empty request is reported as a failure rather than as an empty result.
     */
    public void getGroupMembersByUserIds(final String groupId, final List<String> userIds, final DatabaseCallBack<List<GroupMember>> callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<GroupMember> groupMembers = new ArrayList<>();
                Cursor cursor = null;
                // Copying to an array supplies the bind values; the rows come back in the
                // database's order, not in the order of the given ids.
                String[] groupMemberIds = new String[userIds.size()];
                userIds.toArray(groupMemberIds);
                try {
                    String sql = "select * from group_member where group_id = ? and user_id in ("
                            + makePlaceholders(groupMemberIds.length) + ")";
                    // the group id is bound first, followed by the user ids
                    String[] args = new String[groupMemberIds.length + 1];
                    // Traced for group "g" and users ["u1","u2"]: the SQL ends in "user_id in
                    // (?,?)" and args is ["g","u1","u2"], matching the placeholders from left to
                    // right.
                    args[0] = String.valueOf(groupId);
                    System.arraycopy(groupMemberIds, 0, args, 1, groupMemberIds.length);

                    cursor = database.rawQuery(sql, args);
                    if (cursor != null && cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {
                            GroupMember member = new GroupMember();
                            member.setGroup_id(cursor.getString(cursor.getColumnIndex("group_id")));
                            member.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
                            member.setUser_name(cursor.getString(cursor.getColumnIndex("full_name")));
                            member.setAvatar_small(cursor.getString(cursor.getColumnIndex("avatar_small")));
                            member.setAvatar_original(cursor.getString(cursor.getColumnIndex("avatar_original")));
                            member.setRole_name(cursor.getString(cursor.getColumnIndex("role_name")));
                            member.setRole_type(cursor.getString(cursor.getColumnIndex("role_type")));

                            groupMembers.add(member);
                            cursor.moveToNext();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (callBack != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onError("");
                            }
                        });
                    }
                    // Returning inside catch still runs finally, so the cursor is closed on the
                    // error path too, and the success post below is skipped.
                    return;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                if (callBack != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(groupMembers);
                        }
                    });
                }
            }
        });
    }

    /**
     * Loads every cached user whose user_id is in the list, each with languages, badges and tags
     * from their own tables, and posts the list. As in getGroupMembersByUserIds, an empty id list
     * reaches onError through the exception from makePlaceholders. Ids with no cached row are
     * simply absent, and several users rows sharing one id each produce an entry.
     */
    public void getUsersByIds(final List<String> ids, final DatabaseCallBack<List<User>> callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<User> users = new ArrayList<>();
                Cursor cursor = null;
                String[] splitIds = new String[ids.size()];
                ids.toArray(splitIds);
                try {

                    String sql = "select * from users where user_id in (" + makePlaceholders(splitIds.length) + ")";

                    cursor = database.rawQuery(sql, splitIds);
                    if (cursor != null && cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {
                            User user = new User();
                            // select * returns the users columns in the order they are declared,
                            // and indexes 0 to 38 are tied to that order; getUser and findUser use
                            // the same mapping, so a change to the users table has to be carried
                            // into all three.
                            user.setId(cursor.getInt(0));
                            user.setUser_id(cursor.getString(1));
                            user.setIdentity(cursor.getInt(2));
                            user.setPhone(cursor.getString(3));
                            user.setAreacode(cursor.getString(4));
                            user.setAvatar_original(cursor.getString(5));
                            user.setIntro(cursor.getString(6));
                            user.setVoice(cursor.getString(7));
                            user.setCountry(cursor.getString(8));
                            user.setVoice_length(cursor.getInt(9));
                            user.setSchool(cursor.getString(10));
                            user.setCompany(cursor.getString(11));
                            user.setScholarship(cursor.getString(12));
                            user.setFull_name(cursor.getString(13));
                            user.setBirthday(cursor.getString(14));
                            user.setGender(cursor.getInt(15));
                            user.setJob(cursor.getString(16));
                            user.setSpecialty(cursor.getString(17));
                            user.setTimezone(cursor.getString(18));
                            user.setOnline_status(cursor.getInt(19));
                            user.setSw_user_id(cursor.getString(20));
                            user.setUser_level(cursor.getInt(21));
                            user.setUser_score(cursor.getInt(22));
                            user.setChat_hours(cursor.getInt(23));
                            user.setEva_num(cursor.getInt(24));
                            user.setEva_avg_score(cursor.getDouble(25));
                            user.setApplause_rate(cursor.getInt(26));
                            user.setIs_assistant(cursor.getInt(27));
                            user.setIs_perfect(cursor.getInt(28));
                            user.setAvatar_small(cursor.getString(29));
                            user.setService_num(cursor.getString(30));
                            user.setTopic_num(cursor.getInt(31));
                            user.setAuth_identity(cursor.getInt(32));
                            user.setAuth_name(cursor.getString(33));
                            user.setAuth_refresh_time(cursor.getString(34));
                            user.setCurrency(cursor.getString(35));
                            user.setPerfect_status(cursor.getString(36));
                            user.setConstellation(cursor.getInt(37));
                            user.setCreated_at(cursor.getString(38));
                            // Each user triggers three more queries on this pool thread; the badge
                            // and tag helpers have no catch of their own, so a failure there lands
                            // in the catch below and fails the whole request with onError.
                            user.setUser_language(queryLanguages(user.getUser_id()));
                            user.setUser_badge(queryUserBadges(user.getUser_id()));
                            user.setUser_tag(queryUserTags(user.getUser_id()));

                            users.add(user);
                            cursor.moveToNext();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (callBack != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onError("");
                            }
                        });
                    }
                    return;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                if (callBack != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(users);
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds a comma-separated run of len question marks for an IN clause: len 3 gives "?,?,?",
     * and the builder's initial capacity len * 2 - 1 is exactly that length, 5. Zero or a negative
     * len throws RuntimeException, which the callers' catch blocks turn into onError.
     */
    private String makePlaceholders(int len) {
        if (len < 1) {
            throw new RuntimeException("There are no placeholders in sql");
        } else {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    /**
     * Reads the user's row, fills in languages, badges and tags, and posts it. No row, or an
     * exception before the User exists, posts onError; an exception after it exists, such as one
     * from the badge lookup, still posts onSuccess with the partly filled user.
     */
    public void getUser(final String userId, final DatabaseCallBack<User> callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                User user = null;
                Cursor cursor = null;
                try {
                    // If several rows share the user_id, ordering by _id descending and taking the
                    // first makes the most recently inserted row win.
                    cursor = database.query("users", null, "user_id=?", new String[]{userId}, null, null, "_id DESC");
                    if (cursor.moveToFirst()) {
                        user = new User();
                        user.setId(cursor.getInt(0));
                        user.setUser_id(cursor.getString(1));
                        user.setIdentity(cursor.getInt(2));
                        user.setPhone(cursor.getString(3));
                        user.setAreacode(cursor.getString(4));
                        user.setAvatar_original(cursor.getString(5));
                        user.setIntro(cursor.getString(6));
                        user.setVoice(cursor.getString(7));
                        user.setCountry(cursor.getString(8));
                        user.setVoice_length(cursor.getInt(9));
                        user.setSchool(cursor.getString(10));
                        user.setCompany(cursor.getString(11));
                        user.setScholarship(cursor.getString(12));
                        user.setFull_name(cursor.getString(13));
                        user.setBirthday(cursor.getString(14));
                        user.setGender(cursor.getInt(15));
                        user.setJob(cursor.getString(16));
                        user.setSpecialty(cursor.getString(17));
                        user.setTimezone(cursor.getString(18));
                        user.setOnline_status(cursor.getInt(19));
                        user.setSw_user_id(cursor.getString(20));
                        user.setUser_level(cursor.getInt(21));
                        user.setUser_score(cursor.getInt(22));
                        user.setChat_hours(cursor.getInt(23));
                        user.setEva_num(cursor.getInt(24));
                        user.setEva_avg_score(cursor.getDouble(25));
                        user.setApplause_rate(cursor.getInt(26));
                        user.setIs_assistant(cursor.getInt(27));
                        user.setIs_perfect(cursor.getInt(28));
                        user.setAvatar_small(cursor.getString(29));
                        user.setService_num(cursor.getString(30));
                        user.setTopic_num(cursor.getInt(31));
                        user.setAuth_identity(cursor.getInt(32));
                        user.setAuth_name(cursor.getString(33));
                        user.setAuth_refresh_time(cursor.getString(34));
                        user.setCurrency(cursor.getString(35));
                        user.setPerfect_status(cursor.getString(36));
                        user.setConstellation(cursor.getInt(37));
                        user.setCreated_at(cursor.getString(38));
                        user.setUser_language(queryLanguages(userId));
                        user.setUser_badge(queryUserBadges(userId));
                        user.setUser_tag(queryUserTags(userId));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                if (callBack != null) {
                    if (user != null) {
                        final User finalUser = user;
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                callBack.onSuccess(finalUser);
                            }
                        });
                    } else {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                callBack.onError("");
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Posts the newest followship row for the ordered pair, or onSuccess with null when there is
     * none or the read fails; this method does not call onError.
     */
    public void getFollowShip(final String user_id, final String follow_user_id, final DatabaseCallBack<FollowShip> callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                FollowShip followShip = null;
                Cursor cursor = null;
                try {
                    cursor = database.query("followship", null, "user_id = ? and follow_user_id = ?",
                            new String[]{user_id, follow_user_id}, null, null, "_id DESC");
                    if (cursor.moveToFirst()) {
                        followShip = new FollowShip();
                        // Index 0 is skipped; indexes 1 to 4 fill the two user ids, the followship
                        // value and is_star, the same mapping queryFollowShips uses.
                        followShip.setUser_id(cursor.getString(1));
                        followShip.setFollow_user_id(cursor.getString(2));
                        followShip.setFollowship(cursor.getInt(3));
                        followShip.setIs_star(cursor.getInt(4));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reset so that an object read only partway is not passed on after a failure.
                    followShip = null;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                if (callBack != null) {
                    final FollowShip finalFollowShip = followShip;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(finalFollowShip);
                        }
                    });
                }
            }
        });
    }

    /**
     * Synchronous counterpart of getUser for use on a worker thread or inside pool tasks: it
     * returns the newest row for the id with languages attached but without badges or tags, or
     * null when the user is missing or the read fails. Its callers include getFollowUsers,
     * getTopic, queryTopic, getChannelTopics and loadUserData.
     */
    public User findUser(String userId) {
        User user = null;
        Cursor cursor = null;
        try {
            cursor = database.query("users", null, "user_id=?", new String[]{userId}, null, null, "_id DESC");
            if (cursor.moveToFirst()) {
                user = new User();
                user.setId(cursor.getInt(0));
                user.setUser_id(cursor.getString(1));
                user.setIdentity(cursor.getInt(2));
                user.setPhone(cursor.getString(3));
                user.setAreacode(cursor.getString(4));
                user.setAvatar_original(cursor.getString(5));
                user.setIntro(cursor.getString(6));
                user.setVoice(cursor.getString(7));
                user.setCountry(cursor.getString(8));
                user.setVoice_length(cursor.getInt(9));
                user.setSchool(cursor.getString(10));
                user.setCompany(cursor.getString(11));
                user.setScholarship(cursor.getString(12));
                user.setFull_name(cursor.getString(13));
                user.setBirthday(cursor.getString(14));
                user.setGender(cursor.getInt(15));
                user.setJob(cursor.getString(16));
                user.setSpecialty(cursor.getString(17));
                user.setTimezone(cursor.getString(18));
                user.setOnline_status(cursor.getInt(19));
                user.setSw_user_id(cursor.getString(20));
                user.setUser_level(cursor.getInt(21));
                user.setUser_score(cursor.getInt(22));
                user.setChat_hours(cursor.getInt(23));
                user.setEva_num(cursor.getInt(24));
                user.setEva_avg_score(cursor.getDouble(25));
                user.setApplause_rate(cursor.getInt(26));
                user.setIs_assistant(cursor.getInt(27));
                user.setIs_perfect(cursor.getInt(28));
                user.setAvatar_small(cursor.getString(29));
                user.setService_num(cursor.getString(30));
                user.setTopic_num(cursor.getInt(31));
                user.setAuth_identity(cursor.getInt(32));
                user.setAuth_name(cursor.getString(33));
                user.setAuth_refresh_time(cursor.getString(34));
                user.setCurrency(cursor.getString(35));
                user.setPerfect_status(cursor.getString(36));
                user.setConstellation(cursor.getInt(37));
                user.setCreated_at(cursor.getString(38));
                user.setUser_language(queryLanguages(userId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return user;
    }

    /**
     * Returns the user's langs rows newest first, by _id descending, mapped by position. Any error
     * is swallowed, and the rows read up to that point are returned, possibly none.
     */
    private List<LanguageInfo> queryLanguages(String userId) {
        Cursor cursor = null;
        List<LanguageInfo> languageInfos = new ArrayList<>();
        try {
            cursor = database.query("langs", null, "user_id=?", new String[]{userId}, null, null, "_id DESC");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                LanguageInfo languages = new LanguageInfo();
                languages.setId(cursor.getInt(0));
                languages.setUser_id(cursor.getString(1));
                languages.setLanguage_id(cursor.getString(2));
                languages.setType(cursor.getInt(3));
                languages.setLevel(cursor.getInt(4));
                languages.setEn_name(cursor.getString(5));
                languages.setFull_name(cursor.getString(6));
                languages.setUnit_price(cursor.getString(7));
                languages.setTeach_status(cursor.getInt(8));
                languages.setLearn_status(cursor.getInt(9));
                languageInfos.add(languages);
                cursor.moveToNext();
            }
        } catch (Exception ignore) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return languageInfos;
    }

    /**
     * Returns the user's badges ordered by id and mapped by position. There is no catch here, so a
     * failing query propagates to whichever caller's handler surrounds it.
     */
    private List<UserBadge> queryUserBadges(String userId) {
        List<UserBadge> userBadges = new ArrayList<>();
        Cursor cursor = database.query("user_badge", null, "user_id=?", new String[]{userId}, null, null, "id");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            UserBadge userBadge = new UserBadge();
            userBadge.setId(cursor.getInt(0));
            userBadge.setUser_id(cursor.getString(1));
            userBadge.setBadge_type(cursor.getInt(2));
            userBadges.add(userBadge);
            cursor.moveToNext();
        }
        cursor.close();

        return userBadges;
    }

    /**
     * Reads the tag table, whose owner column is named userId rather than user_id, highest id
     * first. Index 0 goes to setTagId and index 1 to setId, which is the id that saveUserTags
     * compares.
     */
    private List<Tag> queryUserTags(String userId) {
        List<Tag> tags = new ArrayList<>();
        Cursor cursor = database.query("tag", null, "userId=?", new String[]{userId}, null, null, "id DESC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Tag tag = new Tag();
            tag.setTagId(cursor.getInt(0));
            tag.setId(cursor.getInt(1));
            tag.setUser_id(cursor.getString(2));
            tag.setTag_name(cursor.getString(3));
            tags.add(tag);
            cursor.moveToNext();
        }
        cursor.close();

        return tags;
    }

    /**
     * Lists the followship rows in which the user is the follower, newest first; errors are
     * printed and the rows read so far are returned.
     */
    private List<FollowShip> queryFollowShips(String userId) {
        List<FollowShip> followeeShips = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.query("followship", null, "user_id = ?", new String[]{userId}, null, null, "_id DESC");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                FollowShip shipship = new FollowShip();
                shipship.setUser_id(cursor.getString(1));
                shipship.setFollow_user_id(cursor.getString(2));
                shipship.setFollowship(cursor.getInt(3));
                shipship.setIs_star(cursor.getInt(4));
                followeeShips.add(shipship);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return followeeShips;
    }

    /**
     * Turns the user's followship rows into User objects. Each followed id is looked up with
     * findUser, rows whose user is not cached are skipped, and each user found carries its
     * followship. The list is posted with onSuccess, possibly empty.
     */
    public void getFollowUsers(final String userId, final DatabaseCallBack<List<User>> callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<FollowShip> followeeShips = queryFollowShips(userId);
                final List<User> users = new ArrayList<>();
                for (FollowShip shipship : followeeShips) {
                    User user = findUser(shipship.getFollow_user_id());
                    if (user != null) {
                        user.setFollowship(shipship);
                        users.add(user);
                    }
                }

                if (callBack != null) {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            callBack.onSuccess(users);
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts the groups stored for userId whose is_belong_group is "1", highest group id first,
     * each with its tags. The owner comes from the argument, not from the signed-in account; an
     * exception is printed and no callback follows.
     */
    public void getJoinedGroups(final String userId, final DatabaseCallBack<List<Group>> callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    final List<Group> groups = new ArrayList<>();
                    cursor = database.query("_group", null, "user_id = ? and is_belong_group = ?",
                            new String[]{userId, "1"}, null, null, "group_id DESC");
                    cursor.moveToFirst();

                    while (!cursor.isAfterLast()) {
                        Group group = new Group();
                        group.setId(cursor.getInt(cursor.getColumnIndex("group_id")));
                        group.setGroup_name(cursor.getString(cursor.getColumnIndex("group_name")));
                        group.setIcon_original(cursor.getString(cursor.getColumnIndex("icon_original")));
                        group.setIcon_small(cursor.getString(cursor.getColumnIndex("icon_small")));
                        group.setGroup_intro(cursor.getString(cursor.getColumnIndex("group_intro")));
                        group.setNum(cursor.getInt(cursor.getColumnIndex("num")));
                        group.setType(cursor.getInt(cursor.getColumnIndex("type")));
                        group.setType_name(cursor.getString(cursor.getColumnIndex("type_name")));
                        group.setRequest_type(cursor.getInt(cursor.getColumnIndex("request_type")));
                        group.setQuit_type(cursor.getInt(cursor.getColumnIndex("quit_type")));
                        group.setIs_hot(cursor.getInt(cursor.getColumnIndex("is_hot")));
                        group.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
                        group.setShare_url(cursor.getString(cursor.getColumnIndex("share_url")));
                        group.setIs_belong_group(cursor.getInt(cursor.getColumnIndex("is_belong_group")));

                        group.setGroup_tag(getGroupTags(group.getId() + ""));
                        groups.add(group);
                        cursor.moveToNext();
                    }

                    if (callBack != null) {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                callBack.onSuccess(groups);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });
    }

    /**
     * Queues deleteFollowShip on the pool; code already running off the main thread can call
     * deleteFollowShip directly.
     */
    public void removeFollowShip(final String user_id, final String follow_user_id) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                deleteFollowShip(user_id, follow_user_id);
            }
        });
    }

    /**
     * Runs on the caller's thread and removes the rows for one direction only, where user_id
     * follows follow_user_id.
     */
    public void deleteFollowShip(String user_id, String follow_user_id) {
        database.delete("followship", "user_id=? and follow_user_id=?", new String[]{user_id, follow_user_id});
    }

    /**
     * Deletes all langs rows of the user. The int is turned back into text for the bind, so the
     * stored user_id must be the plain decimal form of that number to match.
     */
    private int deleteLanguages(int user_id) {
        return database.delete("langs", "user_id=?", new String[]{user_id + ""});
    }

    /**
     * Inserts one langs row with the user id taken from the LanguageInfo itself, not from the user
     * being saved; the "_id" null-column hack never takes effect because values is never empty.
     */
    private long insertLanguage(LanguageInfo languageInfo) {
        ContentValues values = new ContentValues();
        values.put("user_id", languageInfo.getUser_id());
        values.put("en_name", languageInfo.getEn_name());
        values.put("level", languageInfo.getLevel());
        values.put("full_name", languageInfo.getFull_name());
        values.put("type", languageInfo.getType());
        values.put("language_id", languageInfo.getLanguage_id());
        values.put("unit_price", languageInfo.getUnit_price());
        values.put("teach_status", languageInfo.getTeach_status());
        values.put("learn_status", languageInfo.getLearn_status());
        return database.insert("langs", "_id", values);
    }

    /**
     * Deletes by the badge row's own id, as returned in index 0 by queryUserBadges.
     */
    private int deleteUserBadge(int id) {
        return database.delete("user_badge", "id=?", new String[]{id + ""});
    }

    /**
     * True when the user already holds a badge of that type; the user save paths use it to avoid
     * writing a second row of the same type.
     */
    private boolean hasUserBadge(String user_id, int badge_type) {
        Cursor cursor = database.query("user_badge", null, "user_id=? and badge_type=? ", new String[]{user_id, badge_type + ""}, null, null, null);
        boolean result = cursor.moveToFirst();
        cursor.close();

        return result;
    }

    /**
     * Writes only the user id and the badge type; the id column is not supplied here.
     */
    private long insertUserBadge(UserBadge userBadge) {
        ContentValues valuesBadge = new ContentValues();
        valuesBadge.put("user_id", userBadge.getUser_id());
        valuesBadge.put("badge_type", userBadge.getBadge_type());
        return database.insert("user_badge", "id", valuesBadge);
    }

    /**
     * Posts whether any users row exists for the id, without building a User the way getUser does.
     */
    public void hasUser(final String userId, final DatabaseCallBack<Boolean> callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                boolean result = false;
                cursor = database.query("users", null, "user_id=?", new String[]{userId}, null, null, null);
                result = cursor.moveToFirst();
                cursor.close();

                if (callBack != null) {
                    final boolean finalResult = result;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(finalResult);
                        }
                    });
                }
            }
        });
    }

    /**
     * Writes a user and everything attached to it in one pool task. Languages are replaced
     * wholesale, badges are diffed by type, tags go through saveUserTags and the followship
     * through replaceFollowShip, and last the users row is inserted with CONFLICT_REPLACE. The
     * steps share no transaction and one catch covers them all, so an exception, for example from
     * a null user, silently ends every remaining step. topic_num is not among the columns written
     * here; updateUser sets it.
     */
    public void saveUser(final User user) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ContentValues values = new ContentValues();
                    values.put("user_id", user.getUser_id());
                    values.put("identity", user.getIdentity());
                    values.put("phone", user.getPhone());
                    values.put("areacode", user.getAreacode());
                    values.put("avatar_original", user.getAvatar_original());
                    values.put("intro", user.getIntro());
                    values.put("voice", user.getVoice());
                    values.put("voice_length", user.getVoice_length());
                    values.put("country", user.getCountry());
                    values.put("school", user.getSchool());
                    values.put("company", user.getCompany());
                    values.put("scholarship", user.getScholarship());
                    values.put("full_name", user.getFull_name());
                    values.put("birthday", user.getBirthday());
                    values.put("gender", user.getGender());
                    values.put("job", user.getJob());
                    values.put("specialty", user.getSpecialty());
                    values.put("online_status", user.getOnline_status());
                    values.put("timezone", user.getTimezone());
                    values.put("is_assistant", user.getIs_assistant());
                    values.put("sw_user_id", user.getSw_user_id());
                    values.put("user_level", user.getUser_level());
                    values.put("user_score", user.getUser_score());
                    values.put("chat_hours", Double.valueOf(user.getChat_hours()));
                    values.put("eva_num", user.getEva_num());
                    values.put("eva_avg_score", user.getEva_avg_score());
                    values.put("applause_rate", user.getApplause_rate());
                    values.put("is_perfect", user.getIs_perfect());
                    values.put("avatar_small", user.getAvatar_small());
                    values.put("service_num", user.getService_num());
                    values.put("auth_identity", user.getAuth_identity());
                    values.put("auth_name", user.getAuth_name());
                    values.put("auth_refresh_time", user.getAuth_refresh_time());
                    values.put("currency", user.getCurrency());
                    values.put("perfect_status", user.getPerfect_status());
                    values.put("constellation", user.getConstellation());
                    values.put("created_at", user.getCreated_at());
                    if (user.getUser_language() != null) {
                        // Integer.parseInt throws for a user id that is not a plain decimal int;
                        // the catch then abandons the badge, tag, followship and users-row steps
                        // as well.
                        deleteLanguages(Integer.parseInt(user.getUser_id()));
                        for (LanguageInfo languageInfo : user.getUser_language()) {
                            insertLanguage(languageInfo);
                        }
                    }
                    if (user.getUser_badge() != null) {
                        // Stored badges whose type is missing from the incoming list are deleted,
                        // and then each incoming type not yet stored is inserted: incoming types
                        // [1,2] against stored [2,3] delete 3, keep 2 and insert 1.
                        List<UserBadge> userBadges = queryUserBadges(user.getUser_id());
                        if (userBadges != null && userBadges.size() > 0) {
                            for (UserBadge userBadge : userBadges) {
                                boolean isDelete = true;
                                for (UserBadge mba : user.getUser_badge()) {
                                    if (userBadge.getBadge_type() == mba.getBadge_type()) {
                                        isDelete = false;
                                        break;
                                    }
                                }
                                if (isDelete) {

                                    deleteUserBadge(userBadge.getId());

                                }
                            }
                        }
                        for (UserBadge userBadge : user.getUser_badge()) {
                            if (!hasUserBadge(user.getUser_id(), userBadge.getBadge_type())) {
                                insertUserBadge(userBadge);
                            }
                        }
                    }

                    // saveUserTags deletes on this thread but queues its inserts and updates as
                    // separate pool tasks, so those tag writes finish after this task, in no fixed
                    // order with it.
                    saveUserTags(user);

                    // Passed this user's own id, so a null followship deletes the signed-in user's
                    // follow of this user; replaceFollowShip skips the cases listed there.
                    replaceFollowShip(user.getUser_id(), user.getFollowship());

                    // The last step. No _id is supplied, so whether this replaces an older row or
                    // adds another depends on the users table's unique constraints; getUser and
                    // findUser then read the row with the highest _id.
                    Long id = database.insertWithOnConflict("users", "_id", values,
                            SQLiteDatabase.CONFLICT_REPLACE);

                } catch (Exception ignore) {
                }
            }
        });

    }

    /**
     * Works like saveUser but updates the existing users row in place and leaves followships
     * alone. A user with no stored row still gets languages, badges and tags written, but no users
     * row. There is no try block, so an exception ends the task with the remaining steps undone.
     */
    public void updateUser(final User user) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("identity", user.getIdentity());
                values.put("phone", user.getPhone());
                values.put("areacode", user.getAreacode());
                values.put("avatar_original", user.getAvatar_original());
                values.put("intro", user.getIntro());
                values.put("voice", user.getVoice());
                values.put("voice_length", user.getVoice_length());
                values.put("country", user.getCountry());
                values.put("school", user.getSchool());
                values.put("company", user.getCompany());
                values.put("scholarship", user.getScholarship());
                values.put("full_name", user.getFull_name());
                values.put("birthday", user.getBirthday());
                values.put("gender", user.getGender());
                values.put("job", user.getJob());
                values.put("specialty", user.getSpecialty());
                values.put("is_assistant", user.getIs_assistant());
                values.put("online_status", user.getOnline_status());
                values.put("user_level", user.getUser_level());
                values.put("user_score", user.getUser_score());
                values.put("chat_hours", Double.valueOf(user.getChat_hours()));
                values.put("eva_num", user.getEva_num());
                values.put("eva_avg_score", user.getEva_avg_score());
                values.put("applause_rate", user.getApplause_rate());
                values.put("sw_user_id", user.getSw_user_id());
                values.put("is_perfect", user.getIs_perfect());
                values.put("avatar_small", user.getAvatar_small());
                values.put("service_num", user.getService_num());
                values.put("topic_num", user.getTopic_num());
                values.put("auth_identity", user.getAuth_identity());
                values.put("auth_name", user.getAuth_name());
                values.put("auth_refresh_time", user.getAuth_refresh_time());
                values.put("currency", user.getCurrency());
                values.put("perfect_status", user.getPerfect_status());
                values.put("constellation", user.getConstellation());
                values.put("created_at", user.getCreated_at());

                // An empty timezone leaves the stored value in place instead of blanking it.
                if (!StringUtil.isEmpty(user.getTimezone())) {
                    values.put("timezone", user.getTimezone());
                }

                if (user.getUser_language() != null) {
                    deleteLanguages(Integer.parseInt(user.getUser_id()));
                    for (LanguageInfo languageInfo : user.getUser_language()) {
                        insertLanguage(languageInfo);
                    }
                }

                if (user.getUser_badge() != null) {

                    List<UserBadge> userBadges = queryUserBadges(user.getUser_id());
                    if (userBadges != null && userBadges.size() > 0) {
                        for (UserBadge userBadge : userBadges) {
                            boolean isDelete = true;
                            for (UserBadge mba : user.getUser_badge()) {
                                if (userBadge.getBadge_type() == mba.getBadge_type()) {
                                    isDelete = false;
                                    break;
                                }
                            }
                            if (isDelete) {
                                deleteUserBadge(userBadge.getId());
                            }
                        }
                    }
                    for (UserBadge userBadge : user.getUser_badge()) {
                        if (!hasUserBadge(user.getUser_id(), userBadge.getBadge_type())) {
                            insertUserBadge(userBadge);
                        }
                    }
                }

                saveUserTags(user);

                // user_id only selects the row; it is not in values, so the key never changes.
                database.update("users", values, "user_id=?", new String[]{user.getUser_id()});
            }
        });

    }

    /**
     * Reconciles the tag table with user.getUser_tag() by tag id. A null or empty incoming list
     * deletes all of the user's tags. With no stored tags, every incoming tag is inserted.
     * Otherwise stored tags absent from the list are deleted, matched ones are updated and new
     * ones are inserted. Each incoming Tag has its user id overwritten with this user's, so the
     * caller's objects are changed.
     */
    private void saveUserTags(User user) {
        if (user != null) {
            if (user.getUser_tag() != null && user.getUser_tag().size() > 0) {
                List<Tag> userTags = queryUserTags(user.getUser_id());
                if (userTags != null && userTags.size() > 0) {
                    // Traced for stored ids {5,6} and incoming ids {6,7}: 5 has no partner and is
                    // deleted, 6 is matched and updated, and 7 is inserted.
                    for (Tag tag : userTags) {
                        boolean isDelete = true;
                        for (Tag mTag : user.getUser_tag()) {
                            if (tag.getId() == mTag.getId()) {
                                isDelete = false;
                                break;
                            }
                        }
                        if (isDelete) {
                            // The deletion happens immediately on this thread, while updateTag and
                            // insertTag below only queue pool tasks that run later.
                            deleteTag(tag.getId(), user.getUser_id());
                        }
                    }
                    for (Tag tag : user.getUser_tag()) {
                        tag.setUser_id(user.getUser_id());
                        boolean isReplace = true;
                        for (Tag mTag : userTags) {
                            if (tag.getId() == mTag.getId()) {
                                isReplace = false;
                                updateTag(tag);
                                break;
                            }
                        }
                        if (isReplace) {
                            insertTag(tag);
                        }

                    }
                } else {
                    for (Tag tag : user.getUser_tag()) {
                        tag.setUser_id(user.getUser_id());
                        insertTag(tag);
                    }
                }
            } else {
                deleteUserTags(user.getUser_id());
            }
        }
    }

    /**
     * Deletes one tag by id and owner, on the calling thread.
     */
    private int deleteTag(int id, String user_id) {
        return database.delete("tag", "id=? and userId=?", new String[]{id + "", user_id});
    }

    /**
     * Queues an insert of the tag's id, owner and name; the column that queryUserTags reads at
     * index 0 is not written here.
     */
    public void insertTag(final Tag tag) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("id", tag.getId());
                values.put("userId", tag.getUser_id());
                values.put("name", tag.getTag_name());
                database.insert("tag", null, values);
            }
        });

    }

    private int deleteUserTags(String user_id) {
        return database.delete("tag", "userId=?", new String[]{user_id});
    }

    /**
     * Queues an update of the row keyed by tag id and owner; id and userId are rewritten with the
     * values they are matched on, so in effect only name changes.
     */
    public void updateTag(final Tag tag) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("id", tag.getId());
                values.put("userId", tag.getUser_id());
                values.put("name", tag.getTag_name());
                database.update("tag", values, "id=? and userId=?", new String[]{tag.getId() + "", tag.getUser_id()});
            }
        });

    }

    /**
     * Posts whether any tag row has this id, whichever user owns it; the owner is not part of the
     * check.
     */
    public void hasTag(final String tag_id, final DatabaseCallBack<Boolean> callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                boolean result = false;
                cursor = database.query("tag", null, "id=?", new String[]{tag_id}, null, null, null);
                result = cursor.moveToFirst();
                cursor.close();
                final boolean finalResult = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess(finalResult);
                    }
                });
            }
        });
    }


    /**
     * Queues replaceFollowShip; user_id names the other user, the one compared there against the
     * signed-in user's id.
     */
    public void saveFollowShip(final String user_id, final FollowShip followShip) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                replaceFollowShip(user_id, followShip);
            }
        });

    }

    /**
     * Sets is_star on the existing row for the pair. No row is created when none exists, and a
     * SQLException is dropped.
     */
    public void updateFollowStar(final String user_id, final String follow_id, final int status) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("is_star", status);
                try {
                    long id = database.update("followship", values, "user_id = ? and follow_user_id = ?",
                            new String[]{user_id, follow_id});
                } catch (SQLException ignore) {
                }
            }
        });
    }

    /**
     * Synchronous, on the calling thread. It does nothing when there is no current user or
     * account, or when user_id is the current user's own id. A null followShip deletes the row in
     * which the current user follows user_id. Otherwise the model's row is inserted, replacing any
     * clashing row, with both ids taken from the model rather than from user_id.
     */
    public void replaceFollowShip(String user_id, FollowShip followShip) {
        if (SelsaNixApp.instance.getCurrentUser() != null) {
            if (SelsaNixApp.instance.getAccount() == null
                    || TextUtils.equals(SelsaNixApp.instance.getCurrentUser().getUser_id(), user_id)) {
                return;
            }
            if (followShip == null) {
                database.delete("followship", "user_id=? and follow_user_id=?", new String[]{SelsaNixApp.instance.getCurrentUser().getUser_id(), user_id});
            } else {
                ContentValues followships = new ContentValues();
                followships.put("user_id", followShip.getUser_id());
                followships.put("follow_user_id", followShip.getFollow_user_id());
                followships.put("followship", followShip.getFollowship());
                followships.put("is_star", followShip.getIs_star());
                try {
                    // A SQLException is dropped, so a failed write leaves any earlier followship
                    // row as it was.
                    database.insertWithOnConflict("followship", null, followships, SQLiteDatabase.CONFLICT_REPLACE);
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * Batch form of saveUser in a single pool task: each user goes through the same language,
     * badge, tag, followship and users-row steps. One try wraps the whole loop, so an exception on
     * one user, such as a non-numeric user id, silently skips that user's remaining steps and
     * every user after it. A null list queues nothing.
     */
    public void saveUsers(final List<User> users) {
        if (users != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        for (User user : users) {
                            ContentValues values = new ContentValues();
                            values.put("user_id", user.getUser_id());
                            values.put("identity", user.getIdentity());
                            values.put("phone", user.getPhone());
                            values.put("areacode", user.getAreacode());
                            values.put("avatar_original", user.getAvatar_original());
                            values.put("intro", user.getIntro());
                            values.put("voice", user.getVoice());
                            values.put("voice_length", user.getVoice_length());
                            values.put("country", user.getCountry());
                            values.put("school", user.getSchool());
                            values.put("company", user.getCompany());
                            values.put("scholarship", user.getScholarship());
                            values.put("full_name", user.getFull_name());
                            values.put("birthday", user.getBirthday());
                            values.put("gender", user.getGender());
                            values.put("job", user.getJob());
                            values.put("specialty", user.getSpecialty());
                            values.put("online_status", user.getOnline_status());
                            values.put("timezone", user.getTimezone());
                            values.put("is_assistant", user.getIs_assistant());
                            values.put("sw_user_id", user.getSw_user_id());
                            values.put("user_level", user.getUser_level());
                            values.put("user_score", user.getUser_score());
                            values.put("chat_hours", Double.valueOf(user.getChat_hours()));
                            values.put("eva_num", user.getEva_num());
                            values.put("eva_avg_score", user.getEva_avg_score());
                            values.put("applause_rate", user.getApplause_rate());
                            values.put("is_perfect", user.getIs_perfect());
                            values.put("avatar_small", user.getAvatar_small());
                            values.put("service_num", user.getService_num());
                            values.put("auth_identity", user.getAuth_identity());
                            values.put("auth_name", user.getAuth_name());
                            values.put("auth_refresh_time", user.getAuth_refresh_time());
                            values.put("currency", user.getCurrency());
                            values.put("perfect_status", user.getPerfect_status());
                            values.put("constellation", user.getConstellation());
                            values.put("created_at", user.getCreated_at());
                            if (user.getUser_language() != null) {
                                deleteLanguages(Integer.parseInt(user.getUser_id()));
                                for (LanguageInfo languageInfo : user.getUser_language()) {
                                    insertLanguage(languageInfo);
                                }
                            }
                            if (user.getUser_badge() != null) {
                                List<UserBadge> userBadges = queryUserBadges(user.getUser_id());
                                if (userBadges != null && userBadges.size() > 0) {
                                    for (UserBadge userBadge : userBadges) {
                                        boolean isDelete = true;
                                        for (UserBadge mba : user.getUser_badge()) {
                                            if (userBadge.getBadge_type() == mba.getBadge_type()) {
                                                isDelete = false;
                                                break;
                                            }
                                        }
                                        if (isDelete) {

                                            deleteUserBadge(userBadge.getId());

                                        }
                                    }
                                }
                                for (UserBadge userBadge : user.getUser_badge()) {
                                    if (!hasUserBadge(user.getUser_id(), userBadge.getBadge_type())) {
                                        insertUserBadge(userBadge);
                                    }
                                }
                            }

                            saveUserTags(user);
                            replaceFollowShip(user.getUser_id(), user.getFollowship());
                            Long id = database.insertWithOnConflict("users", "_id", values,
                                    SQLiteDatabase.CONFLICT_REPLACE);
                        }

                    } catch (Exception ignore) {
                    }
                }
            });
        }
    }

    /**
     * Deletes the group's tags, members and group row by group id only, so rows cached under any
     * account for that id are removed; the three deletes are separate statements, not one
     * transaction.
     */
    public void deleteGroup(final Group group) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                database.delete("group_tag", "group_id = ?", new String[]{group.getId() + ""});
                database.delete("group_member", "group_id = ?", new String[]{group.getId() + ""});
                database.delete("_group", "group_id=?", new String[]{group.getId() + ""});
            }
        });
    }

    /**
     * Synchronous: upserts each label's id, topic id and title. Each label has its own try, so one
     * failure, such as a null topic_poly_multi, skips only that label.
     */
    public void saveTopicLabels(List<TopicLabel> topicLabels) {
        for (TopicLabel topicLabel : topicLabels) {
            try {
                ContentValues valuesTopicLabel = new ContentValues();
                valuesTopicLabel.put("id", topicLabel.getId());
                valuesTopicLabel.put("topic_id", topicLabel.getTopic_id());
                valuesTopicLabel.put("topic_poly_title", topicLabel.getTopic_poly_multi().getTopic_poly_title());
                Long rs = database.insertWithOnConflict("topic_label", null, valuesTopicLabel,
                        SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Upserts each topic row in one pool task, queues saveUser for its profile and saves its
     * labels inline. Each topic has its own try, so a topic whose getFile() is null fails at the
     * first file column and is skipped without stopping the others.
     */
    public void saveTopics(final List<Topic> topics) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    for (Topic topic : topics) {
                        try {
                            ContentValues values = new ContentValues();
                            values.put("id", topic.getId());
                            values.put("chat_time", topic.getChat_time());
                            values.put("content", topic.getContent());
                            values.put("cover_url", topic.getFile().getCover_url());
                            values.put("created_at", topic.getCreated_at());
                            values.put("image_url", topic.getFile().getImage_url());
                            values.put("is_mine", topic.getIs_mine());
                            values.put("is_recommend", topic.getIs_recommend());
                            values.put("language_id", topic.getLanguage_id());
                            values.put("pay_type", topic.getPay_type());
                            values.put("show_type", topic.getShow_type());
                            values.put("amount", topic.getAmount());
                            values.put("user_id", topic.getUser_id());
                            values.put("video_url", topic.getFile().getVideo_url());
                            values.put("voice_url", topic.getFile().getVoice_url());
                            values.put("time_diff", topic.getTime_diff());
                            values.put("is_like", topic.getIs_like());
                            values.put("relay_num", topic.getRelay_num());
                            values.put("is_relay", topic.getIs_relay());
                            values.put("time_diff", topic.getTime_diff());
                            values.put("like_num", topic.getLike_num());
                            values.put("distance", topic.getDistance());
                            values.put("data_type", topic.getData_type());
                            values.put("order_num", topic.getOrder_num());
                            values.put("reset_type", topic.getReset_type());
                            values.put("relate_users", topic.getRelate_users());
                            values.put("file_size", topic.getFile().getFile_size());
                            values.put("file_length", topic.getFile().getFile_length());
                            values.put("file_width", topic.getFile().getFile_width());
                            values.put("file_height", topic.getFile().getFile_height());
                            values.put("currency", topic.getCurrency());
                            // Replacing on conflict keeps one row per id where the table
                            // constrains id; saveUser then runs as its own later task, so the
                            // profile may be written after this task has moved on.
                            Long rs = database.insertWithOnConflict("topic", "id", values,
                                    SQLiteDatabase.CONFLICT_REPLACE);

                            saveUser(topic.getProfile());

                            if (topic.getTopic_poly() != null && topic.getTopic_poly().size() > 0) {
                                saveTopicLabels(topic.getTopic_poly());
                            }
                        } catch (Exception ignore) {
                        }
                    }
                } catch (Exception ignore) {
                }
            }
        });
    }

    /**
     * Posts every advertisement in descending sort order, mapped by position; an exception while
     * mapping is swallowed and nothing is posted.
     */
    public void getAdvertisements(final DatabaseCallBack<List<Advertisement>> callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<Advertisement> advertisements = new ArrayList<>();
                Cursor cursor = database.query("advertisement", null, null, new String[]{}, null, null, "sort DESC");
                try {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        Advertisement advertisement = new Advertisement();
                        advertisement.setId(cursor.getInt(0));
                        advertisement.setLink_url(cursor.getString(1));
                        advertisement.setAdvertisement_original(cursor.getString(2));
                        advertisement.setActivity_name(cursor.getString(3));
                        advertisement.setIntro(cursor.getString(4));
                        advertisement.setSort(cursor.getInt(5));
                        advertisements.add(advertisement);
                        cursor.moveToNext();
                    }

                    if (callBack != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(advertisements);
                            }
                        });
                    }
                } catch (Exception ignore) {
                } finally {
                    cursor.close();
                }
            }
        });
    }

    /**
     * Deletes every row on the caller's thread; saveAdvertisements calls it from the pool before
     * refilling the table.
     */
    public void clearAdvertisements() {
        database.delete("advertisement", null, new String[]{});
    }

    /**
     * Replaces the table's contents with the given list in one pool task by clearing first and
     * then inserting each item. The inserts are not in a transaction, so an exception partway
     * leaves only the items inserted before it.
     */
    public void saveAdvertisements(final List<Advertisement> advertisements) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                clearAdvertisements();
                try {
                    for (Advertisement advertisement : advertisements) {
                        ContentValues values = new ContentValues();
                        values.put("id", advertisement.getId());
                        values.put("link_url", advertisement.getLink_url());
                        // getAdvertisement_original goes to the column named original, which
                        // getAdvertisements reads back at index 2.
                        values.put("original", advertisement.getAdvertisement_original());
                        values.put("activity_name", advertisement.getActivity_name());
                        values.put("intro", advertisement.getIntro());
                        values.put("sort", advertisement.getSort());

                        Long aLong = database.insertWithOnConflict("advertisement", "id",
                                values, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Synchronous: the labels of one topic, each wrapped in a TopicLabelMulti that carries only
     * the title; errors are swallowed after a partial read.
     */
    public List<TopicLabel> getTopicLabels(int topic_id) {
        List<TopicLabel> topicLabels = new ArrayList<>();
        Cursor cursor = database.query("topic_label", null, "topic_id=?", new String[]{topic_id + ""}, null, null, null);
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                TopicLabel topicLabel = new TopicLabel();
                topicLabel.setId(cursor.getInt(0));
                topicLabel.setTopic_id(cursor.getInt(1));
                TopicLabelMulti topicLabelMulti = new TopicLabelMulti();
                topicLabelMulti.setTopic_poly_title(cursor.getString(2));

                topicLabel.setTopic_poly_multi(topicLabelMulti);

                topicLabels.add(topicLabel);
                cursor.moveToNext();
            }
        } catch (Exception ignore) {
        } finally {
            cursor.close();
        }

        return topicLabels;
    }

    /**
     * Reads one topic by id, attaches its author through findUser, which gives null when the
     * author is not cached, and attaches its labels. onError is posted only when no Topic was
     * created; an exception after creation still posts onSuccess with the fields read so far.
     */
    public void getTopic(final int topicId, final DatabaseCallBack<Topic> callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Topic topic = null;
                // The positional mapping below, indexes 0 to 29, must follow the topic table's
                // column order; getChannelTopics reads the same order shifted by two.
                Cursor cursor = database.query("topic", null, "id=?", new String[]{topicId + ""}, null, null, null);
                try {
                    if (cursor.moveToFirst()) {
                        topic = new Topic();
                        topic.setFile(new TopicFile());
                        topic.setId(cursor.getInt(0));
                        // user_id is read as an int here; findUser below turns it back into text
                        // to look up the author.
                        topic.setUser_id(cursor.getInt(1));
                        topic.setShow_type(cursor.getInt(2));
                        topic.getFile().setVoice_url(cursor.getString(3));
                        topic.getFile().setImage_url(cursor.getString(4));
                        topic.getFile().setCover_url(cursor.getString(5));
                        topic.getFile().setVideo_url(cursor.getString(6));
                        topic.setContent(cursor.getString(7));
                        topic.setPay_type(cursor.getInt(8));
                        topic.setChat_time(cursor.getDouble(9));
                        topic.setAmount(cursor.getDouble(10));
                        topic.setLanguage_id(cursor.getString(11));
                        topic.setIs_recommend(cursor.getInt(12));
                        topic.setCreated_at(cursor.getString(13));
                        topic.setIs_mine(cursor.getInt(14));
                        topic.setTime_diff(cursor.getLong(15));
                        topic.setIs_like(cursor.getInt(16));
                        topic.setRelay_num(cursor.getInt(17));
                        topic.setIs_relay(cursor.getInt(18));
                        topic.setLike_num(cursor.getInt(19));
                        topic.setDistance(cursor.getDouble(20));
                        topic.setData_type(cursor.getInt(21));
                        topic.setOrder_num(cursor.getInt(22));
                        topic.setReset_type(cursor.getInt(23));
                        topic.setRelate_users(cursor.getString(24));
                        topic.getFile().setFile_size(cursor.getLong(25));
                        topic.getFile().setFile_length(cursor.getLong(26));
                        topic.getFile().setFile_width(cursor.getInt(27));
                        topic.getFile().setFile_height(cursor.getInt(28));
                        topic.setCurrency(cursor.getString(29));

                        topic.setProfile(findUser(topic.getUser_id() + ""));
                        topic.setTopic_poly(getTopicLabels(topic.getId()));
                    }
                } catch (Exception ignore) {
                } finally {
                    cursor.close();
                }

                if (topic == null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onError("");
                        }
                    });
                } else {
                    final Topic finalTopic = topic;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(finalTopic);
                        }
                    });
                }
            }
        });
    }

    /**
     * Queues an insert linking the broadcast id to the current user's id, which is read on the
     * pool thread when the task runs.
     */
    public void insertHideTopic(final HideTopic hideTopic) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("user_id", SelsaNixApp.instance.getCurrentUser().getUser_id());
                values.put("broadcast_id", hideTopic.getBroadcast_id());

                Long aLong = database.insert("hide_topic", "id", values);
            }
        });
    }

    /**
     * Posts the hidden-topic rows of the given user in id order.
     */
    public void getHideTopics(final String userId, final DatabaseCallBack<List<HideTopic>> callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<HideTopic> hideTopics = new ArrayList<>();
                Cursor cursor = database.query("hide_topic", null, "user_id=?", new String[]{userId}, null, null, "id");
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    HideTopic topic = new HideTopic();
                    topic.setId(cursor.getInt(0));
                    topic.setUser_id(cursor.getString(1));
                    topic.setBroadcast_id(cursor.getInt(2));
                    hideTopics.add(topic);

                    cursor.moveToNext();
                }
                cursor.close();

                if (callBack != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(hideTopics);
                        }
                    });
                }
            }
        });
    }

    /**
     * Synchronous single-topic upsert with the same columns as saveTopics but without profile or
     * labels; any exception, such as a null topic or file, is swallowed and nothing is written.
     */
    public void saveTopic(final Topic topic) {
        try {
            ContentValues values = new ContentValues();
            values.put("id", topic.getId());
            values.put("chat_time", topic.getChat_time());
            values.put("content", topic.getContent());
            values.put("cover_url", topic.getFile().getCover_url());
            values.put("created_at", topic.getCreated_at());
            values.put("image_url", topic.getFile().getImage_url());
            values.put("is_mine", topic.getIs_mine());
            values.put("is_recommend", topic.getIs_recommend());
            values.put("language_id", topic.getLanguage_id());
            values.put("pay_type", topic.getPay_type());
            values.put("show_type", topic.getShow_type());
            values.put("amount", topic.getAmount());
            values.put("user_id", topic.getUser_id());
            values.put("video_url", topic.getFile().getVideo_url());
            values.put("voice_url", topic.getFile().getVoice_url());
            values.put("time_diff", topic.getTime_diff());
            values.put("is_like", topic.getIs_like());
            values.put("relay_num", topic.getRelay_num());
            values.put("is_relay", topic.getIs_relay());
            values.put("time_diff", topic.getTime_diff());
            values.put("like_num", topic.getLike_num());
            values.put("distance", topic.getDistance());
            values.put("data_type", topic.getData_type());
            values.put("order_num", topic.getOrder_num());
            values.put("reset_type", topic.getReset_type());
            values.put("relate_users", topic.getRelate_users());
            values.put("file_size", topic.getFile().getFile_size());
            values.put("file_length", topic.getFile().getFile_length());
            values.put("file_width", topic.getFile().getFile_width());
            values.put("file_height", topic.getFile().getFile_height());
            values.put("currency", topic.getCurrency());

            Long rs = database.insertWithOnConflict("topic", "id", values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception ignore) {
        }
    }

    /**
     * Upserts one order chat under the signed-in account's user id, which is checked on the
     * caller's thread, then caches its topic if no topic row exists for that id yet. Both writes
     * run in one pool task without a transaction; a null topic object is absorbed by saveTopic's
     * own catch.
     */
    public void saveOrderChat(final OrderChat orderChat) {
        if (SelsaNixApp.instance.getAccount() == null) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ContentValues values = new ContentValues();
                    values.put("id", orderChat.getId());
                    values.put("order_sn", orderChat.getOrder_sn());
                    values.put("topic_id", orderChat.getTopic_id());
                    values.put("inviter_user_id", orderChat.getInviter_user_id());
                    values.put("buyer_user_id", orderChat.getBuyer_user_id());
                    values.put("seller_user_id", orderChat.getSeller_user_id());
                    values.put("chat_time", orderChat.getChat_time());
                    values.put("currency", orderChat.getCurrency());
                    values.put("amount", orderChat.getAmount());
                    values.put("main_reason", orderChat.getMain_reason());
                    values.put("other_reason", orderChat.getOther_reason());
                    values.put("finish_status", orderChat.getFinish_status());
                    values.put("order_status", orderChat.getOrder_status());
                    values.put("pay_status", orderChat.getPay_status());
                    values.put("is_appeal", orderChat.getIs_appeal());
                    values.put("is_voucher", orderChat.getIs_voucher());
                    values.put("start_time", orderChat.getStart_time());
                    values.put("accept_time", orderChat.getAccept_time());
                    values.put("end_time", orderChat.getEnd_time());
                    values.put("refund_time", orderChat.getRefund_time());
                    values.put("buyer_comment", orderChat.getBuyer_comment());
                    values.put("seller_comment", orderChat.getSeller_comment());
                    values.put("created_at", orderChat.getCreated_at());
                    values.put("updated_at", orderChat.getUpdated_at());
                    values.put("user_id", SelsaNixApp.instance.getAccount().getUserId() + "");
                    Long rs = database.insertWithOnConflict("order_chat", "id", values,
                            SQLiteDatabase.CONFLICT_REPLACE);

                    // hasTopic gates the write, so a topic that is already cached is not refreshed
                    // from the order.
                    if (!hasTopic(orderChat.getTopic_id() + "")) {
                        saveTopic(orderChat.getTopic());
                    }
                } catch (Exception ignore) {
                }
            }
        });
    }

    /**
     * List form of saveOrderChat in one pool task; a single try around the loop means an exception
     * on one order stops every later one.
     */
    public void saveOrderChats(final List<OrderChat> orderChats) {
        if (SelsaNixApp.instance.getAccount() == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    for (OrderChat orderChat : orderChats) {
                        ContentValues values = new ContentValues();
                        values.put("id", orderChat.getId());
                        values.put("order_sn", orderChat.getOrder_sn());
                        values.put("topic_id", orderChat.getTopic_id());
                        values.put("inviter_user_id", orderChat.getInviter_user_id());
                        values.put("buyer_user_id", orderChat.getBuyer_user_id());
                        values.put("seller_user_id", orderChat.getSeller_user_id());
                        values.put("chat_time", orderChat.getChat_time());
                        values.put("currency", orderChat.getCurrency());
                        values.put("amount", orderChat.getAmount());
                        values.put("main_reason", orderChat.getMain_reason());
                        values.put("other_reason", orderChat.getOther_reason());
                        values.put("finish_status", orderChat.getFinish_status());
                        values.put("order_status", orderChat.getOrder_status());
                        values.put("pay_status", orderChat.getPay_status());
                        values.put("is_appeal", orderChat.getIs_appeal());
                        values.put("is_voucher", orderChat.getIs_voucher());
                        values.put("start_time", orderChat.getStart_time());
                        values.put("accept_time", orderChat.getAccept_time());
                        values.put("end_time", orderChat.getEnd_time());
                        values.put("refund_time", orderChat.getRefund_time());
                        values.put("buyer_comment", orderChat.getBuyer_comment());
                        values.put("seller_comment", orderChat.getSeller_comment());
                        values.put("created_at", orderChat.getCreated_at());
                        values.put("updated_at", orderChat.getUpdated_at());
                        values.put("user_id", SelsaNixApp.instance.getAccount().getUserId() + "");
                        Long rs = database.insertWithOnConflict("order_chat", "id", values,
                                SQLiteDatabase.CONFLICT_REPLACE);

                        if (!hasTopic(orderChat.getTopic_id() + "")) {
                            saveTopic(orderChat.getTopic());
                        }
                    }
                } catch (Exception ignore) {
                }
            }
        });
    }

    /**
     * Posts the account's order chats with the given finish status, highest id first, each with
     * its topic from queryTopic. Without an account, onError is called straight away on the
     * caller's thread rather than posted; an exception while mapping is swallowed and nothing is
     * posted.
     */
    public void getOrderChats(final int finishStatus, final DatabaseCallBack<List<OrderChat>> callBack) {
        if (SelsaNixApp.instance.getAccount() == null) {
            if (callBack != null) {
                callBack.onError("");
            }
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<OrderChat> orderChats = new ArrayList<>();
                Cursor cursor = database.query("order_chat", null, "user_id=? and finish_status= ? ",
                        new String[]{SelsaNixApp.instance.getAccount().getUserId()
                        + "", String.valueOf(finishStatus)}, null, null, "id DESC");
                try {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        OrderChat orderChat = new OrderChat();
                        orderChat.setId(cursor.getInt(0));
                        orderChat.setOrder_sn(cursor.getString(1));
                        orderChat.setTopic_id(cursor.getInt(2));
                        orderChat.setInviter_user_id(cursor.getInt(3));
                        orderChat.setBuyer_user_id(cursor.getInt(4));
                        orderChat.setSeller_user_id(cursor.getInt(5));
                        orderChat.setChat_time(cursor.getDouble(6));
                        orderChat.setCurrency(cursor.getString(7));
                        orderChat.setAmount(cursor.getDouble(8));
                        orderChat.setMain_reason(cursor.getString(9));
                        orderChat.setOther_reason(cursor.getString(10));
                        orderChat.setFinish_status(cursor.getInt(11));
                        orderChat.setOrder_status(cursor.getInt(12));
                        orderChat.setPay_status(cursor.getInt(13));
                        orderChat.setIs_appeal(cursor.getInt(14));
                        orderChat.setIs_voucher(cursor.getInt(15));
                        orderChat.setStart_time(cursor.getString(16));
                        orderChat.setAccept_time(cursor.getString(17));
                        orderChat.setEnd_time(cursor.getString(18));
                        orderChat.setRefund_time(cursor.getString(19));
                        orderChat.setBuyer_comment(cursor.getInt(20));
                        orderChat.setSeller_comment(cursor.getInt(21));
                        orderChat.setCreated_at(cursor.getString(22));
                        orderChat.setUpdated_at(cursor.getString(23));

                        // queryTopic returns null when the topic is not cached, and the order then
                        // carries no topic.
                        orderChat.setTopic(queryTopic(orderChat.getTopic_id() + ""));

                        orderChats.add(orderChat);
                        cursor.moveToNext();
                    }

                    if (callBack != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(orderChats);
                            }
                        });
                    }
                } catch (Exception ignore) {
                } finally {
                    cursor.close();
                }
            }
        });
    }

    /**
     * Collects, for the signed-in account, the peers of group conversations whose column 3, the
     * one getConversationAttrs reads as is_block, is non-zero, as distinct ints. Rows are matched
     * by TIMConversationType.Group.name(), so group rows must have been stored with that same enum
     * name as conversation_type.
     */
    public void getGroupConversationIds(final DatabaseCallBack<List<Integer>> callBack) {
        if (SelsaNixApp.instance.getAccount() == null) {
            if (callBack != null) {
                callBack.onError("");
            }
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = database.query("conversation_attrs", null,
                        "conversation_type = ? and user_id = ? ", new String[]{TIMConversationType.Group.name(),
                                String.valueOf(SelsaNixApp.instance.getAccount().getUserId())}, null, null,
                        null);
                final List<Integer> groupIds = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        // Each peer is parsed as an int, so every stored group peer has to be a
                        // decimal number.
                        int groupId = Integer.parseInt(cursor.getString(1));
                        int isBlock = cursor.getInt(3);

                        // contains on a List<Integer> boxes the int and compares by value, so each
                        // group id is added once, in the order first seen.
                        if (isBlock != 0 && !groupIds.contains(groupId)) {
                            groupIds.add(groupId);
                        }
                        cursor.moveToNext();
                    }
                }

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess(groupIds);
                    }
                });
                cursor.close();
            }
        });


    }

    /**
     * Posts, for the signed-in account's group conversation with receiverId, the int in column 3,
     * the same column getConversationAttrs reads as is_block, or onError when no such row exists.
     * Only group conversations are searched, because the type is fixed to Group.
     */
    public void getConversationType(final String receiverId, final DatabaseCallBack<Integer> callBack) {
        if (SelsaNixApp.instance.getAccount() == null) {
            if (callBack != null) {
                callBack.onError("");
            }
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = database.query("conversation_attrs", null,
                        "conversation_type = ? and peer= ? and user_id = ? ", new String[]{TIMConversationType.Group.name(), receiverId,
                                String.valueOf(SelsaNixApp.instance.getAccount().getUserId())}, null, null,
                        null);
                boolean hasData = false;
                int value = 0;
                if (cursor.moveToFirst()) {
                    value = cursor.getInt(3);
                    hasData = true;
                }

                if (callBack != null) {
                    if (hasData) {
                        final int finalValue = value;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(finalValue);
                            }
                        });
                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onError("");
                            }
                        });
                    }
                }

                cursor.close();
            }
        });
    }

    /**
     * Looks up the account's order chat by order number and posts it with its cached topic, or
     * onError when there is none. Rows are ordered by id descending and the loop keeps the last,
     * so with duplicates the lowest id wins: rows 9 and 4 are visited in that order and 4 is
     * posted.
     */
    public void getOrderChat(final String order_sn, final DatabaseCallBack<OrderChat> callBack) {
        if (SelsaNixApp.instance.getAccount() == null) {
            if (callBack != null) {
                callBack.onError("");
            }
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                OrderChat orderChat = null;
                Cursor cursor = database.query("order_chat", null, "user_id=? and order_sn = ?",
                        new String[]{SelsaNixApp.instance.getAccount().getUserId() + "",
                        order_sn}, null, null, "id DESC");
                try {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        orderChat = new OrderChat();
                        orderChat.setId(cursor.getInt(0));
                        orderChat.setOrder_sn(cursor.getString(1));
                        orderChat.setTopic_id(cursor.getInt(2));
                        orderChat.setInviter_user_id(cursor.getInt(3));
                        orderChat.setBuyer_user_id(cursor.getInt(4));
                        orderChat.setSeller_user_id(cursor.getInt(5));
                        orderChat.setChat_time(cursor.getDouble(6));
                        orderChat.setCurrency(cursor.getString(7));
                        orderChat.setAmount(cursor.getDouble(8));
                        orderChat.setMain_reason(cursor.getString(9));
                        orderChat.setOther_reason(cursor.getString(10));
                        orderChat.setFinish_status(cursor.getInt(11));
                        orderChat.setOrder_status(cursor.getInt(12));
                        orderChat.setPay_status(cursor.getInt(13));
                        orderChat.setIs_appeal(cursor.getInt(14));
                        orderChat.setIs_voucher(cursor.getInt(15));
                        orderChat.setStart_time(cursor.getString(16));
                        orderChat.setAccept_time(cursor.getString(17));
                        orderChat.setEnd_time(cursor.getString(18));
                        orderChat.setRefund_time(cursor.getString(19));
                        orderChat.setBuyer_comment(cursor.getInt(20));
                        orderChat.setSeller_comment(cursor.getInt(21));
                        orderChat.setCreated_at(cursor.getString(22));
                        orderChat.setUpdated_at(cursor.getString(23));
                        orderChat.setTopic(queryTopic(orderChat.getTopic_id() + ""));
                        cursor.moveToNext();
                    }

                    if (callBack != null) {
                        final OrderChat finalOrderChat = orderChat;
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (finalOrderChat != null) {
                                    callBack.onSuccess(finalOrderChat);
                                } else {
                                    callBack.onError("");
                                }
                            }
                        });
                    }

                } catch (Exception e) {
                    // This onError runs directly on the pool thread, not through mHandler like the
                    // other callbacks.
                    callBack.onError("");
                } finally {
                    cursor.close();
                }
            }
        });
    }

    /**
     * Synchronous topic read used by the order-chat methods. It uses the same column mapping as
     * getTopic and adds the author from findUser but no labels. It returns null when the id is not
     * cached, and errors are swallowed, leaving whatever topic was built so far.
     */
    private Topic queryTopic(String topic_id) {
        Topic topic = null;
        Cursor cursor = database.query("topic", null, "id=?", new String[]{topic_id},
                null, null, "id DESC");
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                topic = new Topic();
                topic.setFile(new TopicFile());
                topic.setId(cursor.getInt(0));
                topic.setUser_id(cursor.getInt(1));
                topic.setShow_type(cursor.getInt(2));
                topic.getFile().setVoice_url(cursor.getString(3));
                topic.getFile().setImage_url(cursor.getString(4));
                topic.getFile().setCover_url(cursor.getString(5));
                topic.getFile().setVideo_url(cursor.getString(6));
                topic.setContent(cursor.getString(7));
                topic.setPay_type(cursor.getInt(8));
                topic.setChat_time(cursor.getDouble(9));
                topic.setAmount(cursor.getDouble(10));
                topic.setLanguage_id(cursor.getString(11));
                topic.setIs_recommend(cursor.getInt(12));
                topic.setCreated_at(cursor.getString(13));
                topic.setIs_mine(cursor.getInt(14));
                topic.setTime_diff(cursor.getLong(15));
                topic.setIs_like(cursor.getInt(16));
                topic.setRelay_num(cursor.getInt(17));
                topic.setIs_relay(cursor.getInt(18));
                topic.setLike_num(cursor.getInt(19));
                topic.setDistance(cursor.getDouble(20));
                topic.setData_type(cursor.getInt(21));
                topic.setOrder_num(cursor.getInt(22));
                topic.setReset_type(cursor.getInt(23));
                topic.setRelate_users(cursor.getString(24));
                topic.getFile().setFile_size(cursor.getLong(25));
                topic.getFile().setFile_length(cursor.getLong(26));
                topic.getFile().setFile_width(cursor.getInt(27));
                topic.getFile().setFile_height(cursor.getInt(28));
                topic.setCurrency(cursor.getString(29));

                topic.setProfile(findUser(topic.getUser_id() + ""));
                cursor.moveToNext();
            }

        } catch (Exception ignore) {
        } finally {
            cursor.close();
        }

        return topic;
    }

    /**
     * Synchronous existence check on the topic id; it gates the topic writes in the order-chat
     * save methods.
     */
    private boolean hasTopic(String topic_id) {
        boolean result = false;
        Cursor cursor = database.query("topic", null, "id=?", new String[]{topic_id},
                null, null, null);
        result = cursor.moveToFirst();
        cursor.close();

        return result;
    }

    /**
     * Posts the user's tag categories ordered by id; index 0 goes to setTagid and index 1 to
     * setId, the id that updateTagCategory and hasTagCategory use.
     */
    public void getTagCategories(final String user_id, final DatabaseCallBack<List<TagCategory>> callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    final List<TagCategory> tagCategories = new ArrayList<>();
                    cursor = database.query("tag_category", null, "user_id=?", new String[]{user_id}, null, null, "id");
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        TagCategory tagCategory = new TagCategory();
                        tagCategory.setTagid(cursor.getInt(0));
                        tagCategory.setId(cursor.getInt(1));
                        tagCategory.setTag_sort(cursor.getString(2));
                        tagCategory.setTag_num(cursor.getInt(3));
                        tagCategory.setGot_tag_num(cursor.getInt(4));
                        tagCategory.setUserid(cursor.getString(5));
                        tagCategories.add(tagCategory);
                        cursor.moveToNext();
                    }

                    if (callBack != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(tagCategories);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });

    }


    /**
     * Queues a plain insert; a rejected row makes insert return -1 and is dropped without notice.
     */
    public void insertTagCategory(final TagCategory tagCategory) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("id", tagCategory.getId());
                values.put("tag_sort", tagCategory.getTag_sort());
                values.put("tag_num", tagCategory.getTag_num());
                values.put("got_tag_num", tagCategory.getGot_tag_num());
                values.put("user_id", tagCategory.getUserid());
                database.insert("tag_category", null, values);
            }
        });
    }


    /**
     * Queues an update of the row keyed by category id and user id; no row is created when none
     * matches.
     */
    public void updateTagCategory(final TagCategory tagCategory) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("id", tagCategory.getId());
                values.put("tag_sort", tagCategory.getTag_sort());
                values.put("tag_num", tagCategory.getTag_num());
                values.put("got_tag_num", tagCategory.getGot_tag_num());
                values.put("user_id", tagCategory.getUserid());
                database.update("tag_category", values, "id=? and user_id=?",
                        new String[]{tagCategory.getId() + "", tagCategory.getUserid()});
            }
        });
    }

    /**
     * Synchronous: removes every bridge row of the channel and leaves the topic rows themselves in
     * place.
     */
    public void deleteChannelTopics(int channelId) {
        database.delete("channel_topic_bridge", "topic_channel_id=?",
                new String[]{channelId + ""});
    }


    /**
     * Queues one upsert per topic id linking it to the channel. Existing links are not cleared
     * first, so an exact list needs deleteChannelTopics beforehand.
     */
    public void saveChannelTopicBridge(final int channelId, final List<Integer> channelTopicBridges) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (int topicId : channelTopicBridges) {
                    ContentValues values = new ContentValues();
                    values.put("topic_channel_id", channelId);
                    values.put("id", topicId);
                    Long rs = database.insertWithOnConflict("channel_topic_bridge", "topic_channel_id",
                            values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
        });

    }

    /**
     * Joins the channel's bridge rows with the topic table and posts the topics, highest topic id
     * first, each with its author and labels. Bridge rows whose topic is not cached drop out of
     * the inner join.
     */
    public void getChannelTopics(final DatabaseCallBack<List<Topic>> callBack, final int channelId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    final List<Topic> topics = new ArrayList<>();
                    String sql = "select * from channel_topic_bridge join topic on channel_topic_bridge.id = topic.id where channel_topic_bridge.topic_channel_id=? order by topic.id DESC";
                    cursor = database.rawQuery(sql, new String[]{channelId + ""});
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        Topic topic = new Topic();
                        topic.setFile(new TopicFile());
                        // select * puts the two bridge columns first, so each topic column sits
                        // two places after its index in getTopic: id at 2 instead of 0, and
                        // currency at 31 instead of 29.
                        topic.setId(cursor.getInt(2));
                        topic.setUser_id(cursor.getInt(3));
                        topic.setShow_type(cursor.getInt(4));
                        topic.getFile().setVoice_url(cursor.getString(5));
                        topic.getFile().setImage_url(cursor.getString(6));
                        topic.getFile().setCover_url(cursor.getString(7));
                        topic.getFile().setVideo_url(cursor.getString(8));
                        topic.setContent(cursor.getString(9));
                        topic.setPay_type(cursor.getInt(10));
                        topic.setChat_time(cursor.getDouble(11));
                        topic.setAmount(cursor.getDouble(12));
                        topic.setLanguage_id(cursor.getString(13));
                        topic.setIs_recommend(cursor.getInt(14));
                        topic.setCreated_at(cursor.getString(15));
                        topic.setIs_mine(cursor.getInt(16));
                        topic.setTime_diff(cursor.getLong(17));
                        topic.setIs_like(cursor.getInt(18));
                        topic.setRelay_num(cursor.getInt(19));
                        topic.setIs_relay(cursor.getInt(20));
                        topic.setLike_num(cursor.getInt(21));
                        topic.setDistance(cursor.getDouble(22));
                        topic.setData_type(cursor.getInt(23));
                        topic.setOrder_num(cursor.getInt(24));
                        topic.setReset_type(cursor.getInt(25));
                        topic.setRelate_users(cursor.getString(26));
                        topic.getFile().setFile_size(cursor.getLong(27));
                        topic.getFile().setFile_length(cursor.getLong(28));
                        topic.getFile().setFile_width(cursor.getInt(29));
                        topic.getFile().setFile_height(cursor.getInt(30));
                        topic.setCurrency(cursor.getString(31));
                        topic.setProfile(findUser(topic.getUser_id() + ""));
                        topic.setTopic_poly(getTopicLabels(topic.getId()));
                        topics.add(topic);
                        cursor.moveToNext();
                    }

                    if (callBack != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(topics);
                            }
                        });
                    }

                } catch (Exception ignore) {
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });
    }

    /**
     * Posts whether any tag_category row has this id, for any user; the callback check happens on
     * the main thread, after the post.
     */
    public void hasTagCategory(final String tagCategoryId, final DatabaseCallBack<Boolean> callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                boolean result = false;
                cursor = database.query("tag_category", null, "id=?", new String[]{tagCategoryId}, null, null, null);
                result = cursor.moveToFirst();
                cursor.close();
                final boolean finalResult = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) {
                            callBack.onSuccess(finalResult);
                        }
                    }
                });
            }
        });
    }

    /**
     * Queues an upsert of a row holding only the service id.
     */
    public void insertCustomerService(final CustomerService customerService) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("id", customerService.getId());
                database.insertWithOnConflict("customer_service", "id", values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        });
    }

    /**
     * Queued on the pool rather than run on the caller's thread, so a hasCustomerService submitted
     * right after it may run before or after the clear.
     */
    public void clearCustomerServices() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                database.delete("customer_service", null, new String[]{});
            }
        });
    }

    /**
     * Posts whether the id is cached; this method takes a DataCallBack rather than a
     * DatabaseCallBack.
     */
    public void hasCustomerService(final String id, final DataCallBack<Boolean> callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                cursor = database.query("customer_service", null, "id=?", new String[]{id},
                        null, null, null);
                boolean state = cursor.moveToFirst();
                cursor.close();
                if (callBack != null) {
                    final boolean finalState = state;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(finalState);
                        }
                    });
                }

            }
        });
    }

    /**
     * Posts the selectable channels in ascending rise order, mapped by position. On an exception,
     * onError is called directly on the pool thread rather than posted.
     */
    public void getTopicSelectChannels(final DatabaseCallBack<List<TopicChannel>> callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<TopicChannel> topicChannels = new ArrayList<>();
                Cursor cursor = database.query("topic_select_channel", null, null,
                        new String[]{}, null, null, "rise");
                try {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        TopicChannel topicChannel = new TopicChannel();
                        topicChannel.setId(cursor.getInt(0));
                        topicChannel.setIcon_url(cursor.getString(1));
                        topicChannel.setTitle(cursor.getString(2));
                        topicChannel.setRise(cursor.getInt(3));
                        topicChannel.setDescription(cursor.getString(4));
                        topicChannel.setBg_url(cursor.getString(5));
                        topicChannels.add(topicChannel);
                        cursor.moveToNext();
                    }

                    if (callBack != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(topicChannels);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callBack != null) {
                        callBack.onError(e.getMessage());
                    }
                } finally {
                    cursor.close();
                }
            }
        });

    }

    /**
     * Deletes every selectable channel on the caller's thread.
     */
    public void clearTopicSelectChannels() {
        database.delete("topic_select_channel", null, new String[]{});
    }

    /**
     * Queues one upsert per channel, without clearing first and without a catch, so an exception
     * ends the task after the channels already written.
     */
    public void saveTopicSelectChannels(final List<TopicChannel> topicChannels) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (TopicChannel topicChannel : topicChannels) {
                    ContentValues values = new ContentValues();
                    values.put("id", topicChannel.getId());
                    values.put("icon_url", topicChannel.getIcon_url());
                    values.put("title", topicChannel.getTitle());
                    values.put("rise", topicChannel.getRise());
                    values.put("description", topicChannel.getDescription());
                    values.put("bg_url", topicChannel.getBg_url());

                    Long rs = database.insertWithOnConflict("topic_select_channel", "id",
                            values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
        });

    }

    /**
     * Same mapping and ordering as getTopicSelectChannels but over topic_channel; errors are
     * logged through Timber and reported by a direct onError on the pool thread.
     */
    public void getTopicChannels(final DatabaseCallBack<List<TopicChannel>> callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    final List<TopicChannel> topicChannels = new ArrayList<>();
                    cursor = database.query("topic_channel", null, null, new String[]{}, null, null, "rise");
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        TopicChannel topicChannel = new TopicChannel();
                        topicChannel.setId(cursor.getInt(0));
                        topicChannel.setIcon_url(cursor.getString(1));
                        topicChannel.setTitle(cursor.getString(2));
                        topicChannel.setRise(cursor.getInt(3));
                        topicChannel.setDescription(cursor.getString(4));
                        topicChannel.setBg_url(cursor.getString(5));
                        topicChannels.add(topicChannel);
                        cursor.moveToNext();
                    }

                    if (callBack != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(topicChannels);
                            }
                        });
                    }
                } catch (Exception e) {
                    Timber.e(e, "getAllTopicChannel");
                    e.printStackTrace();
                    if (callBack != null) {
                        callBack.onError(e.getMessage());
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });
    }

    /**
     * Deletes every channel row on the caller's thread.
     */
    public void clearTopicChannels() {
        database.delete("topic_channel", null, new String[]{});
    }

    /**
     * Queues one upsert per channel; the try around the loop logs an exception and skips every
     * channel after it.
     */
    public void saveTopicChannels(final List<TopicChannel> topicChannels) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    for (TopicChannel topicChannel : topicChannels) {
                        ContentValues values = new ContentValues();
                        values.put("id", topicChannel.getId());
                        values.put("icon_url", topicChannel.getIcon_url());
                        values.put("title", topicChannel.getTitle());
                        values.put("rise", topicChannel.getRise());
                        values.put("description", topicChannel.getDescription());
                        values.put("bg_url", topicChannel.getBg_url());

                        Long rs = database.insertWithOnConflict("topic_channel", "id",
                                values, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                } catch (Exception e) {
                    Timber.e(e, "saveTopicChannel");
                }
            }
        });
    }

    /**
     * Posts the current user's upload rows whose upLoadState is 2 or 5, highest key first. The
     * list stays null when no rows match, so callers receive null rather than an empty list.
     * Without a current user nothing is queried and no callback fires.
     */
    public void getUploadModels(final DatabaseCallBack<ArrayList<UploadModel>> callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                if (SelsaNixApp.instance.getCurrentUser() != null) {
                    ArrayList<UploadModel> uploadModels = null;
                    try {
                        cursor = database.query("upload_file", null,
                                "(upLoadState = ? or upLoadState = ?) and user_id = ? ",
                                new String[]{"2", "5", SelsaNixApp.instance.getCurrentUser().getUser_id()}, null, null, "key DESC");
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            if (uploadModels == null) {
                                uploadModels = new ArrayList<>();
                            }
                            uploadModels.add(cursorToUploadModel(cursor));
                            cursor.moveToNext();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    if (callBack != null) {
                        final ArrayList<UploadModel> finalUploadModels = uploadModels;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(finalUploadModels);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Synchronous: sets upLoadState on the current user's row for the key; no row is created when
     * none matches, and a SQLException is only printed.
     */
    public void updateUploadState(String key, int state) {
        try {
            ContentValues values = new ContentValues();
            values.put("upLoadState", state);
            long i = database.update("upload_file", values, "user_id = ? and key = ?", new String[]{SelsaNixApp.instance.getCurrentUser().getUser_id(), key});
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the upload_file columns strictly in sequence, with i running from 0 to 25, so the
     * table's column order has to match this list exactly; a column added in the middle would
     * shift every later read. The share and label columns hold comma-joined text written by
     * uploadModelToValues and are split back into lists.
     */
    private UploadModel cursorToUploadModel(Cursor cursor) {
        UploadModel model = new UploadModel();
        int i = 0;
        model.setKey(cursor.getString(i++));
        model.setLanguage_id(cursor.getString(i++));
        model.setUserId(cursor.getString(i++));
        model.setShow_type(cursor.getInt(i++));

        model.setImage_url(cursor.getString(i++));
        model.setVoice_url(cursor.getString(i++));
        model.setCover_url(cursor.getString(i++));
        model.setVideo_url(cursor.getString(i++));

        model.setContent(cursor.getString(i++));
        model.setPay_type(cursor.getInt(i++));
        model.setChat_time((float) cursor.getDouble(i++));
        model.setUnitPrice(cursor.getDouble(i++));

        model.setRealImagePath(cursor.getString(i++));
        model.setRealVoicePath(cursor.getString(i++));
        model.setRealVideoPath(cursor.getString(i++));
        model.setRealCoverPath(cursor.getString(i++));

        model.setUpLoadCount(cursor.getInt(i++));
        model.setDuration(cursor.getLong(i++));
        model.setFileSize(cursor.getLong(i++));
        model.setUpLoadState(cursor.getInt(i++));
        // Read at this point to keep i in step, but only parsed into labels after all columns have
        // been read.
        String labels = cursor.getString(i++);
        model.setChannel_id(cursor.getString(i++));
        model.setFile_width(cursor.getInt(i++));
        model.setFile_height(cursor.getInt(i++));
        String shares = cursor.getString(i++);
        model.setIsMount(cursor.getInt(i++));

        if (shares != null) {
            // Splitting the stored "a, b" on commas and trimming gives ["a","b"], undoing the ", "
            // separators that List.toString wrote.
            String[] shareStrs = shares.split(",");
            List<String> shareList = new ArrayList<>();
            for (String shareStr : shareStrs) {
                shareList.add(shareStr.trim());
            }

            model.setShareList(shareList);
        }

        // A null or empty label column leaves topicLabels unset; only the titles come back,
        // without label ids or topic ids.
        if (!TextUtils.isEmpty(labels)) {
            String[] labelStrs = labels.split(",");
            ArrayList<TopicLabel> labelList = new ArrayList<>();
            for (String labelStr : labelStrs) {
                TopicLabel topicLabel = new TopicLabel();
                TopicLabelMulti topicLabelMulti = new TopicLabelMulti();
                topicLabelMulti.setTopic_poly_title(labelStr);
                topicLabel.setTopic_poly_multi(topicLabelMulti);
                labelList.add(topicLabel);
            }

            model.setTopicLabels(labelList);
        }

        return model;
    }

    /**
     * Queues insertUploadModel on the pool; a null model queues nothing.
     */
    public void saveUploadModel(final UploadModel uploadModel) {
        if (uploadModel != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    insertUploadModel(uploadModel);
                }
            });
        }
    }

    /**
     * Synchronous upsert of a whole upload row, where a constraint clash replaces the clashing
     * row; a SQLException is only printed.
     */
    public void insertUploadModel(UploadModel uploadModel) {
        if (uploadModel != null) {
            try {
                ContentValues values = uploadModelToValues(uploadModel);
                long i = database.insertWithOnConflict("upload_file", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Flattens an UploadModel into upload_file columns by name, joining label titles and share
     * entries into comma-separated text that cursorToUploadModel splits again. Titles and share
     * entries therefore must not contain commas if they are to come back unchanged.
     */
    private ContentValues uploadModelToValues(UploadModel uploadModel) {
        ContentValues values = new ContentValues();
        values.put("chat_time", uploadModel.getChat_time());
        values.put("key", uploadModel.getKey());
        values.put("content", uploadModel.getContent());
        values.put("duration", uploadModel.getDuration());
        values.put("fileSize", uploadModel.getFileSize());
        values.put("image_url", uploadModel.getImage_url());
        values.put("language_id", uploadModel.getLanguage_id());
        values.put("pay_type", uploadModel.getPay_type());
        values.put("realCoverPath", uploadModel.getRealCoverPath());
        values.put("realImagePath", uploadModel.getRealImagePath());
        values.put("realVideoPath", uploadModel.getRealVideoPath());
        values.put("realVoicePath", uploadModel.getRealVoicePath());
        values.put("show_type", uploadModel.getShow_type());
        values.put("voice_url", uploadModel.getVoice_url());
        values.put("channel_id", uploadModel.getChannel_id());
        if (uploadModel.getTopicLabels() != null) {
            String labels = "";
            for (TopicLabel label : uploadModel.getTopicLabels()) {
                // For titles ["x","y"] the loop builds "x,y," and the substring below trims the
                // final comma, leaving "x,y".
                labels += label.getTopic_poly_multi().getTopic_poly_title() + ",";
            }

            if (labels.length() > 0) {
                labels = labels.substring(0, labels.length() - 1);
            }
            // An empty label list stores an empty string, which cursorToUploadModel treats as
            // having no labels.
            values.put("topicLabels", labels);
        }

        values.put("cover_url", uploadModel.getCover_url());
        values.put("upLoadState", uploadModel.getUpLoadState());
        values.put("unit_price", uploadModel.getUnitPrice());
        values.put("video_url", uploadModel.getVideo_url());
        values.put("upLoadCount", uploadModel.getUpLoadCount());
        values.put("user_id", uploadModel.getUserId());
        values.put("file_width", uploadModel.getFile_width());
        values.put("file_height", uploadModel.getFile_height());
        values.put("is_mount", uploadModel.getIsMount());
        if (uploadModel.getShareList() != null && uploadModel.getShareList().size() > 0) {
            // List.toString() wraps the items in brackets, which are stripped here
            String shares = uploadModel.getShareList().toString();
            // For ["a","b"], toString gives "[a, b]" and this substring leaves "a, b".
            shares = shares.substring(1, shares.length() - 1);
            values.put("share", shares);
        }
        return values;
    }

    /**
     * Synchronous delete of one upload row; a null user id or key does nothing.
     */
    public void deleteUpload(String userId, String key) {
        if (userId != null
                && key != null) {
            try {
                database.delete("upload_file", "user_id=? and key=?", new String[]{userId, key});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // The older callers' names of the methods above.

    public void saveHideTopic(HideTopic hideTopic) { insertHideTopic(hideTopic); }

    /**
     * Asynchronous like hasUser: the answer arrives on the main thread, not as a return value.
     */
    public void isUserExists(String userId, DatabaseCallBack<Boolean> callBack) { hasUser(userId, callBack); }

    public void insertUser(User user) { saveUser(user); }

    public void insert(User user) { saveUser(user); }

    public void update(User user) { updateUser(user); }

    /**
     * Synchronous overload: unlike getUser with a callback, the returned user has languages but no
     * badges or tags.
     */
    public User getUser(String userId) { return findUser(userId); }

    /**
     * Builds the whole user, languages included, only to test it for null.
     */
    public boolean contains(String userId) { return findUser(userId) != null; }

    public List<LanguageInfo> getUserLanguages(String userId) { return getLanguages(userId); }

    public OrderTraining getTrainingOrder(String orderSn) { return getOrderTraining(orderSn); }

    /**
     * Same lookup as getTrainingOrder: by order number, most recently updated row first.
     */
    public OrderTraining findOrder(String orderSn) { return getOrderTraining(orderSn); }

    /**
     * The photos of a user's album, in the order they were added.
     */
    public void getUserAlbums(final String userId, final DatabaseCallBack<List<UserAlbum>> callBack) {
        // moveToNext from the cursor's starting position visits every row, the first included, and
        // the list is posted even when it is empty.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<UserAlbum> albums = new ArrayList<>();
                Cursor cursor = database.query("album", null, "user_id=?", new String[]{userId}, null, null, "id");
                while (cursor.moveToNext()) {
                    UserAlbum album = new UserAlbum();
                    album.setId(cursor.getInt(0));
                    album.setUser_id(cursor.getString(1));
                    album.setPhoto_original(cursor.getString(2));
                    albums.add(album);
                }
                cursor.close();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess(albums);
                    }
                });
            }
        });
    }

    /**
     * Queues an upsert of one photo; a row that clashes on a constraint, such as its id, is
     * replaced.
     */
    public void saveUserAlbum(final UserAlbum album) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("id", album.getId());
                values.put("user_id", album.getUser_id());
                values.put("photo_original", album.getPhoto_original());
                database.insertWithOnConflict("album", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        });
    }

    /**
     * Queues the delete of one photo by id.
     */
    public void deleteUserAlbum(final int id) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                database.delete("album", "id=?", new String[]{String.valueOf(id)});
            }
        });
    }

    /**
     * The profile of a user as a server answer: {"code":0,"data":user}, from the cache, else from
     * the server; failure when neither has it.
     */
    public void loadUserData(final String userId, final Callback<String> callback) {
        // The cache lookup runs on the pool and the branch below runs on the main thread, so
        // ProfileManager.loadUser is started from the main thread. findUser fills in only
        // languages, so the JSON of a cached user carries no badges or tags read from the
        // database.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final User user = findUser(userId);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (user == null) {
                            // Not stored yet: the server's copy (ProfileManager stores it).
                            ProfileManager.getInstance().loadUser(userId, new DataCallBack<User>() {
                                @Override
                                public void onSuccess(User loaded) {
                                    // A user that Gson serializes as {...} produces
                                    // {"code":0,"data":{...}}, the same envelope as the cached
                                    // branch below.
                                    callback.success("{\"code\":0,\"data\":" + new Gson().toJson(loaded) + "}");
                                }

                                @Override
                                public void onError(String message) {
                                    callback.failure(message);
                                }
                            });
                        } else {
                            callback.success("{\"code\":0,\"data\":" + new Gson().toJson(user) + "}");
                        }
                    }
                });
            }
        });
    }

    /**
     * Whether otherId is among the friends stored for myId. Runs on the caller's thread.
     */
    public boolean isFriend(String myId, String otherId) {
        // The pair is directional: only a row with user_id myId and friend_id otherId counts, not
        // the reverse.
        Cursor cursor = database.query("friend", null, "user_id=? and friend_id=?", new String[]{myId, otherId}, null, null, null);
        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }

    /**
     * The stored languages of a user, newest first. Runs on the caller's thread, as do the
     * language and order-training methods below.
     */
    public List<LanguageInfo> getLanguages(String userId) {
        return queryLanguages(userId);
    }

    /**
     * A linear scan over queryLanguages, newest first, so with duplicates the newest row wins;
     * TextUtils.equals treats two nulls as equal, so a null languageId matches a row whose
     * language id is null.
     */
    public LanguageInfo getLanguage(String userId, String languageId) {
        for (LanguageInfo languageInfo : queryLanguages(userId)) {
            if (TextUtils.equals(languageId, languageInfo.getLanguage_id())) {
                return languageInfo;
            }
        }
        return null;
    }

    /**
     * Updates the user's row of the language, or adds one.
     */
    public void saveLanguage(LanguageInfo languageInfo) {
        // Only the five mutable columns are updated; en_name and full_name are written only when
        // no row matched and insertLanguage adds a new one.
        ContentValues values = new ContentValues();
        values.put("type", languageInfo.getType());
        values.put("level", languageInfo.getLevel());
        values.put("unit_price", languageInfo.getUnit_price());
        values.put("teach_status", languageInfo.getTeach_status());
        values.put("learn_status", languageInfo.getLearn_status());
        // update returns the number of rows changed; 0 means the user has no row for this language
        // yet.
        if (database.update("langs", values, "user_id=? and language_id=?", new String[]{languageInfo.getUser_id(), languageInfo.getLanguage_id()}) == 0) {
            insertLanguage(languageInfo);
        }
    }

    /**
     * Synchronous: serializes the order with Gson and writes each top-level JSON field as text
     * into the column of the same name, replacing a clashing row. By default Gson leaves null
     * fields out, so those columns take their defaults on insert or replacement. A nested object
     * field makes getAsString throw, and a field without a matching column fails the insert.
     */
    public void saveOrderTraining(OrderTraining order) {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, JsonElement> field : new Gson().toJsonTree(order).getAsJsonObject().entrySet()) {
            // Numbers become text here, so 3 is stored as "3"; queryOrderTraining reads every
            // column back as a string, and Gson parses numeric fields from that text.
            values.put(field.getKey(), field.getValue().getAsString());
        }
        database.insertWithOnConflict("order_training", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public OrderTraining getOrderTraining(String orderSn) {
        return queryOrderTraining("order_sn=?", orderSn);
    }

    /**
     * The unfinished practice order between the two users, whoever teaches.
     */
    public OrderTraining findTraining(String peerId, String myId) {
        // Arguments bind from left to right: finish_status "0", then student peer with teacher me,
        // or student me with teacher peer; for peer A and me B this matches the pairs (A,B) and
        // (B,A).
        return queryOrderTraining("finish_status=? and ((student_user_id=? and teacher_user_id=?) or (student_user_id=? and teacher_user_id=?))",
                "0", peerId, myId, myId, peerId);
    }

    /**
     * Whether the student has an unfinished practice order with the teacher.
     */
    public boolean isTradingWith(String studentId, String teacherId) {
        // Unlike findTraining, only the given direction counts: student studentId with teacher
        // teacherId.
        return queryOrderTraining("finish_status=? and student_user_id=? and teacher_user_id=?", "0", studentId, teacherId) != null;
    }

    /**
     * Runs the selection and converts only the first row: each column becomes a string property
     * named after the column, and Gson maps the object onto OrderTraining by field name. Returns
     * null when nothing matches; the finally closes the cursor on both paths.
     */
    private OrderTraining queryOrderTraining(String selection, String... args) {
        // updated_at is stored as text by saveOrderTraining, so this descending sort compares text
        // and relies on the stored values sorting correctly as strings.
        Cursor cursor = database.query("order_training", null, selection, args, null, null, "updated_at DESC");
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            JsonObject row = new JsonObject();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // getString gives null for a NULL column, which addProperty records as JSON null
                // and Gson then reads as a null value for that field.
                row.addProperty(cursor.getColumnName(i), cursor.getString(i));
            }
            return new Gson().fromJson(row, OrderTraining.class);
        } finally {
            cursor.close();
        }
    }
}

