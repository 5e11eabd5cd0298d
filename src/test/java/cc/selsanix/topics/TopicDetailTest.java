/*
 * Follows one video topic's detail screen from a second user's side. Bob gets a course through the
 * web form and posts a video topic; Ann signs in and opens it from the home list. Playing counts a
 * view, liking and unliking move like_num and show her in the likers list, and the tip, follow,
 * avatar and course controls each open the expected screen or URL. likeButton picks the tappable
 * hand out of the like row's children.
 */
package cc.selsanix.topics;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import org.junit.Test;

import cc.selsanix.activity.PresentMoneyActivity;
import cc.selsanix.activity.TopicDetailActivity;
import cc.selsanix.activity.UserListActivity;
import cc.selsanix.activity.WebActivity;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.component.TopicLikeAnimationLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TopicDetailTest extends TopicsBase {
    /** The like row's button: the hand (not an avatar) that takes the taps. */
    static View likeButton(ViewGroup likes) {
        for (int i = 0; i < likes.getChildCount(); i++) {
            View v = likes.getChildAt(i);
            // The class is compared exactly, so ImageView subclasses are skipped; only a plain
            // ImageView with a click listener counts.
            if (v.getClass() == android.widget.ImageView.class && v.hasOnClickListeners()) return v;
        }
        // Callers call performClick on the result, so a missing button surfaces as a
        // NullPointerException.
        return null;
    }

    @Test
    public void playLikeLikersGiftFollowProfileAndCourse() throws Exception {
        JsonObject bob = account(newPhone(), "Bob");
        String bobId = bob.get("user_id").getAsString();
        // The course form may answer with HTML, which makes api throw JsonParseException; the
        // catch lets the test go on, and the detail screen is later checked for the course.
        try {
            api("POST", "web/course_manage/" + bobId, token(bob), "title", "Bob's English", "amount", "12", "currency", "USD");
        } catch (com.google.gson.JsonParseException pageNotJson) {
            // the course form answers with its web page
        }
        // Adding bobId makes the text unique, so rowOf finds this run's row and not a same-worded
        // topic from another test.
        String text = "My video " + bobId;
        int id = post(token(bob), text, "show_type", "2", "video_url", "uploads/v.mp4", "cover_url", "uploads/c.png");
        JsonObject ann = home("Ann");
        tapRow(list(null), rowOf(text));
        assertTrue(device.front() instanceof TopicDetailActivity);
        String shown = screen();
        // The amount 12 with currency USD is expected to show as "$12.00".
        assertTrue(shown.contains("\"" + text + "\"") && shown.contains("\"Bob's English\"") && shown.contains("\"$12.00\""));

        run("click play_button");
        assertEquals(View.VISIBLE, device.view("video_view").getVisibility());
        // Polled every 50 ms for up to 5 s until the backend's view_num reaches 1.
        waitUntil("view counted", 5000, () -> api("GET", "api/topic/single/" + id, token(bob)).getAsJsonObject("data").get("view_num").getAsInt() == 1);

        TopicLikeAnimationLayout likes = (TopicLikeAnimationLayout) device.view("topic_like_animation");
        likeButton(likes).performClick();
        // texts ends each TextView's text with '|', so "1|" means a text view showing the count 1.
        waitUntil("like row", 5000, () -> texts(likes).contains("1|"));
        assertEquals(1, api("GET", "api/topic/single/" + id, token(bob)).getAsJsonObject("data").get("like_num").getAsInt());
        for (int i = 0; i < likes.getChildCount(); i++) {
            // The child whose texts are exactly "1|" is the count alone; tapping it opens the
            // likers list.
            if (texts(likes.getChildAt(i)).equals("1|")) likes.getChildAt(i).performClick();
        }
        // settle picks up the started activity so front() becomes UserListActivity.
        device.settle();
        assertTrue(device.front() instanceof UserListActivity);
        waitUntil("likers", 5000, () -> screen().contains("\"Ann\""));
        run("back");
        // A second tap on the same button removes the like; like_num is then polled back down to
        // 0.
        likeButton(likes).performClick();
        waitUntil("unliked", 5000, () -> api("GET", "api/topic/single/" + id, token(bob)).getAsJsonObject("data").get("like_num").getAsInt() == 0);
        assertFalse(texts(likes).contains("1|"));

        run("click give_tips");
        assertTrue(device.front() instanceof PresentMoneyActivity);
        assertTrue(screen().contains("\"Bob\""));
        // After leaving the gift screen, the follow button is tapped; the backend's user info for
        // Bob, asked with Ann's token, then holds a followship object.
        run("back", "click followship_operation", "wait 1000");
        assertEquals("Followed", device.latestToast());
        assertTrue(api("GET", "api/user/info/" + bobId, token(ann)).getAsJsonObject("data").get("followship").isJsonObject());

        run("click user_avatar");
        assertEquals(HttpConstants.USER_PROFILE_URL + "/" + bobId, device.front().getIntent().getStringExtra("url"));
        run("back", "click course_container");
        assertTrue(device.front() instanceof WebActivity);
        // The course URL carries mode=app and Ann's own access token.
        assertEquals(HttpConstants.COURSE_URL + "/" + bobId + "?mode=app&access_token=" + token(ann),
                device.front().getIntent().getStringExtra("url"));
    }
}
