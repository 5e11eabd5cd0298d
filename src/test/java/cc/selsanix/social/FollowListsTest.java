/*
 * Follows and unfollows other users from the user rows of several lists and checks each change
 * with the server's follow check. The one test sets up its data through the server first: Bob
 * follows Ann, Ann follows Cat, and Dan likes Cat's second post. It then signs in as Ann and works
 * the feed's like badge, the follow and fan lists, and the messages tab's search of the people she
 * follows.
 */
package cc.selsanix.social;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;

import cc.selsanix.R;
import cc.selsanix.activity.ConversationActivity;
import cc.selsanix.activity.FansListActivity;
import cc.selsanix.activity.FollowActivity;
import cc.selsanix.activity.MyFollowActivity;
import cc.selsanix.activity.UserListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Follow and unfollow from the user rows of the lists: who liked a topic, whom I follow, my fans; my follows A to Z. */
public class FollowListsTest extends SocialBase {
    /**
     * True when the follow check on b, made with aToken, answers with non-null data.
     */
    boolean follows(String a, String aToken, String b) throws Exception {
        return !api("GET", "api/user/follow/check/" + b, aToken).get("data").isJsonNull();
    }

    @Test
    public void followAndUnfollowFromTheLists() throws Exception {
        JsonObject bob = account(newPhone(), "Bob");
        JsonObject cat = account(newPhone(), "Cat");
        JsonObject dan = account(newPhone(), "Dan");
        api("POST", "api/topic/create", tok(cat), "content", "Cat's first post");
        String topic = api("POST", "api/topic/create", tok(cat), "content", "Cat's second post").getAsJsonObject("data").get("id").getAsString();
        api("POST", "api/topic/like", tok(dan), "topic_id", topic);
        String phone = newPhone();
        JsonObject ann = account(phone, "Ann");
        api("POST", "api/user/follow/add", tok(bob), "follow_user_id", id(ann));
        api("POST", "api/user/follow/add", tok(ann), "follow_user_id", id(cat));
        start(phone, "Ann");

        // who liked a topic: the like badge of a post in the Following feed
        tab(1);
        RecyclerView feed = (RecyclerView) rows("list");
        // Waits until the feed holds more than three posts before looking for a badge.
        waitUntil("the feed", 10000, () -> feed.getAdapter().getItemCount() > 3);
        ViewGroup likes = null;
        // Scrolls one row at a time until a laid-out row has a like badge; scrolling to i first
        // makes its view holder exist, and the short wait lets the layout run.
        for (int i = 0; likes == null; i++) {
            feed.scrollToPosition(i);
            run("wait 50");
            likes = (ViewGroup) feed.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.topic_like_animation);
        }
        // Clicks the badge's text children, which opens the list of users who liked the post.
        for (int i = 0; i < likes.getChildCount(); i++) {
            if (likes.getChildAt(i) instanceof TextView) likes.getChildAt(i).performClick();
        }
        front(UserListActivity.class);
        await("user_list", "Dan");
        inRow("user_list", "Dan", "followship_operation").performClick();
        toast("Followed");
        assertTrue(follows(me, token, id(dan)));
        run("back");

        // whom I follow: unfollowing asks first
        tab(3);
        run("click followLayout");
        front(FollowActivity.class);
        await("list", "Cat");
        // Unfollowing asks for confirmation first; toast is handed the confirm click along with
        // the Unfollowed text it expects.
        inRow("list", "Cat", "followship_operation").performClick();
        await("text_content", "Unfollow this user?");
        toast("Unfollowed", "click text_confirm");
        assertTrue(!follows(me, token, id(cat)));
        run("back");

        // my fans: following back makes friends
        run("click fansLayout");
        front(FansListActivity.class);
        await("list", "Bob");
        inRow("list", "Bob", "followship_operation").performClick();
        toast("Followed");
        // Following a fan back reads followship 1 on the server.
        assertEquals(1, api("GET", "api/user/follow/check/" + id(bob), token).getAsJsonObject("data").get("followship").getAsInt());
        run("back");

        // the messages tab's search: the people I follow, A to Z, a tap opens the chat
        tab(2);
        run("click search_lin");
        front(MyFollowActivity.class);
        await("freind_list", "Dan");
        ListView follows = (ListView) device.view("freind_list");
        // Cat was unfollowed, so Bob and Dan are the only follows left, and Bob sorts first.
        assertTrue(shows(follows.getChildAt(0), "Bob") && shows(follows.getChildAt(1), "Dan"));
        row("freind_list", "Dan");
        // Tapping Dan opens a chat whose peer extra is Dan's id.
        assertEquals(id(dan), front(ConversationActivity.class).getIntent().getStringExtra("peer"));
    }
}
