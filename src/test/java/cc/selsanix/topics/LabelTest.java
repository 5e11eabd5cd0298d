/*
 * Exercises a label's page from two directions. In the first test, Ann reaches Bob's labelled
 * topic, follows its label, starts a post from the page and shares it. She then unfollows the
 * label from her followed labels, with the server count checked at each step. In the second test,
 * Bob creates a course, and the label page's feed must open that course's web page and the tip
 * screen, and drop a topic once it is hidden.
 */
package cc.selsanix.topics;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import org.junit.Test;

import cc.selsanix.R;
import cc.selsanix.activity.MyConcernedTopicActivity;
import cc.selsanix.activity.PresentMoneyActivity;
import cc.selsanix.activity.ReleaseModeActivity;
import cc.selsanix.activity.TopicPolyActivity;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.component.CourseContainer;
import cc.selsanix.component.ReservePlaceTabLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LabelTest extends TopicsBase {
    @Test
    public void browseFollowShareAndMyFollowedLabels() throws Exception {
        String label = "rome" + newPhone();
        String bob = token(account(newPhone(), "Bob"));
        post(bob, "Trip to Rome", "topic_poly_title[0]", label);
        String ann = token(home("Ann"));
        tapRow(list(null), rowOf("Trip to Rome"));
        ((ViewGroup) device.view("topic_label_list")).getChildAt(0).performClick();
        run("wait 1500");
        assertTrue(device.front() instanceof TopicPolyActivity);
        String shown = screen();
        assertTrue(shown.contains("label_name AppCompatTextView \"#" + label + "\""));
        assertTrue(shown.contains("topic_num AppCompatTextView \"1\""));
        // The counts start at one topic and no followers; following below raises the follower
        // count to 1 and gives Ann one followed label on the server.
        assertTrue(shown.contains("follow_label_num AppCompatTextView \"0\""));
        assertTrue(rowWith(list("topic_feed_viewpager"), "Trip to Rome") >= 0);

        run("click follow_label", "wait 500");
        shown = screen();
        assertTrue(shown.contains("follow_label AppCompatTextView \"Following\""));
        assertTrue(shown.contains("follow_label_num AppCompatTextView \"1\""));
        assertEquals(1, api("GET", "api/topic_poly/self", ann).getAsJsonObject("data").getAsJsonArray("resp_data").size());

        run("click release_button", "wait 300", "click photo"); // a post from the label page starts with its label
        waitUntil("the release screen, loaded", 10000, () -> !screen().contains("dialog_view")); // back does nothing while it loads
        assertTrue(device.front() instanceof ReleaseModeActivity);
        assertTrue(screen().contains("\"#" + label + "\""));
        run("back");
        // Leaving the release screen with a draft asks for confirmation before it closes.
        waitUntil("the confirm dialog", 10000, () -> screen().contains("text_confirm"));
        run("click text_confirm");
        run("menu action_share");
        assertTrue(screen().contains("shareGridView"));
        run("back", "back", "back");

        // Tab 3 of the main tabs holds the way in to the labels Ann follows.
        find(device.front().getWindow().getDecorView(), ReservePlaceTabLayout.class).getTabAt(3).select();
        run("click concernTopicLayout", "wait 1500");
        assertTrue(device.front() instanceof MyConcernedTopicActivity);
        tapRow(list(null), rowWith(list(null), label));
        run("wait 1000", "click follow_label", "wait 500");
        assertTrue(screen().contains("follow_label AppCompatTextView \"Follow\""));
        // Unfollowing from her followed list empties Ann's followed labels on the server again.
        assertEquals(0, api("GET", "api/topic_poly/self", ann).getAsJsonObject("data").getAsJsonArray("resp_data").size());
    }

    @Test
    public void aLabelPageFeedOpensTheCourseAndTheGiftAndHidesATopic() throws Exception {
        String label = "paris" + newPhone();
        JsonObject bob = account(newPhone(), "Bob");
        try {
            // The course form answers with a web page, so Gson fails to parse it; the course is
            // still made, and the course row in the feed below depends on it.
            api("POST", "web/course_manage/0", token(bob), "title", "French", "amount", "9", "currency", "USD");
        } catch (com.google.gson.JsonParseException pageNotJson) {
            // the course form answers with its web page
        }
        post(token(bob), "Trip to Paris", "topic_poly_title[0]", label);
        home("Ann");
        row(list(null), rowOf("Trip to Paris")).findViewById(R.id.tv_channel).performClick();
        device.settle();
        assertTrue(device.front() instanceof TopicPolyActivity);
        RecyclerView feed = list("topic_feed_viewpager");
        waitUntil("feed", 5000, () -> rowWith(feed, "Trip to Paris") >= 0);

        // Every course row in the feed is tapped; the check below only needs the web page it
        // opens.
        for (int i = 0; i < feed.getAdapter().getItemCount(); i++) {
            if (row(feed, i) instanceof CourseContainer) tapRow(feed, i);
        }
        // The expected URL is the course address, then Bob's user id, then mode=app and Ann's
        // current access token.
        assertEquals(HttpConstants.COURSE_URL + "/" + bob.get("user_id").getAsString() + "?mode=app&access_token="
                + SelsaNixApp.instance.getAccessToken(), device.front().getIntent().getStringExtra("url"));
        run("back");
        tapInRow(feed, "give_tips");
        assertTrue(device.front() instanceof PresentMoneyActivity);
        run("back");
        tapInRow(feed, "share_topic");
        // Hiding the topic from its share sheet must take its row out of the feed at once, without
        // a refresh.
        run("click addBlackList1");
        assertEquals(-1, rowWith(feed, "Trip to Paris"));
    }
}
