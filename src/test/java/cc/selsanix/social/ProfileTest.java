/*
 * Checks the Me tab against follows made through the API: Ann follows Bob and Cat and Bob follows
 * her, so the tab must show two follows and one fan, and the two lists must lead to Cat and Bob.
 * The verification entry is then followed through two states, with the web form sent by submit.
 */
package cc.selsanix.social;

import com.google.gson.JsonObject;

import org.junit.Test;

import cc.selsanix.activity.FansListActivity;
import cc.selsanix.activity.FollowActivity;
import cc.selsanix.activity.WebActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Me tab's summary with its counts and links, and getting verified. */
public class ProfileTest extends SocialBase {
    @Test
    public void meTabShowsCountsAndLeadsToListsAndVerification() throws Exception {
        JsonObject bob = account(newPhone(), "Bob");
        JsonObject cat = account(newPhone(), "Cat");
        start("Ann");
        // Bob's follow gives Ann her one fan; the next two lines give her two follows.
        api("POST", "api/user/follow/add", tok(bob), "follow_user_id", me);
        api("POST", "api/user/follow/add", token, "follow_user_id", id(bob));
        api("POST", "api/user/follow/add", token, "follow_user_id", id(cat));
        tab(3);
        assertEquals("Ann", text("name"));
        assertEquals("2", text("follow_count"));
        assertEquals("1", text("fans_count"));
        // A new account is expected to show a zero balance and the password tip.
        assertEquals("$0.0", text("balance"));
        assertEquals("Set a password for your account", text("top_tips"));

        run("click followLayout");
        front(FollowActivity.class);
        await("list", "Cat");
        run("back", "click fansLayout");
        front(FansListActivity.class);
        await("list", "Bob");
        run("back");

        // status 2 (a phone is bound, nothing applied yet): the type dialog, then the form of the chosen type
        run("click auth_layout");
        appears("daren_lin");
        run("click daren_lin");
        String form = front(WebActivity.class).getIntent().getStringExtra("url");
        // The form url carries Ann's token and is_redirect=0.
        assertTrue(form, form.contains("auth/form?access_token=" + token + "&is_redirect=0"));
        submit("web/auth/form", "access_token", token, "type", "personal", "auth_name", "Ann Teaches");
        // Clicking the entry again shows the screen that matches the changed status.
        run("back", "click auth_layout");
        // status 5 (applied): the review page at once
        assertTrue(front(WebActivity.class).getIntent().getStringExtra("url").contains("auth/review"));
    }
}
