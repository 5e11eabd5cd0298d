package cc.selsanix.messaging;

import android.support.design.widget.TabLayout;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import cc.selsanix.activity.MainActivity;
import cc.selsanix.component.MyTabHost;
import host.AppTest;

/** Helpers of the messaging tests: another user's (or the server's) IM messages go through the backend's relay. */
abstract class MessagingTest extends AppTest {
    static String id(JsonObject token) {
        return token.get("user_id").getAsString();
    }

    /** The app user signed in and on the main screen; returns the user id. */
    String start(String name) throws Exception {
        return id(startAs(name));
    }

    /** The same; returns the token JSON. The first start's guide pictures are closed with a tap, as a user does. */
    JsonObject startAs(String name) throws Exception {
        return startAs(newPhone(), name);
    }

    JsonObject startAs(String phone, String name) throws Exception {
        JsonObject token = signedIn(phone, name);
        waitUntil("main screen", 10000, () -> device.front() instanceof MainActivity);
        run("wait 300");
        until("the main screen settled", () -> {
            boolean none = true;
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                if (!d.isShowing()) continue;
                none = false;
                View content = ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
                if (content instanceof android.widget.ImageView) content.performClick(); // a guide picture: a tap closes it
            }
            return none;
        });
        return token;
    }

    /** Sends one IM message element (JSON, as the TIM stand-in writes it) from one user to another user or a group. */
    static void send(String from, String to, boolean group, String elem) throws Exception {
        api("POST", "relay/send", null, "channel", "im", "from", from, "to", to, "payload", "{\"elems\":[" + elem
                + "],\"time\":" + System.currentTimeMillis() / 1000 + ",\"conv\":\"" + (group ? "Group" : "C2C") + "\",\"peer\":\"" + to + "\"}");
    }

    static String text(String text) {
        return "{\"type\":\"Text\",\"text\":\"" + text + "\"}";
    }

    /** A custom element of the app's message types: {"message_type", "version", "message_content"}. */
    static String custom(String type, int version, String content, String desc) throws Exception {
        String data = "{\"message_type\":\"" + type + "\",\"version\":" + version + ",\"message_content\":" + content + "}";
        return "{\"type\":\"Custom\",\"data\":\"" + Base64.encodeToString(data.getBytes("UTF-8"), Base64.NO_WRAP) + "\",\"desc\":\"" + desc + "\"}";
    }

    /** Runs the app until the user's IM client holds n messages in all (those sent to him have come), and shows them. */
    void arrived(int n) throws Exception {
        waitUntil(n + " messages", 20000, () -> {
            int count = 0;
            for (com.tencent.TIMConversation c : cc.selsanix.utils.MessageManager.getInstance().getConversationList()) {
                count += c.getLastMsgs(Integer.MAX_VALUE).size();
            }
            return count >= n;
        });
        run("wait 300");
    }

    /** Runs the app until the condition holds (a server's answer, a screen). */
    void until(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        waitUntil(what, 20000, condition);
    }

    /** Back, once no dialog shows (a request's spinner takes the back key while it is up). */
    void back() throws Exception {
        until("no dialog", () -> {
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) if (d.isShowing()) return false;
            return true;
        });
        run("back", "wait 300");
    }

    /** Runs the app until the front screen shows the text. */
    void showing(String text) throws Exception {
        until(text, () -> screenText().contains(text));
    }

    /** The payloads of the IM items the relay holds for a user, one text. */
    static String payloads(String user) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (com.google.gson.JsonElement i : received(user)) sb.append(i.getAsJsonObject().get("payload").getAsString()).append('\n');
        return sb.toString();
    }

    /** The IM items the relay holds for a user. */
    static JsonArray received(String user) throws Exception {
        return api("GET", "relay/poll", null, "channel", "im", "user", user, "after", "0").getAsJsonObject("data").getAsJsonArray("items");
    }

    /** The body of a GET of the backend (for the raw answers of the older API). */
    static String get(String path, String token) throws Exception {
        java.net.URLConnection c = new java.net.URL(cc.selsanix.common.HttpConstants.BASE_URL + path + "?access_token=" + token).openConnection();
        try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /** The main screen's Messages tab, then its conversations (its likes are shown first). */
    void messagesTab() throws Exception {
        ((TabLayout) find(device.front().getWindow().getDecorView(), TabLayout.class)).getTabAt(2).select();
        run("wait 300");
        ((View) ((MyTabHost) device.view("tab_host")).getItemView(0).textView.getParent()).performClick();
        run("wait 300");
    }

    /** The text of the view with id inside v. */
    static String text(View v, String id) {
        return ((TextView) v.findViewById(v.getResources().getIdentifier(id, "id", v.getContext().getPackageName()))).getText().toString();
    }

    static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    /** All the text the front screen shows. */
    String screenText() throws Exception {
        return run("screen");
    }

    /** The shown view with that id name on the front screen (of several, the first shown). */
    View shownView(String idName) {
        View v = shown(device.front().getWindow().getDecorView(), device.front().getResources().getIdentifier(idName, "id", device.front().getPackageName()));
        if (v == null) throw new AssertionError("no shown view " + idName);
        return v;
    }

    boolean anyShown(String idName) {
        return shown(device.front().getWindow().getDecorView(), device.front().getResources().getIdentifier(idName, "id", device.front().getPackageName())) != null;
    }

    private static View shown(View v, int id) {
        if (!v.isShown()) return null;
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = shown(((ViewGroup) v).getChildAt(i), id);
                if (f != null) return f;
            }
        }
        return null;
    }

    static View find(View v, Class<?> c) {
        if (c.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), c);
                if (f != null) return f;
            }
        }
        return null;
    }
}
