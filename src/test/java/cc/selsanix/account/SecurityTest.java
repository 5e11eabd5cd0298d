/*
 * Tests the account-security screens reached from the profile tab: binding a phone to an e-mail
 * account, changing and setting a password, and binding an e-mail. Accounts are prepared with api
 * calls. One test signs in by writing the token, user id and user JSON into the "SP" preferences
 * before launch. profileTab needs MainActivity in front, since it selects tab 3 of its tabLayout
 * by reflection. Most steps alternate a local check with a server one, each ending in a dialog
 * read from text_content and closed with text_confirm.
 */
package cc.selsanix.account;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import android.support.design.widget.TabLayout;

import cc.selsanix.activity.AccountSecurityActivity;
import cc.selsanix.activity.LoginActivity;
import cc.selsanix.activity.MainActivity;
import cc.selsanix.activity.WebActivity;
import cc.selsanix.common.HttpConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Change password, bind or change phone and e-mail, password check, auth type dialog. */
public class SecurityTest extends AccountTest {
    /**
     * Waits for MainActivity, selects tab 3 by reflection and gives it half a second to load.
     */
    private void profileTab() throws Exception {
        waitFor(MainActivity.class);
        ((TabLayout) ReflectionHelpers.getField(device.front(), "tabLayout")).getTabAt(3).select();
        run("wait 500");
    }

    @Test
    public void phonelessAccountIsSentFromItsProfileToBindAPhoneAfterItsPasswordCheck() throws Exception {
        String email = "s" + newPhone() + "@example.com";
        api("POST", "api/register/email", null, "account", email, "password", enc("secret1"), "full_name", "Sue");
        // The token endpoint returns access_token and user_id, and the user's info fetched with
        // them is stored as JSON so the app starts signed in.
        JsonObject token = api("POST", "v1/oauth/access_token", null, "username", email, "password", "secret1", "grant_type", "password");
        String t = token.get("access_token").getAsString();
        JsonObject user = api("GET", "api/user/info/" + token.get("user_id").getAsString(), t).getAsJsonObject("data");
        RuntimeEnvironment.getApplication().getSharedPreferences("SP", 0).edit().putString("access_token", t)
                .putString("user_id", token.get("user_id").getAsString()).putString("user", user.toString()).commit();
        launch();
        profileTab();
        // With no phone bound, the verification entry asks to bind one, and confirm opens the
        // security screen showing the phone unbound and the e-mail.
        run("click auth_layout", "wait 1000");
        assertEquals("Please bind your phone number", text("text_content"));
        run("click text_confirm", "wait 1000");
        assertEquals("Not bound", text("phone_text"));
        assertEquals(email, text("email_text"));
        // Changing the phone first checks the password on the server; the code step only follows
        // once secret1 passes.
        run("click phone_row", "type password wrong11", "click next", "wait 1000");
        assertEquals("wrong password", text("text_content"));
        run("click text_confirm", "type password secret1", "click next", "wait 1000");
        String phone = newPhone();
        phoneAndCode("86", phone);
        run("click next", "wait 1500");
        assertTrue(device.front() instanceof AccountSecurityActivity);
        assertEquals("Changed", device.latestToast());
        // The bound number is shown as "+86 " followed by the number.
        assertEquals("+86 " + phone, text("phone_text"));
    }

    @Test
    public void passwordIsChangedFromTheSettingsAfterTheFormsChecks() throws Exception {
        String phone = newPhone();
        api("POST", "api/setting/set_password", signedIn(phone, "Cy").get("access_token").getAsString(), "password", enc("secret1"));
        profileTab();
        // The first submit lacks the old password and fails locally; then nope99 with differing
        // repeats fails on the repeat before the server can judge the old password.
        run("click settinglayout", "click relativeLayout4", "type password secret2", "click submit");
        assertEquals("Old password is wrong", text("text_content"));
        run("click text_confirm", "type old_password nope99", "type password_rep secret3", "click submit");
        assertEquals("Passwords differ", text("text_content"));
        run("click text_confirm", "type password_rep secret2", "click submit", "wait 1000");
        assertEquals("the old password is wrong", text("text_content"));
        run("click text_confirm", "type old_password secret1", "click submit", "wait 1000");
        assertEquals("Password changed", text("text_content"));
        run("click text_confirm");
        // A changed password sends the user to the login, and an API login with secret2 returns
        // code 0.
        assertTrue(device.front() instanceof LoginActivity);
        assertEquals(0, api("POST", "api/login/phone", null, "account", "86-" + phone, "password", enc("secret2"),
                "grant_type", "password").get("code").getAsInt());
    }

    @Test
    public void accountWithoutPasswordSetsOneFromTheProfileTip() throws Exception {
        String phone = newPhone();
        signedIn(phone, "Pia");
        profileTab();
        assertEquals("Set a password for your account", text("top_tips"));
        run("click top_tips", "type password secret1", "type password_rep secret2", "click submit");
        assertEquals("Passwords differ", text("text_content"));
        run("click text_confirm", "type password_rep secret1", "click submit", "wait 1000");
        assertEquals("Password changed", device.latestToast());
        assertTrue(device.front() instanceof MainActivity);
        assertFalse(device.view("top_tips").isShown());
        assertEquals(0, api("POST", "api/login/phone", null, "account", "86-" + phone, "password", enc("secret1"),
                "grant_type", "password").get("code").getAsInt());
    }

    @Test
    public void verificationAsksTheTypeAndAnEmailIsBoundWithItsNotice() throws Exception {
        String phone = newPhone();
        String t = signedIn(phone, "Vi").get("access_token").getAsString();
        profileTab();
        // jiguo_lin in the type dialog opens a WebActivity whose url adds the access token and
        // is_redirect=0 to AUTH_INFO_URL.
        run("click auth_layout", "wait 1000", "click jiguo_lin");
        waitFor(WebActivity.class);
        assertEquals(HttpConstants.AUTH_INFO_URL + "?access_token=" + t + "&is_redirect=0", device.front().getIntent().getStringExtra("url"));

        String email = "v" + phone + "@example.com";
        // v@x is refused before any request, an address registered to another account gets the
        // server's message, and a free one shows the mail notice.
        run("start AccountSecurityActivity", "wait 1000", "click email_row", "type email v@x", "click next");
        assertEquals("Email not valid", text("text_content"));
        String taken = "t" + phone + "@example.com";
        api("POST", "api/register/email", null, "account", taken, "password", enc("secret1"), "full_name", "Tom");
        run("click text_confirm", "type email " + taken, "click next", "wait 1000");
        assertEquals("this e-mail belongs to another account", text("text_content"));
        run("click text_confirm", "type email " + email, "click next", "wait 1000");
        assertEquals("We sent a mail to " + email, text("tips"));
        // Retransmit repeats the notice as a toast; back returns to the security screen, which now
        // lists the e-mail.
        run("click retransmit", "wait 1000");
        assertEquals("We sent a mail to " + email, device.latestToast());
        run("click back", "wait 1000");
        assertEquals(email, text("email_text"));
    }
}
