/*
 * Tests the app's SQLite layer. LLSQLiteOpenHelper must upgrade hand-built version 9 and 10 files
 * to version 11 and keep their rows. DataHelper must round-trip a chat draft, a failed topic
 * upload and a group. DataHelper answers reads through DatabaseCallBack, so each test collects the
 * answer into a list and polls with waitUntil.
 */
package cc.selsanix.messaging;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cc.selsanix.activity.ConversationActivity;
import cc.selsanix.database.DataHelper;
import cc.selsanix.database.DatabaseCallBack;
import cc.selsanix.database.LLSQLiteOpenHelper;
import cc.selsanix.datacenter.model.Group;
import cc.selsanix.upload.UploadModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DatabaseTest extends MessagingTest {
    /** An earlier version's file: its rows stay and it gains the current tables and columns. */
    @Test
    public void olderSchemasAreUpgradedKeepingTheirRows() throws Exception {
        // Both files start from the same tables; version 10 differs only by users.constellation
        // and advertisement.sort, added below with ALTER.
        for (int version : new int[]{9, 10}) {
            final File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "v" + version + ".db");
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
            old.execSQL("CREATE TABLE users(_id INTEGER PRIMARY KEY,user_id TEXT,full_name TEXT,UNIQUE (user_id))");
            old.execSQL("CREATE TABLE langs(_id INTEGER PRIMARY KEY,user_id TEXT,language_id TEXT,type TEXT,level TEXT,en_name TEXT,full_name TEXT)");
            old.execSQL("CREATE TABLE conversation_attrs(conversation_type TEXT,peer TEXT,draft BLOB,is_block INTEGER,user_id TEXT NOT NULL,is_top INTEGER, PRIMARY KEY(conversation_type, user_id, peer))");
            old.execSQL("CREATE TABLE upload_file(key TEXT PRIMARY KEY,upLoadState INTEGER)");
            old.execSQL("CREATE TABLE advertisement(id INTEGER PRIMARY KEY)");
            if (version == 10) {
                old.execSQL("ALTER TABLE users ADD constellation INTEGER");
                old.execSQL("ALTER TABLE advertisement ADD sort TEXT");
            }
            // One row each in users, langs and conversation_attrs: user '7' with a draft "see you"
            // for peer '8'.
            old.execSQL("INSERT INTO users(user_id,full_name) VALUES('7','Ann')");
            old.execSQL("INSERT INTO langs(user_id,language_id) VALUES('7','22')");
            old.execSQL("INSERT INTO conversation_attrs VALUES('C2C','8','see you',0,'7',0)");
            // The version is stored in the file, and the open helper reads it to choose the
            // upgrade path; the file is closed so the helper opens it fresh.
            old.setVersion(version);
            old.close();
            // getDatabasePath is overridden so the helper opens this file, whatever name it asks
            // for.
            Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
                @Override
                public File getDatabasePath(String name) {
                    return file;
                }
            };
            SQLiteDatabase db = new LLSQLiteOpenHelper(context).getWritableDatabase();
            assertEquals(11, db.getVersion());
            assertEquals("Ann", one(db, "SELECT full_name FROM users WHERE user_id='7'"));
            assertEquals("see you", one(db, "SELECT draft FROM conversation_attrs WHERE peer='8'"));
            // Writing unit_price and teach_status fails if the upgrade did not add those columns
            // to langs.
            db.execSQL("UPDATE langs SET unit_price='5', teach_status=2 WHERE user_id='7'");
            assertEquals("2", one(db, "SELECT teach_status FROM langs WHERE language_id='22'"));
            // The inserts fail unless the upgrade created the friend and order_training tables.
            db.execSQL("INSERT INTO friend(user_id,friend_id) VALUES('7','8')");
            db.execSQL("INSERT INTO order_training(order_sn,student_user_id) VALUES('P1','7')");
            if (version == 9) {
                // Upgraded from version 9, users has a constellation column, and it is NULL for
                // the old row: the count is "0".
                assertEquals("0", one(db, "SELECT count(*) FROM users WHERE constellation IS NOT NULL"));
                // A version 9 upload_file gains upLoadCount and is_mount.
                db.execSQL("INSERT INTO upload_file(key,upLoadCount,upLoadState,is_mount) VALUES('k',1,2,0)");
            }
            db.close();
        }
    }

    /**
     * Returns the first column of the first row as text; SQLite gives numbers such as count(*) or
     * teach_status as their text, so "0" and "2" compare as strings.
     */
    private static String one(SQLiteDatabase db, String sql) {
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        String s = c.getString(0);
        c.close();
        return s;
    }

    /** A draft left in a chat comes back when the chat is opened again; sending clears it. */
    @Test
    public void draftOfAChatIsKeptUntilSent() throws Exception {
        String me = start("Ann");
        String bob = id(account(newPhone(), "Bob"));
        send(bob, me, false, text("are you there?"));
        arrived(1);
        messagesTab();
        // The typed text is left unsent with back; opening the chat again must show it in the
        // input.
        run("item conversation_list 0", "type input see you at 8", "back", "wait 500", "item conversation_list 0", "wait 500");
        assertTrue(device.front() instanceof ConversationActivity);
        until("the draft", () -> "see you at 8".equals(((android.widget.TextView) device.view("input")).getText().toString()));
        // Sending the draft clears it, so the chat opens again with an empty input.
        run("click send", "back", "wait 500", "item conversation_list 0", "wait 500");
        assertEquals("", ((android.widget.TextView) device.view("input")).getText().toString());
    }

    /** A failed topic upload is stored with its state, tries and shares, and read back as stored. */
    @Test
    public void uploadStateAndTriesAreReadBackFromTheirColumns() throws Exception {
        String me = start("Ann");
        UploadModel model = new UploadModel();
        model.setKey("k1");
        model.setUserId(me);
        model.setContent("my topic");
        model.setUpLoadState(2);
        model.setUpLoadCount(3);
        model.setShareList(Arrays.asList("1", "8"));
        // State 2, three tries and the share list ["1", "8"] are stored with the model.
        DataHelper.getInstance().insertUploadModel(model);
        final List<UploadModel> read = new ArrayList<>();
        DataHelper.getInstance().getUploadModels(new DatabaseCallBack<ArrayList<UploadModel>>() {
            @Override
            public void onSuccess(ArrayList<UploadModel> models) {
                read.addAll(models);
            }

            @Override
            public void onError(String msg) {
            }
        });
        // The read answers on the callback, so the test polls up to 3000 ms for the list to fill.
        waitUntil("upload read", 3000, () -> !read.isEmpty());
        assertEquals(2, read.get(0).getUpLoadState());
        assertEquals(3, read.get(0).getUpLoadCount());
        // The shares come back in their stored order.
        assertEquals(Arrays.asList("1", "8"), read.get(0).getShareList());
        assertEquals("my topic", read.get(0).getContent());
    }

    /** A group stored for the first time keeps its small icon, which its chat row shows. */
    @Test
    public void aStoredGroupKeepsItsSmallIcon() throws Exception {
        String me = start("Ann");
        Group group = new Group();
        group.setId(42);
        group.setGroup_name("Readers");
        group.setIcon_small("uploads/readers_small.png");
        group.setUser_id(me);
        // No callback for the insert; the 500 ms wait that follows lets it finish before the read
        // below.
        DataHelper.getInstance().insertGroup(group, null);
        run("wait 500");
        final List<Group> read = new ArrayList<>();
        DataHelper.getInstance().getGroup("42", new DatabaseCallBack<Group>() {
            @Override
            public void onSuccess(Group stored) {
                read.add(stored);
            }

            @Override
            public void onError(String msg) {
            }
        });
        waitUntil("group read", 3000, () -> !read.isEmpty());
        assertEquals("uploads/readers_small.png", read.get(0).getIcon_small());
    }
}
