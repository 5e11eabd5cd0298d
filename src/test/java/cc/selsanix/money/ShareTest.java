/*
 * Drives the app's share sheet end to end against the test backend. Each test creates content
 * through the API and opens the screen that shows it as the signed-in user. It then picks items
 * from shareGridView and checks the outcome through a toast, the server's share count or the
 * system clipboard. Both tests expect the copied link to be the share URL constant, a slash and
 * the content id.
 */
package cc.selsanix.money;

import android.content.ClipboardManager;
import android.content.Context;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cc.selsanix.common.HttpConstants;

import static org.junit.Assert.assertEquals;

public class ShareTest extends MoneyBase {
    /** A topic's share sheet: WeChat (through the ShareSDK stand-in) counts a share; Copy puts the link on the clipboard. */
    @Test
    public void sharesATopic() throws Exception {
        JsonObject bob = account(newPhone(), "Bob");
        // The new topic's id is read from data.id of the create response; Bob is its author, so
        // Ann shares someone else's topic.
        int topic = api("POST", "api/topic/create", token(bob), "content", "Hello").getAsJsonObject("data").get("id").getAsInt();
        JsonObject me = start("Ann");
        run("start TopicDetailActivity topic_id:int=" + topic);
        expect(true, () -> device.view("share_topic").hasOnClickListeners()); // the topic is loaded
        run("click share_topic", "item shareGridView 0");
        toast("Shared");
        // The share is counted on the server: reading the topic back as Ann should give a
        // relay_num of 1 after one share through item 0.
        expect(1, () -> api("GET", "api/topic/single/" + topic, token(me)).getAsJsonObject("data").get("relay_num").getAsInt());
        run("click share_topic", "item shareGridView 7");
        assertEquals("Copied", device.latestToast());
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds the topic's link, e.g. topic 42 gives TOPIC_SHARE_URL + "/42".
        assertEquals(HttpConstants.TOPIC_SHARE_URL + "/" + topic, clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** A course page's share item shares the course, named and linked from the course itself. */
    @Test
    public void sharesACoursePage() throws Exception {
        JsonObject seller = account(newPhone(), "Teacher");
        int course = stubs.backend.TestBackend.addCourse(id(seller), "Spoken English", 68, "CNY");
        JsonObject me = start("Ann");
        run("start WebActivity url=" + HttpConstants.COURSE_SHARE_URL + "/" + course, "wait 300");
        pageStarted(loaded());
        // The page's menu item opens the share sheet, so shareGridView becomes visible.
        run("menu action_submit");
        expect(true, () -> device.view("shareGridView").isShown()); // the course is loaded
        run("item shareGridView 7");
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(HttpConstants.COURSE_SHARE_URL + "/" + course, clip.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
