/*
 * Drives the signed-in app through incoming notices: likes, new fans, a friend request and system
 * notices of several kinds. Each test creates users and their actions through the backend API,
 * then checks the messages tab's rows, dots and badges and the screens the rows open. The friend
 * request is then accepted from its card, and the friends list on the server confirms it.
 */
package cc.selsanix.messaging;

import android.support.design.widget.TabLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;

import cc.selsanix.activity.ConversationActivity;
import cc.selsanix.activity.FansListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NoticesTest extends MessagingTest {
    /** Likes, new fans and a friend request arrive as notices; the request is accepted from its card. */
    @Test
    public void likeFanAndFriendRequestNotices() throws Exception {
        JsonObject ann = startAs("Ann");
        String me = id(ann);
        // Ann's topic gives Bob something to like; its id is read from data.id of the create
        // reply.
        int topic = api("POST", "api/topic/create", ann.get("access_token").getAsString(), "content", "My jazz records", "show_type", "1")
                .getAsJsonObject("data").get("id").getAsInt();
        JsonObject bob = account(newPhone(), "Bob");
        api("POST", "api/topic/like", bob.get("access_token").getAsString(), "topic_id", "" + topic);
        // Spacing the like, the follow and the request apart gives each its own arrival time, so
        // the rows asserted below keep a fixed order: the request at row 0, the fans at 1 and the
        // likes at 2.
        run("wait 1200");
        JsonObject carl = account(newPhone(), "Carl");
        api("POST", "api/user/follow/add", carl.get("access_token").getAsString(), "follow_user_id", me);
        run("wait 1200");
        JsonObject dan = account(newPhone(), "Dan");
        api("PUT", "v1/friend_request/" + me, dan.get("access_token").getAsString());
        // Four arrivals are expected: the like, the follow, and the friend request, which comes
        // both as a notice and as a system message.
        arrived(4);
        assertTrue("new fans badge", anyShown("news_fans"));
        ((TabLayout) find(device.front().getWindow().getDecorView(), TabLayout.class)).getTabAt(2).select();
        // The likes screen is opened here, which is why the likes row has no dot further down
        // while the fans row still has one.
        until("the likes are shown first", () -> anyShown("topic_like") && ((TextView) shownView("topic_like")).getText().toString().contains("Bob"));
        messagesTab();
        ListView list = (ListView) device.view("conversation_list");
        assertEquals(3, list.getCount());
        assertEquals("System messages", text(list.getChildAt(0), "conversation_title")); // the notice accounts' names
        assertEquals("Dan wants to be your friend", text(list.getChildAt(0), "conversation_message"));
        assertEquals("New fans", text(list.getChildAt(1), "conversation_title"));
        assertTrue("a dot for the fans", shown(list.getChildAt(1).findViewById(cc.selsanix.R.id.circle_point)));
        assertFalse("likes seen", shown(list.getChildAt(2).findViewById(cc.selsanix.R.id.circle_point)));

        // Rows are opened from the bottom up, so the fans badge is only checked after its own list
        // has been opened.
        run("item conversation_list 2");
        assertTrue(device.front() instanceof ConversationActivity);
        showing(device.front().getString(cc.selsanix.R.string.topic_like, "Bob"));
        showing("Likes");
        back();
        run("item conversation_list 1");
        assertTrue(device.front() instanceof FansListActivity);
        showing("Carl");
        back();
        // Opening the fans list on row 1 is what clears the badge.
        assertFalse("fans seen", anyShown("news_fans"));

        run("item conversation_list 0");
        showing(device.front().getString(cc.selsanix.R.string.add_friend_req_msg, "Dan"));
        run("click add_friend_operation");
        // The friends list must be exactly one entry, Dan's id, so a duplicate or stray friend
        // also fails this check.
        until("Dan is a friend", () -> ("[" + id(dan) + "]").equals(get("v1/friends", ann.get("access_token").getAsString())));
    }

    /** System notices of each kind show their text; one of an older version says it can't be shown. */
    @Test
    public void systemNoticesShowTheirText() throws Exception {
        String me = start("Ann");
        // The content map is keyed by user id, and only the entry under Ann's id may show; the
        // entry under "1" must stay hidden.
        send("10000", me, false, custom("LL:Tips", 2, "{\"op\":\"update_order\",\"op_content\":{\"content\":{\"" + me
                + "\":\"Your order is paid\",\"1\":\"not for Ann\"}}}", "order"));
        send("10000", me, false, custom("LL:NewAuth", 2, "{\"text\":\"You are now a verified teacher\"}", "auth"));
        // Here the content is a JSON string nested, escaped, inside op_content, not an object as
        // in the order notice.
        send("10000", me, false, custom("LL:RewardTips", 2, "{\"op\":\"reward_open\",\"op_content\":{\"reward_id\":\"5\",\"content\":\"{\\\"" + me
                + "\\\":\\\"Bob opened your reward\\\"}\"}}", "reward"));
        // This is the only notice sent with 1 instead of 2, and it is the one expected to show the
        // incompatible-version text.
        send("10000", me, false, custom("LL:Topic", 1, "{}", "old"));
        arrived(4);
        messagesTab();
        run("item conversation_list 0", "wait 500");
        String screen = screenText();
        assertTrue(screen, screen.contains("Your order is paid"));
        assertFalse(screen.contains("not for Ann"));
        assertTrue(screen, screen.contains("You are now a verified teacher"));
        assertTrue(screen, screen.contains("Bob opened your reward"));
        assertTrue(screen, screen.contains(device.front().getString(cc.selsanix.R.string.message_version_compatibility_exception)));
    }
}
