/*
 * Covers what a topic's share sheet does: collecting and uncollecting, deleting one's own topic,
 * hiding and reporting, and an assistant's recommend to a channel. openShareSheet is the shared
 * way in, going from a row of the home grid to the detail screen and its share button. The hide
 * test also swaps the app's SP preferences between two users and relaunches, to check that hidden
 * topics stay hidden for Ann.
 */
package cc.selsanix.topics;

import android.content.SharedPreferences;
import android.support.design.widget.TabLayout;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import cc.selsanix.activity.RecommandTopicActivity;
import cc.selsanix.activity.TopicDetailActivity;
import cc.selsanix.activity.TopicListActivity;
import cc.selsanix.component.ReservePlaceTabLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ShareSheetTest extends TopicsBase {
    /** Opens the topic's detail from the home grid and its share sheet. */
    void openShareSheet(String content) throws Exception {
        tapRow(list(null), rowOf(content));
        assertTrue(device.front() instanceof TopicDetailActivity);
        run("click share_topic");
    }

    @Test
    public void collectUncollectInMyCollectionAndDeleteMine() throws Exception {
        String bob = token(account(newPhone(), "Bob"));
        post(bob, "Keep me");
        String ann = token(home("Ann"));
        // post returns the topic's id, which is used at the end to fetch the topic after it is
        // deleted.
        int mine = post(ann, "My own post");
        // Pulling refreshes the grid, so Ann's own post, made after she reached home, is in it.
        pull(list(null));

        openShareSheet("Keep me");
        run("click collect", "wait 500");
        assertEquals("Collected", device.latestToast());
        run("back");

        find(device.front().getWindow().getDecorView(), ReservePlaceTabLayout.class).getTabAt(1).select();
        run("wait 300");
        // The collection tab may open a dialog first; back closes it before the collection button
        // is clicked.
        if (ShadowDialog.getLatestDialog().isShowing()) run("back");
        run("click follow_button_collection", "wait 1500");
        assertTrue(device.front() instanceof TopicListActivity);
        assertTrue(rowWith(list(null), "Keep me") >= 0);
        tapInRow(list(null), "share_topic");
        assertTrue(screen().contains("\"Remove from collection\""));
        run("click collect", "wait 1000");
        // Uncollecting from the collection list removes the row at once and empties Ann's
        // collection on the server.
        assertEquals(-1, rowWith(list(null), "Keep me"));
        assertEquals(0, api("GET", "api/collect", ann).getAsJsonObject("data").getAsJsonArray("resp_data").size());
        run("back");

        ((TabLayout) find(device.front().getWindow().getDecorView(), ReservePlaceTabLayout.class)).getTabAt(0).select();
        device.settle();
        openShareSheet("My own post");
        assertTrue(screen().contains("delete_topic"));
        run("click delete_topic", "wait 1000");
        // A deleted topic comes back from the single-topic call with null data.
        assertTrue(api("GET", "api/topic/single/" + mine, ann).get("data").isJsonNull());
    }

    @Test
    public void hiddenAndReportedTopicsStayHiddenForMeAfterARestart() throws Exception {
        String bob = token(account(newPhone(), "Bob"));
        post(bob, "Hide me");
        post(bob, "Report me");
        post(bob, "Other");
        home("Ann");
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("SP", 0);
        // Ann's preferences are read right after her home screen comes up and before she hides
        // anything, so they can be put back after Carl's session.
        Map<String, ?> annPrefs = sp.getAll();

        openShareSheet("Hide me");
        run("click addBlackList1", "back");
        openShareSheet("Report me");
        run("click report1", "wait 1000", "item reason 0", "wait 1000");
        assertEquals("Reported", device.latestToast());
        run("back");
        pull(list(null));
        rowOf("Other");
        assertEquals(-1, rowWith(list(null), "Hide me"));
        assertEquals(-1, rowWith(list(null), "Report me"));

        home("Carl");
        // Carl still sees the topic Ann hid, so the hiding is kept per user.
        rowOf("Hide me");

        // Only Boolean, Long and String values are written back; entries of any other type are
        // left out after the clear.
        SharedPreferences.Editor e = sp.edit().clear();
        for (Map.Entry<String, ?> p : annPrefs.entrySet()) {
            if (p.getValue() instanceof Boolean) e.putBoolean(p.getKey(), (Boolean) p.getValue());
            else if (p.getValue() instanceof Long) e.putLong(p.getKey(), (Long) p.getValue());
            else if (p.getValue() instanceof String) e.putString(p.getKey(), (String) p.getValue());
        }
        e.commit();
        launch();
        // After the relaunch, the grid must exist and be loaded before the hidden rows are
        // checked.
        waitUntil("Ann's grid", 10000, () -> list(null) != null && rowWith(list(null), "Other") >= 0);
        assertEquals(-1, rowWith(list(null), "Hide me"));
        assertEquals(-1, rowWith(list(null), "Report me"));
    }

    @Test
    public void anAssistantRecommendsATopicToAChannelTab() throws Exception {
        String bob = token(account(newPhone(), "Bob"));
        int id = post(bob, "Recommend me");
        // This account, with its fixed phone number, is expected to get a recommend action in the
        // share sheet.
        home("10000000000", "Assistant");
        openShareSheet("Recommend me");
        run("click recommend", "wait 1000");
        assertTrue(device.front() instanceof RecommandTopicActivity);
        ListView channels = (ListView) device.view("list");
        // The Culture channel is found by the item's value, not by its position.
        for (int i = 0; i < channels.getCount(); i++) {
            if ("Culture".equals(channels.getItemAtPosition(i))) run("item list " + i);
        }
        run("click submit", "wait 1000");
        assertTrue(device.front() instanceof TopicDetailActivity);
        // Recommending marks the topic on the server, and the Culture tab then lists it.
        assertEquals(1, api("GET", "api/topic/single/" + id, bob).getAsJsonObject("data").get("is_recommend").getAsInt());
        run("back");
        tapText("Culture");
        run("wait 1500");
        assertTrue(rowWith(list(null), "Recommend me") >= 0);
    }
}
