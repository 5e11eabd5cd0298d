/*
 * Covers the Profile settings screens: language, sign out, message reminders, feedback and the
 * topic language filter. Each test starts a signed-in user and checks the result where it is kept:
 * shared preferences, the notification manager, a web view's request headers, or the feedback
 * relay channel. The reminder and feedback tests push messages through relay/send to simulate the
 * other side.
 */
package cc.selsanix.money;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import cc.selsanix.R;
import cc.selsanix.activity.FilterLanguageActivity;
import cc.selsanix.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends MoneyBase {
    /**
     * Opens the app's preferences file of that name in private mode.
     */
    private static android.content.SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Profile ▸ Settings: the language chosen there is the one the app then uses; sign out ends the session. */
    @Test
    public void setsTheLanguageAndSignsOut() throws Exception {
        start("Ann");
        tab(3);
        // The first item of the language list is the Chinese entry, as the checks that follow
        // show.
        run("click settinglayout", "click relativeLayout2", "item list 0");
        on(MainActivity.class);
        shows("follow_button_collection", "我的收藏");
        tab(3);
        shows("order_course_line", "我的订单"); // the Me tab's own texts follow the language too
        run("click feekbacklayout", "wait 300");
        // The feedback page is requested with the chosen language in its language-code header.
        assertEquals("zh", shadowOf(web()).getLastAdditionalHttpHeaders().get("language-code"));
        run("back");
        tab(3);
        run("click settinglayout", "wait 300");
        assertEquals("中文", text("lang_label"));
        run("click relativeLayout6", "click text_confirm");
        // Sign out is complete once SP no longer holds an access token.
        expect(true, () -> prefs("SP").getString("access_token", null) == null);
    }

    /**
     * True while any dialog shown so far is still open.
     */
    private static boolean dialogShown() {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) return true;
        return false;
    }

    /** The reminder switches decide the notice of a message that comes while the app is in the background. */
    @Test
    public void remindsOfMessagesAsSet() throws Exception {
        JsonObject bob = account(newPhone(), "Bob");
        JsonObject me = start("Ann");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        run("wait 1000");
        // Up to five presses of back close the dialogs shown at first start; the bound stops the
        // loop if one never closes.
        for (int i = 0; i < 5 && dialogShown(); i++) run("back"); // the first start's guide pictures
        run("start NewMessageRemindActivity", "wait 300", "click voice_check", "back", "back");
        // The default of true makes this check fail when the switch was never written.
        assertFalse(prefs("new_messages_notification_settings").getBoolean("new_messages_no_sound", true));
        api("POST", "relay/send", null, "channel", "im", "from", id(bob), "to", id(me), "payload",
                "{\"elems\":[{\"type\":\"Text\",\"text\":\"Hi Ann\"}],\"time\":1,\"conv\":\"C2C\"}");
        // With reminders on, a message from Bob while the app is in the background produces a
        // notification carrying its text.
        expect("Hi Ann", () -> shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());
        // Cancelling everything makes the zero count below refer only to the second message.
        nm.cancelAll();
        run("start NewMessageRemindActivity", "wait 300", "click new_message_notice_check", "back", "back");
        api("POST", "relay/send", null, "channel", "im", "from", id(bob), "to", id(me), "payload",
                "{\"elems\":[{\"type\":\"Text\",\"text\":\"Still there?\"}],\"time\":2,\"conv\":\"C2C\"}");
        // With notices off, nothing may be posted within the three seconds waited.
        run("wait 3000");
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    /**
     * Reads the whole feedback channel from the start; the newest item comes last.
     */
    private static JsonArray feedback() throws Exception {
        return api("GET", "relay/poll", null, "channel", "feedback", "user", "feedback", "after", "0").getAsJsonObject("data").getAsJsonArray("items");
    }

    /** Feedback: my reply goes to the support desk, and its answer shows after a refresh. */
    @Test
    public void sendsFeedback() throws Exception {
        start("Ann");
        run("start FeedbackActivity", "wait 300", "type fb_send_content The app is great", "click fb_send_btn");
        expect(true, () -> feedback().toString().contains("The app is great"));
        JsonArray sent = feedback();
        JsonObject mine = sent.get(sent.size() - 1).getAsJsonObject();
        assertTrue(mine.get("payload").getAsString().contains("The app is great"));
        // The answer is addressed to the sender of Ann's item, so it reaches her list and no one
        // else's.
        api("POST", "relay/send", null, "channel", "feedback", "from", "feedback", "to", mine.get("from").getAsString(),
                "payload", "{\"content\":\"Thank you!\"}");
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(device.view("fb_reply_refresh"), "mListener")).onRefresh();
        // The refresh is triggered through the layout's stored listener, and the list must then
        // hold Ann's feedback and the answer.
        expect(2, () -> ((ListView) device.view("fb_reply_list")).getAdapter().getCount());
        // mine stands on the right, the desk's answer on the left
        assertEquals(Gravity.RIGHT, ((LinearLayout) row("fb_reply_list", 0)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        // The mask keeps only the horizontal bits, so vertical gravity does not affect the
        // comparison.
        assertEquals(Gravity.LEFT, ((LinearLayout) row("fb_reply_list", 1)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    /** Topic languages: nothing chosen is refused; "all" and a language exclude each other; the choice is saved. */
    @Test
    public void filtersTopicLanguages() throws Exception {
        start("Ann");
        run("start FilterLanguageActivity", "wait 500");
        assertEquals("All", ((TextView) row("list", 0).findViewById(R.id.full_name)).getText().toString());
        // Unchecking "All" leaves no language chosen, which close then refuses.
        row("list", 0).findViewById(R.id.checkbox).performClick();
        run("click close", "wait 300");
        assertEquals("Choose a language", text("text_content"));
        run("click text_confirm");
        row("list", 1).findViewById(R.id.checkbox).performClick();
        row("list", 2).findViewById(R.id.checkbox).performClick();
        run("click close", "wait 300");
        assertFalse(device.front() instanceof FilterLanguageActivity);
        // The default "?" tells a missing value apart from an empty one; the two chosen rows are
        // saved as a comma-joined list.
        assertEquals("15,22", cc.selsanix.utils.SharedPreferencesUtil.getString(RuntimeEnvironment.getApplication(), "topic_filter_lang", "?"));
    }
}
