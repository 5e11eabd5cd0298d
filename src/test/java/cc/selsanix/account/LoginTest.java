/*
 * Drives the login screen through device scripts, then checks both what the screens show and what
 * the server stored, using AccountTest's helpers. Each test starts with toLoginForm, which passes
 * the intro. phoneAndCode reads the code the server issued for a zone and phone, so its zone must
 * match the prefix shown in the form. Numbers come from newPhone, and some accounts are prepared
 * with api calls before the UI runs.
 */
package cc.selsanix.account;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import cc.selsanix.activity.LoginActivity;
import cc.selsanix.activity.MainActivity;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.utils.SharedPreferencesUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Login, country pickers, profile and currency, bind phone in the login. */
public class LoginTest extends AccountTest {
    @Test
    public void newUserLogsInWithACodeCompletesTheProfileAndCurrencyThenReachesTheMainScreen() throws Exception {
        toLoginForm();
        // Searching "Jap" and taking row 0 sets the prefix, checked below as "+ 81", so
        // phoneAndCode gets zone "81".
        run("click telPrefix", "type etSearch Jap", "item listView 0");
        assertEquals("+ 81", text("telPrefix"));
        String phone = newPhone();
        phoneAndCode("81", phone);
        run("click login", "wait 1500");
        // A new account does not reach the main screen; the profile form's next button shows
        // instead.
        assertTrue(device.view("view_next").isShown());

        // Next with no nickname only toasts, and after a name, next with no photo toasts again, so
        // the fields are checked in that order.
        run("click view_next");
        assertEquals("Enter a nickname", device.latestToast());
        run("type name Zed", "click view_next");
        assertEquals("Add a photo", device.latestToast());
        run("click female_check", "click countryRl", "type etSearch Kor", "item listView 0", "click constellationRl", "click submit",
                "type et_self hello there", "click user_head_pic", "click text_camera"); // the camera answers with a photo (Device)
        // The upload runs in the background, so the fragment's user is read by reflection and
        // polled until its original avatar path holds the upload folder; next is clicked only
        // after that.
        Object form = ReflectionHelpers.getField(device.front(), "perfectUserInfoFragment");
        waitUntil("the upload", 10000, () -> String.valueOf(((User) ReflectionHelpers.getField(form, "user")).getAvatar_original()).contains("/uploads/image/"));
        run("click view_next");
        waitUntil("the currency page", 10000, () -> { // it opens once the profile is saved
            try {
                // Until the currency page exists, device.view throws IllegalArgumentException,
                // which the lambda turns into false so the polling goes on.
                return device.view("sb_line").isShown();
            } catch (IllegalArgumentException notYet) {
                return false;
            }
        });
        // Submitting a currency asks for confirmation, and only text_confirm saves it and lets
        // MainActivity open.
        run("click sb_line", "click submit");
        assertEquals("Set your currency to USD?", text("text_content"));
        run("click text_confirm");
        waitFor(MainActivity.class);

        // The server's record is compared with each choice made in the UI: zone 81, the nickname,
        // gender -1 after female_check, KR, constellation 1, the intro text, USD and the uploaded
        // avatar.
        User user = SelsaNixApp.instance.getCurrentUser();
        JsonObject saved = api("GET", "api/user/info/" + user.getUser_id(), null).getAsJsonObject("data");
        assertEquals("81", saved.get("areacode").getAsString());
        assertEquals("Zed", saved.get("full_name").getAsString());
        assertEquals(-1, saved.get("gender").getAsInt());
        assertEquals("KR", saved.get("country").getAsString());
        assertEquals(1, saved.get("constellation").getAsInt());
        assertEquals("hello there", saved.get("intro").getAsString());
        assertEquals("USD", saved.get("currency").getAsString());
        assertTrue(saved.get("avatar").getAsString().contains("uploads/image/"));
    }

    @Test
    public void leavingTheProfilePageAsksThenSignsOutAndTheNextAccountGetsItsOwnPage() throws Exception {
        toLoginForm();
        phoneAndCode("86", newPhone());
        // Back on the profile page asks to complete it; cancel keeps the page, while back again
        // and confirm signs out, clearing the current user and the stored access_token.
        run("click login", "wait 1500", "back");
        assertEquals("Please complete your profile", text("text_content"));
        run("click text_cancle");
        assertTrue(device.view("view_next").isShown());
        run("back", "click text_confirm");
        assertTrue(device.view("login").isShown());
        assertNull(SelsaNixApp.instance.getCurrentUser());
        assertNull(device.front().getSharedPreferences("SP", 0).getString("access_token", null));

        String named = newPhone();
        // The second account gets the name Bo through the API before its first UI login, and the
        // profile page then shows that name rather than anything left from the account signed out
        // above.
        api("POST", "api/user/perfect", api("POST", "api/login/phone", null, "account", "86-" + named, "phone_code", smsCode("86", named),
                "grant_type", "password").getAsJsonObject("data").get("access_token").getAsString(), "full_name", "Bo");
        phoneAndCode("86", named);
        run("click login", "wait 1500");
        assertEquals("Bo", text("name"));
    }

    @Test
    public void passwordLoginShowsTheFormsAndTheServersMessagesThenSignsIn() throws Exception {
        String phone = newPhone();
        // The password is set through the API with enc, the same transform the app applies, so the
        // password tab can sign in with the plain text.
        api("POST", "api/setting/set_password", account(phone, "Pat").get("access_token").getAsString(), "password", enc("secret1"));
        toLoginForm();
        // With code 0000 the server refuses the login, and its message is shown in the dialog
        // under the app's own title.
        run("type phone " + phone, "type vCode 0000", "click login", "wait 1000");
        assertEquals("Sign in failed", text("text_title"));
        assertEquals("the verification code is wrong or expired", text("text_content"));
        run("click text_confirm");
        // Tab 1 switches to passwords: the same vCode field then takes the password, and an empty
        // one is refused before any request.
        tab(1);
        assertEquals("Sign in", text("login"));
        run("click login");
        assertEquals("Enter a password", text("text_content"));
        run("click text_confirm", "type vCode wrong12", "click login", "wait 1000");
        assertEquals("Tip", text("text_title"));
        assertEquals("wrong password", text("text_content"));
        run("click text_confirm", "type vCode secret1", "click login");
        waitFor(MainActivity.class);
        assertEquals("Pat", SelsaNixApp.instance.getCurrentUser().getFull_name());
        // After a password login the phone is kept as login_name with login_type "1".
        assertEquals(phone, SharedPreferencesUtil.getString(device.front(), "login_name", ""));
        assertEquals("1", SharedPreferencesUtil.getString(device.front(), "login_type", ""));
    }

    @Test
    public void emailAccountWithoutPhoneBindsOneAfterItsLogin() throws Exception {
        String email = "e" + newPhone() + "@example.com";
        api("POST", "api/register/email", null, "account", email, "password", enc("secret1"), "full_name", "Em");
        toLoginForm();
        // An e-mail account has no phone, so its login goes on to a bind step, where next without
        // a number is refused before any request.
        run("click email_login", "type userName " + email, "type password secret1", "click login", "wait 1500");
        run("click next");
        assertEquals("Enter your phone number", text("text_content"));
        run("click text_confirm");
        String phone = newPhone();
        phoneAndCode("86", phone);
        // After the code the app stays on LoginActivity with the profile page, and the current
        // user holds both the e-mail and the phone.
        run("click next", "wait 2000");
        assertTrue(device.front() instanceof LoginActivity);
        assertEquals("Em", text("name"));
        User user = SelsaNixApp.instance.getCurrentUser();
        assertEquals(email, user.getEmail());
        assertEquals(phone, user.getPhone());
    }
}
