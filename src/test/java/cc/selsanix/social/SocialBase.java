package cc.selsanix.social;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowDialog;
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

    /** Runs the lines with the front activity as the task's top one (the app's dialogs ask) and the newest showing dialog in front. */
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
        Dialog latest = ShadowDialog.getLatestDialog();
        if (latest != null && !latest.isShowing()) {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing()) ShadowDialog.setLatestDialog(shadowOf(d));
            }
        }
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(device.front(), device.front().getClass());
        shadowOf((ActivityManager) device.front().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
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
        waitUntil(id + " showing " + text, 10000, () -> shows(device.view(id), text));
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

    /** The front screen (a picker) answers RESULT_OK with the data and closes, as the user's choice does. */
    void answer(Intent data) throws Exception {
        device.front().setResult(Activity.RESULT_OK, data);
        device.front().finish();
        run("wait 300");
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
