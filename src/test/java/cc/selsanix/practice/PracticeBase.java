package cc.selsanix.practice;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import cc.selsanix.activity.MainActivity;
import cc.selsanix.app.CrashData;
import host.AppTest;

/** The other user's side: his signalling and IM clients, played through the backend's relay. */
abstract class PracticeBase extends AppTest {

    /** Each test is a new process: not signed in to calls. */
    @Before
    public void freshProcess() {
        CrashData.loggedIn = false;
    }

    /** Signed in as a new user whose profile has these user/perfect fields (languages), on the main screen. */
    JsonObject signedInWith(String name, String... profile) throws Exception {
        JsonObject token = signedIn(newPhone(), name, profile);
        waitUntil("main screen", 10000, () -> device.front() instanceof MainActivity);
        return token;
    }

    /** Native English speaker (level 5) who teaches it at an hourly price, learning Chinese. */
    static JsonObject teacher(String name, int price) throws Exception {
        JsonObject token = account(newPhone(), name, ENGLISH_NATIVE_LEARNS_CHINESE);
        api("POST", "v1/price/22", token(token), "unit_price", "" + price);
        return token;
    }

    static final String[] ENGLISH_NATIVE_LEARNS_CHINESE = {"mother_langs[0][language_id]", "22", "mother_langs[0][level]", "5",
            "second_langs[0][language_id]", "15", "second_langs[0][level]", "2"};
    static final String[] CHINESE_NATIVE_LEARNS_ENGLISH = {"mother_langs[0][language_id]", "15", "mother_langs[0][level]", "5",
            "second_langs[0][language_id]", "22", "second_langs[0][level]", "2"};

    /** The other user's app sends a message of the older chat (a Rong message type) to user to. */
    static void rong(String from, String to, String tag, String json) throws Exception {
        JsonObject elem = new JsonObject();
        elem.addProperty("type", "Custom");
        elem.addProperty("data", Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
        elem.addProperty("desc", tag);
        JsonObject payload = new JsonObject();
        JsonArray elems = new JsonArray();
        elems.add(elem);
        payload.add("elems", elems);
        payload.addProperty("time", System.currentTimeMillis() / 1000);
        payload.addProperty("conv", "C2C");
        payload.addProperty("peer", to);
        api("POST", "relay/send", null, "channel", "im", "from", from, "to", to, "payload", payload.toString());
    }

    static String token(JsonObject token) {
        return token.get("access_token").getAsString();
    }

    /** A practice order (an hour of English with the teacher) made by the student's app, and its request message. */
    static JsonObject order(JsonObject student, JsonObject teacher) throws Exception {
        JsonObject o = api("POST", "v1/order_training", token(student), "target_user_id", id(teacher), "language_id", "22",
                "training_time", "1", "currency", "USD", "direction", "1");
        JsonObject m = new JsonObject();
        m.addProperty("type", "0");
        m.addProperty("language", "English");
        m.addProperty("language_id", 22);
        m.addProperty("originator_user_id", id(student));
        m.addProperty("unit_price", o.get("amount").getAsDouble());
        m.addProperty("total_price", o.get("amount").getAsDouble());
        m.addProperty("minutes", 60);
        m.addProperty("order_num", o.get("order_sn").getAsString());
        return m;
    }

    /** The other user's app moves the order as message says (type) and sends it. */
    static void answer(JsonObject from, String to, JsonObject message, String type) throws Exception {
        api("POST", "v1/order_training/" + message.get("order_num").getAsString(), token(from), "type", type);
        message.addProperty("type", type);
        rong(id(from), to, "LL:LTmsg", message.toString());
    }

    /** Until Device reports it (requested): the front activity is the running task's top one. */
    @Override
    protected String run(String... lines) throws Exception {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            if (device.front() != null) {
                android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
                task.topActivity = new android.content.ComponentName(RuntimeEnvironment.getApplication(), device.front().getClass());
                org.robolectric.Shadows.shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication()
                        .getSystemService(Context.ACTIVITY_SERVICE)).setTasks(java.util.Collections.singletonList(task));
            }
            out.append(super.run(line));
        }
        return out.toString();
    }

    static String id(JsonObject token) {
        return token.get("user_id").getAsString();
    }

    /** The other user's signalling client sends op (invite, received, accept, refuse, end) to user to. */
    static void signal(String from, String to, String op, String channel) throws Exception {
        api("POST", "relay/send", null, "channel", "call", "from", from, "to", to,
                "payload", "{\"op\":\"" + op + "\",\"channel\":\"" + channel + "\",\"uid\":0}");
    }

    /** What user's client received on the relay channel: each payload, custom IM data decoded. */
    static List<String> received(String user, String channel) throws Exception {
        List<String> out = new ArrayList<>();
        JsonArray items = api("GET", "relay/poll", null, "channel", channel, "user", user, "after", "0")
                .getAsJsonObject("data").getAsJsonArray("items");
        for (JsonElement item : items) {
            String payload = item.getAsJsonObject().get("payload").getAsString();
            JsonObject p = JsonParser.parseString(payload).getAsJsonObject();
            if (p.has("elems")) {
                for (JsonElement e : p.getAsJsonArray("elems")) {
                    if (e.getAsJsonObject().has("data")) {
                        payload += new String(Base64.getDecoder().decode(e.getAsJsonObject().get("data").getAsString()), StandardCharsets.UTF_8);
                    }
                }
            }
            out.add(payload);
        }
        return out;
    }

    static boolean got(String user, String channel, String text) throws Exception {
        return count(user, channel, text) > 0;
    }

    static int count(String user, String channel, String text) throws Exception {
        int n = 0;
        for (String p : received(user, channel)) {
            n += p.contains(text) ? 1 : 0;
        }
        return n;
    }

    static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Taps the shown text (a chat card's line, a label) where its row or button takes the tap. */
    void tapText(String text) {
        View v = find(device.front().getWindow().getDecorView(), text);
        if (v == null) throw new IllegalArgumentException("no text " + text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        tap(v);
    }

    /** Whether a view with this id is on the screen (a dialog or the front activity). */
    boolean has(String id) {
        try {
            return device.view(id).isShown();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** Whether the text is shown, in a dialog or on the front activity. */
    boolean shows(String text) {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && find(d.getWindow().getDecorView(), text) != null) return true;
        }
        return find(device.front().getWindow().getDecorView(), text) != null;
    }

    static View find(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    void tap(View v) {
        v.performClick();
        device.settle();
    }
}
