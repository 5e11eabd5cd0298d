package cc.selsanix.account;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;

import cc.selsanix.activity.GroupInfoActivity;
import cc.selsanix.activity.LoginActivity;
import cc.selsanix.activity.LoginInfoActivity;
import cc.selsanix.activity.MainActivity;
import cc.selsanix.activity.SplashActivity;
import cc.selsanix.activity.TopicPolyActivity;
import cc.selsanix.activity.WebActivity;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.utils.OnLineConfigUtil;
import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Launch, first start's intro, welcome back, login intro. */
public class StartTest extends AccountTest {
    @Test
    public void signedInUserIsWelcomedBackThenReachesTheMainScreen() throws Exception {
        signedIn(newPhone(), "Ann");
        // The welcome screen shows the name and a day count, then goes on to the main screen
        // without input.
        waitFor(LoginInfoActivity.class);
        assertEquals("Ann", text("user_name"));
        assertEquals("Day 1 with us", text("login_day"));
        waitFor(MainActivity.class);
    }

    @Test
    public void signedOutStartSavesTheOnlineConfigAndShowsTheIntroThenTheLoginForm() throws Exception {
        // A unique image URL set before launch lets the test prove the saved config came from this
        // start.
        String image = HttpConstants.BASE_URL + "uploads/launch-" + newPhone() + ".png";
        api("POST", "relay/config", null, "key", "launch_image", "value", image);
        try {
            launch();
            run("wait 2500");
            assertTrue(device.front() instanceof LoginActivity);
            assertEquals(image, OnLineConfigUtil.getConfigValue(device.front(), "launch_image"));
            run("click an_view");
            // The form opens with the default zone +86 on the code login.
            assertEquals("+ 86", text("telPrefix"));
            assertEquals("Sign in with code", text("login"));
        } finally {
            api("POST", "relay/config", null, "key", "launch_image", "value", "");
        }
    }

    @Test
    public void firstStartShowsTheIntro() throws Exception {
        device = new Device().launch(); // a new install: nothing marks the intro seen
        run("wait 2500");
        assertTrue(device.front() instanceof SplashActivity);
    }

    @Test
    public void afterTheSettingsSignOutTheStartShowsTheLogin() throws Exception {
        signedIn(newPhone(), "Sid");
        waitFor(MainActivity.class);
        // relativeLayout6 in the settings and its confirm sign out, leaving the intro on top.
        run("start SetingActivity", "click relativeLayout6", "click text_confirm");
        waitFor(SplashActivity.class);
        run("item view_pager 2", "click view_pager"); // the login, over the main screen left from before the sign-out
        waitFor(LoginActivity.class);
        // A fresh StartActivity after the sign-out goes to the login, not the welcome screen.
        run("start StartActivity");
        waitFor(LoginActivity.class);
    }

    @Test
    public void linksOpenTheirScreensForASignedInUser() throws Exception {
        signedIn(newPhone(), "Lin");
        waitFor(MainActivity.class);
        // Each link's query value becomes an extra: uid is appended to USER_PROFILE_URL, id
        // becomes the int topic_poly_id, and gid becomes group_id.
        openFromOutside(new Intent(Intent.ACTION_VIEW, Uri.parse("selsanix://profile?uid=7")));
        waitFor(WebActivity.class);
        assertEquals(HttpConstants.USER_PROFILE_URL + "/7", device.front().getIntent().getStringExtra("url"));
        openFromOutside(new Intent(Intent.ACTION_VIEW, Uri.parse("selsanix://topic_poly?id=3")));
        waitFor(TopicPolyActivity.class);
        assertEquals(3, device.front().getIntent().getIntExtra("topic_poly_id", 0));
        openFromOutside(new Intent(Intent.ACTION_VIEW, Uri.parse("selsanix://group_info?gid=g9")));
        waitFor(GroupInfoActivity.class);
        assertEquals("g9", device.front().getIntent().getStringExtra("group_id"));
    }

    @Test
    public void aTopicLinkWithoutAnIdLeadsToTheMainScreen() throws Exception {
        signedIn(newPhone(), "Lin");
        waitFor(MainActivity.class);
        // Without an id the topic link passes through the welcome screen and ends on the main
        // screen.
        openFromOutside(new Intent(Intent.ACTION_VIEW, Uri.parse("selsanix://topic_poly")));
        waitFor(LoginInfoActivity.class);
        waitFor(MainActivity.class);
    }
}
