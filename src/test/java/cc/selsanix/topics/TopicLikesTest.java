/*
 * Checks the list of likes on a user's own topics: Bob likes Ann's topic through the API, then Ann
 * opens the main screen's third tab, taps that list's label, waits for Bob's row and taps it to
 * reach the topic's detail screen.
 */
package cc.selsanix.topics;

import com.google.gson.JsonObject;

import org.junit.Test;

import cc.selsanix.R;
import cc.selsanix.activity.TopicDetailActivity;
import cc.selsanix.component.ReservePlaceTabLayout;

import static org.junit.Assert.assertTrue;

public class TopicLikesTest extends TopicsBase {
    @Test
    public void whoLikedMyTopicsAndOpenTheTopic() throws Exception {
        JsonObject bob = account(newPhone(), "Bob");
        String ann = token(home("Ann"));
        int id = post(ann, "Like this");
        api("POST", "api/topic/like", token(bob), "topic_id", "" + id);

        find(device.front().getWindow().getDecorView(), ReservePlaceTabLayout.class).getTabAt(2).select();
        device.settle();
        tapText(device.front().getString(R.string.zambia_label));
        // rowWith lays out each row in turn to read its texts, retried for up to 8 s.
        waitUntil("likes", 8000, () -> rowWith(list("message_fragment_container"), "Bob") >= 0);
        tapRow(list("message_fragment_container"), rowWith(list("message_fragment_container"), "Bob"));
        assertTrue(device.front() instanceof TopicDetailActivity);
        assertTrue(screen().contains("\"Like this\""));
    }
}
