package cc.selsanix.social;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;

import cc.selsanix.activity.ConversationActivity;
import cc.selsanix.activity.MainActivity;
import cc.selsanix.activity.UserInfoActivity;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.component.recyclervew.RefreshRecyclerView;
import host.AppTest;

import static org.robolectric.Shadows.shadowOf;

/** The users area's steps: a signed-in start, the main tabs, rows found by their text, pictures handed back. */
abstract class SocialBase extends AppTest {
    String me;
    String token;

    /** Signs in a new user of the name and waits for the main screen. */
    JsonObject start(String name) throws Exception {
        return start(newPhone(), name);
    }

    /** Signs in the user of the phone (new, or made before with account) and waits for the main screen. */
    JsonObject start(String phone, String name) throws Exception {
        JsonObject t = signedIn(phone, name);
        me = id(t);
        token = t.get("access_token").getAsString();
        waitUntil("the main screen", 15000, () -> device.front() instanceof MainActivity);
        return t;
    }

    static String id(JsonObject token) {
        return token.get("user_id").getAsString();
    }

    static String tok(JsonObject token) {
        return token.get("access_token").getAsString();
    }

    /** Chooses tab i of the main screen (1 following, 2 messages, 3 me). */
    void tab(int i) throws Exception {
        ((TabLayout) ReflectionHelpers.getField(device.front(), "tabLayout")).getTabAt(i).select();
        run("wait 500");
    }

    /** Runs the lines with the front activity as the task's top one (the app's dialogs ask). */
    @Override
    protected String run(String... lines) throws Exception {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            top();
            out.append(device.run(line));
        }
        top();
        return out.toString();
    }

    private void top() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(device.front(), device.front().getClass());
        shadowOf((ActivityManager) device.front().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** Runs the lines and waits for the toast the app shows in answer. */
    void toast(final String text, String... lines) throws Exception {
        final int before = ShadowToast.shownToastCount();
        run(lines);
        waitUntil("the toast " + text, 10000, () -> ShadowToast.shownToastCount() > before && text.equals(device.latestToast()));
    }

    String text(String id) {
        return ((TextView) device.view(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    <T extends Activity> T front(final Class<T> type) throws Exception {
        waitUntil(type.getSimpleName(), 10000, () -> type.isInstance(device.front()));
        return (T) device.front();
    }

    /** Waits until the view (a list, a layout) shows the text. */
    void await(final String id, final String text) throws Exception {
        waitUntil(id + " showing " + text, 10000, () -> {
            try {
                return shows(device.view(id), text);
            } catch (IllegalArgumentException notYet) {
                return false;
            }
        });
    }

    /** Waits until a view of the id shows (a dialog that opens after a request). */
    void appears(final String id) throws Exception {
        waitUntil(id, 10000, () -> {
            try {
                return device.view(id).isShown();
            } catch (IllegalArgumentException notYet) {
                return false;
            }
        });
    }

    /** Clicks the row of the list that shows the text. */
    void row(String listId, String text) throws Exception {
        View list = rows(listId);
        ViewGroup g = (ViewGroup) list;
        for (int i = 0; i < g.getChildCount(); i++) {
            if (shows(g.getChildAt(i), text)) {
                if (list instanceof AdapterView) {
                    run("item " + listId + " " + ((AdapterView<?>) list).getPositionForView(g.getChildAt(i)));
                } else {
                    g.getChildAt(i).performClick();
                    run("wait 100");
                }
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The view inside the row of the list that shows the text. */
    View inRow(String listId, String text, String id) {
        ViewGroup g = rows(listId);
        for (int i = 0; i < g.getChildCount(); i++) {
            if (shows(g.getChildAt(i), text)) {
                return g.getChildAt(i).findViewById(g.getResources().getIdentifier(id, "id", g.getContext().getPackageName()));
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The list's row holder (the inner RecyclerView of a RefreshRecyclerView). */
    ViewGroup rows(String listId) {
        View v = device.view(listId);
        return v instanceof RefreshRecyclerView ? ((RefreshRecyclerView) v).real() : (ViewGroup) v;
    }

    static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** A small picture file, as a camera or a gallery leaves one. */
    static File picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream os = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return file;
    }

    /** A photo taken on the phone: added to its media store (where the app's pickers look) with a small picture. */
    static void photo(String name) throws Exception {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        v.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera/");
        v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
        Bitmap b = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (OutputStream os = media.openOutputStream(media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }

    /** Submits a form of one of the backend's web pages (as the page in WebActivity does); returns the HTTP status. */
    static int submit(String path, String... kv) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(URLEncoder.encode(kv[i], "UTF-8")).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(HttpConstants.BASE_URL + path).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(form.toString().getBytes("UTF-8"));
        }
        return c.getResponseCode();
    }

    /** From a chat with the user, a tap on their avatar opens their profile. */
    void openProfileFromChat(String peer, String name, String words) throws Exception {
        message(peer, me, "{\"type\":\"Text\",\"text\":\"" + words + "\"}");
        tab(2);
        await("conversation_list", words);
        row("conversation_list", words);
        front(ConversationActivity.class);
        await("message_list", words);
        inRow("message_list", words, "left_avatar").performClick();
        front(UserInfoActivity.class);
        await("mName", name);
    }

    /** The backend's answer to a GET as text (for the raw shapes of the older API). */
    static String fetch(String path, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(HttpConstants.BASE_URL + path + "?access_token=" + token).openConnection();
        try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }

    /** Sends one IM text from one user to another, as the other user's app does. */
    static void message(String from, String to, String elem) throws Exception {
        api("POST", "relay/send", null, "channel", "im", "from", from, "to", to, "payload", "{\"elems\":[" + elem
                + "],\"time\":" + System.currentTimeMillis() / 1000 + ",\"conv\":\"C2C\",\"peer\":\"" + to + "\"}");
    }
}
