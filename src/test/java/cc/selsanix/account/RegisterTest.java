/*
 * Exercises registration through SelectRegTypeActivity by phone and by e-mail, and through the
 * older RegProfileOtherInfoActivity opened straight from an intent. Each path first fails a local
 * check and then succeeds. The tests then compare the signed-in user, or the screen that follows,
 * with what was entered. The phone test also logs in through the API with enc, showing the
 * password was stored as the app encodes it.
 */
package cc.selsanix.account;

import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import cc.selsanix.activity.EmailVerificationActivity;
import cc.selsanix.activity.LoginActivity;
import cc.selsanix.activity.RegProfileOtherInfoActivity;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.datacenter.model.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Registering by phone or by e-mail, the registration type, the older second step. */
public class RegisterTest extends AccountTest {
    @Test
    public void phoneRegistrationChecksTheFormThenSignsTheNewUserIn() throws Exception {
        toLoginForm();
        // Register with nothing typed fails first on the missing phone number.
        run("start SelectRegTypeActivity", "click otherReg", "click telReg", "click register");
        assertEquals("Sign up failed", text("text_title"));
        assertEquals("Enter your phone number", text("text_content"));
        String phone = newPhone();
        run("click text_confirm");
        phoneAndCode("86", phone);
        // abc breaks the six-to-sixteen rule; showCode then reveals the invitation field so INV9
        // can be typed.
        run("type nickname Reggie", "type password abc", "click register");
        assertEquals("Password needs 6 to 16 characters", text("text_content"));
        run("click text_confirm", "type password secret1", "click showCode", "type invitation_code INV9", "click register", "wait 2000");
        assertTrue(device.front() instanceof LoginActivity);
        assertEquals("Reggie", text("name"));
        User user = SelsaNixApp.instance.getCurrentUser();
        assertEquals(phone, user.getPhone());
        // Code 0 from a password login shows the registration stored secret1.
        assertEquals(0, api("POST", "api/login/phone", null, "account", "86-" + phone, "password", enc("secret1"),
                "grant_type", "password").get("code").getAsInt());
    }

    @Test
    public void emailRegistrationTellsOfTheMailThenItsLoginAsksForAPhone() throws Exception {
        toLoginForm();
        String email = "r" + newPhone() + "@example.com";
        // bad is refused as an e-mail before the server is asked; the real address opens the
        // verification screen naming it.
        run("start SelectRegTypeActivity", "click otherReg", "click emailReg", "type email bad", "type nickname Ella",
                "type password secret1", "click next");
        assertEquals("Email not valid", text("text_content"));
        run("click text_confirm", "type email " + email, "click next", "wait 1500");
        assertTrue(device.front() instanceof EmailVerificationActivity);
        assertEquals("We sent a mail to " + email, text("tips"));
        // Login from the mail notice lands on the code login with an empty phone field.
        run("click login", "wait 1500");
        assertTrue(device.front() instanceof LoginActivity);
        assertTrue(device.view("getCode").isShown());
        assertEquals("", text("phone"));
    }

    @Test
    public void olderSecondStepRegistersWithCountryAndLanguagesThenSignsIn() throws Exception {
        toLoginForm();
        // A 20 by 20 PNG is written to the cache so the avatar path in the User points to a real
        // image file.
        File avatar = new File(RuntimeEnvironment.getApplication().getCacheDir(), "reg.png");
        try (FileOutputStream out = new FileOutputStream(avatar)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        User user = new User();
        String email = "o" + newPhone() + "@example.com";
        user.setEmail(email);
        user.setPassword("secret1");
        user.setFull_name("Olga");
        user.setAvatar(avatar.getPath());
        user.setGender(1);
        // The User goes in as the intent's "user" extra, so the screen starts with e-mail,
        // password, name, avatar and gender set, leaving country and languages.
        openFromOutside(new Intent(RuntimeEnvironment.getApplication(), RegProfileOtherInfoActivity.class).putExtra("user", user));
        // The first submit, before country and languages are set, stays on the screen; the country
        // search takes row 0, and each language picker takes a row and its own submit.
        run("menu action_submit", "click select_country_row", "wait 500", "type etSearch Ger", "item listView 0",
                "click select_nativeLang_row", "wait 1000", "item list 0", "click submit",
                "click select_secondLang_row", "wait 500", "item list 1", "click submit");
        assertEquals("Germany", text("select_country_value"));
        // The second submit registers and signs in, and the user then carries DE and both chosen
        // languages.
        run("menu action_submit", "wait 3000");
        User signedIn = SelsaNixApp.instance.getCurrentUser();
        assertEquals(email, signedIn.getEmail());
        assertEquals("DE", signedIn.getCountry());
        assertEquals(2, signedIn.getUser_language().size());
    }
}
