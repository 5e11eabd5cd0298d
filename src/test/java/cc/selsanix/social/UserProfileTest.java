/*
 * Opens Bob's profile from a chat with Ann after seeding his data through the API, then checks
 * what it shows and what its buttons send. The first test prepares languages, an intro, a topic
 * and a rated training order from Cat, then checks following and liking. The second goes through
 * unfollow, report and block from the profile, and ends in the blacklist of the settings, removing
 * Bob through its long-press menu. Each step is checked against the server's own answer.
 */
package cc.selsanix.social;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import cc.selsanix.activity.BlackListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Another user's profile, and block from it, my blacklist, report. */
public class UserProfileTest extends SocialBase {
    @Test
    public void profileShowsLanguagesTopicRatingsAndFollows() throws Exception {
        JsonObject bob = account(newPhone(), "Bob");
        JsonObject cat = account(newPhone(), "Cat");
        api("POST", "api/user/perfect", tok(bob), "mother_langs[0][language_id]", "22", "mother_langs[0][level]", "5",
                "second_langs[0][language_id]", "45", "second_langs[0][level]", "2", "intro", "I like trains");
        String topic = api("POST", "api/topic/create", tok(bob), "content", "Hello from Bob")
                .getAsJsonObject("data").get("id").getAsString();
        // Cat orders a training with Bob; the order_sn of the answer ties Cat's rating on the next
        // call to that order.
        JsonObject order = api("POST", "v1/order_training", tok(cat), "target_user_id", id(bob), "language_id", "22",
                "direction", "2", "unit_price", "0");
        api("POST", "api/evaluate/order", tok(cat), "order_sn", order.get("order_sn").getAsString(), "score", "5",
                "comment", "Great partner");
        start("Ann");
        // Bob follows Ann, which makes his profile's follow count 1.
        api("POST", "api/user/follow/add", tok(bob), "follow_user_id", me);
        openProfileFromChat(id(bob), "Bob", "hi Ann");

        assertEquals("I like trains", text("intro"));
        assertTrue(shows(device.view("motherLayout"), "English"));
        assertTrue(shows(device.view("secondLayout"), "日本語"));
        await("topicLayout", "Hello from Bob");
        await("evaluateLay", "Great partner");
        assertTrue(shows(device.view("evaluateLay"), "Cat"));
        // A score of 5 is expected to show as "Very good".
        assertTrue(shows(device.view("evaluateLay"), "Very good"));
        assertEquals("1", text("follow"));
        // Ann does not follow Bob yet, so the button offers Follow.
        assertEquals("Follow", text("addfriedn"));

        toast("Followed", "click addFriendBtn");
        // Bob already follows Ann, so after her follow the label becomes Friends and the server
        // reports followship 1.
        await("addfriedn", "Friends");
        assertEquals(1, api("GET", "api/user/follow/check/" + id(bob), token).getAsJsonObject("data").get("followship").getAsInt());

        // a like on the user's topic goes to the server (StatisticsPresenter)
        run("click praise_linear");
        // The like is seen by polling the topic's like list until Ann's name is in it.
        waitUntil("the like", 10000, () -> api("GET", "api/topic/like/" + topic, token).toString().contains("\"full_name\":\"Ann\""));
    }

    @Test
    public void unfollowReportAndBlockFromTheProfile() throws Exception {
        JsonObject bob = account(newPhone(), "Bob");
        start("Ann");
        api("POST", "api/user/follow/add", token, "follow_user_id", id(bob));
        openProfileFromChat(id(bob), "Bob", "hello");
        // Only Ann follows Bob here, so the label reads Following rather than Friends.
        await("addfriedn", "Following");

        // unfollow asks first
        toast("Unfollowed", "click addFriendBtn", "item select_dialog_listview 0");
        await("addfriedn", "Follow");
        // A null data in the follow check means the follow is gone.
        assertTrue(api("GET", "api/user/follow/check/" + id(bob), token).get("data").isJsonNull());

        // report: the reasons come from the server, the pick is sent
        run("click userinfo_more", "click report");
        // The reasons are fetched after the report dialog opens, so the test waits for one before
        // picking the first.
        await("reason", "Fake profile");
        toast("Reported", "item reason 0");

        // block, then the menu offers to unblock
        toast("Followed", "click addFriendBtn");
        toast("Added to blacklist", "click userinfo_more", "click addBlackList");
        // Blocking also ends Ann's follow: the label returns to Follow and the follow check below
        // is null.
        await("addfriedn", "Follow");
        assertTrue(api("GET", "api/blacklist", token).toString().contains("\"full_name\":\"Bob\""));
        assertTrue(api("GET", "api/user/follow/check/" + id(bob), token).get("data").isJsonNull());
        run("click userinfo_more");
        // For a blocked user the more menu offers removal from the blacklist.
        assertEquals("Remove from blacklist", text("blacklist_text"));
        run("click text_cancel");

        // my blacklist (Me, Settings): a long press on a row removes the user
        run("back", "back");
        tab(3);
        // The blacklist opens from the settings screen of the Me tab.
        run("click settinglayout", "click relativeLayout7");
        front(BlackListActivity.class);
        await("list", "Bob");
        ListView list = (ListView) device.view("list");
        View bobRow = inRow("list", "Bob", "userinfo_with_followship");
        // The long-press listener is called directly, with the row view found by inRow and its
        // list position.
        list.getOnItemLongClickListener().onItemLongClick(list, bobRow, list.getPositionForView(bobRow), 0);
        // Menu item 0 of the context menu is the removal.
        device.front().onContextItemSelected(new RoboMenuItem(0));
        waitUntil("Bob gone", 10000, () -> !shows(list, "Bob"));
        assertEquals("Removed from blacklist", device.latestToast());
        // The server's blacklist must be empty after the removal.
        assertTrue(api("GET", "api/blacklist", token).getAsJsonObject("data").getAsJsonArray("resp_data").size() == 0);
    }
}
