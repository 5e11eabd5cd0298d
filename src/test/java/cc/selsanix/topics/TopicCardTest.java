/*
 * Drives two flows on a user's profile screen through Device script lines, checking results with
 * toasts and direct backend calls. In the first, Ann opens Bob's profile, starts a chat from his
 * topic card and then reports the topic. In the second, an account signed in with a fixed phone
 * number recommends and then deletes its own topic.
 */
package cc.selsanix.topics;

import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;

import cc.selsanix.activity.ConversationActivity;
import cc.selsanix.activity.UserInfoActivity;
import cc.selsanix.datacenter.model.Topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The older topic card (TopicView), on a user's profile. */
public class TopicCardTest extends TopicsBase {
    @Test
    public void chatAboutATopicThenReportIt() throws Exception {
        JsonObject bob = account(newPhone(), "Bob");
        // Besides the content and show_type 1 that post always sends, this topic carries pay_type
        // 1 and amount 5.
        int id = post(token(bob), "Card topic", "pay_type", "1", "amount", "5");
        home("Ann");
        // The user id goes in as the string extra userid; the wait lets the profile load its topic
        // card.
        run("start UserInfoActivity userid=" + bob.get("user_id").getAsString(), "wait 1500");
        assertTrue(screen().contains("info AppCompatTextView \"Card topic\""));

        run("click chat_linear");
        assertTrue(device.front() instanceof ConversationActivity);
        assertEquals(bob.get("user_id").getAsString(), device.front().getIntent().getStringExtra("peer"));
        // The conversation gets both the peer's id and a Topic parcel whose id matches the posted
        // one.
        assertEquals(id, ((Topic) device.front().getIntent().getParcelableExtra("topic")).getId());
        run("back");
        assertTrue(device.front() instanceof UserInfoActivity);

        // item reason 0 taps the first row of the reason list.
        run("click more", "click report", "wait 1000", "item reason 0", "wait 1000");
        assertEquals("Reported", device.latestToast());
        assertEquals(View.VISIBLE, device.view("noTopic").getVisibility());
    }

    @Test
    public void anAssistantRecommendsThenDeletesHisTopic() throws Exception {
        // A fixed phone number is used here instead of newPhone.
        JsonObject me = home("10000000000", "Assistant");
        int id = post(token(me), "Staff post");
        run("start UserInfoActivity userid=" + me.get("user_id").getAsString(), "wait 1500");
        assertTrue(screen().contains("info AppCompatTextView \"Staff post\""));

        run("click more", "click recommend", "wait 1000");
        assertEquals("Recommended", device.latestToast());
        // The single-topic endpoint reports is_recommend as 1 once the menu action is done.
        assertEquals(1, api("GET", "api/topic/single/" + id, token(me)).getAsJsonObject("data").get("is_recommend").getAsInt());

        run("click more", "click delete", "wait 1000");
        assertEquals("Post deleted", device.latestToast());
        // After deletion the same endpoint answers with a JSON null data field.
        assertTrue(api("GET", "api/topic/single/" + id, token(me)).get("data").isJsonNull());
    }
}
