/*
 * Covers the forgotten-password screens for a phone account and for an e-mail account. The phone
 * path fails the local checks in turn (an empty number, a password under six characters, differing
 * repeats) before the server is asked. It then proves the change with an API login using the
 * password encoded by enc. The e-mail path runs twice: once from the login's own link and once
 * from ForgetPasswordActivity's e-mail option, and the two report the sent mail in different
 * places.
 */
package cc.selsanix.account;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cc.selsanix.R;

import cc.selsanix.activity.LoginActivity;
import cc.selsanix.activity.ResetPasswordActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A forgotten password, reset by phone or by e-mail. */
public class PasswordTest extends AccountTest {
    @Test
    public void forgottenPasswordIsResetByPhoneAfterTheFormsChecks() throws Exception {
        String phone = newPhone();
        account(phone, "Fay");
        toLoginForm();
        run("start ForgetPasswordActivity", "click forget_phone", "click next");
        assertEquals("Enter your phone number", text("text_content"));
        run("click text_confirm");
        phoneAndCode("86", phone);
        // abc has three characters, below the six-to-sixteen rule, so this submit ends in a local
        // dialog.
        run("click next", "type password abc", "type password_rep abc", "click submit");
        assertEquals("Password needs 6 to 16 characters", text("text_content"));
        run("click text_confirm", "type password secret2", "type password_rep secret3", "click submit");
        assertEquals("Passwords differ", text("text_content"));
        run("click text_confirm", "type password_rep secret2", "click submit", "wait 1500");
        assertEquals("Password changed", text("text_content"));
        run("click text_confirm");
        assertTrue(device.front() instanceof LoginActivity);
        // The login endpoint answers with code 0 for the new password, which shows the reset was
        // stored.
        assertEquals(0, api("POST", "api/login/phone", null, "account", "86-" + phone, "password", enc("secret2"),
                "grant_type", "password").get("code").getAsInt());
    }

    @Test
    public void forgottenPasswordOfAnEmailAccountSendsTheResetMail() throws Exception {
        String email = "f" + newPhone() + "@example.com";
        api("POST", "api/register/email", null, "account", email, "password", enc("secret1"), "full_name", "Flo");
        toLoginForm();
        // An unknown address gets the server's message, while a known one shows a popup window
        // instead of a dialog, read through Robolectric's latest popup.
        run("click email_login", "click forget_password", "type email nobody@example.com", "click submit", "wait 1000");
        assertEquals("account not found", text("text_content"));
        run("click text_confirm", "type email " + email, "click submit", "wait 1000");
        TextView tips = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_title);
        assertEquals("We sent a reset link to " + email, tips.getText().toString());

        // nomail is refused as not valid; the accepted address opens ResetPasswordActivity, whose
        // submit returns to the login.
        run("start ForgetPasswordActivity", "click forget_email", "type email nomail", "click submit");
        assertEquals("Email not valid", text("text_content"));
        run("click text_confirm", "type email " + email, "click submit", "wait 1000");
        assertTrue(device.front() instanceof ResetPasswordActivity);
        assertEquals("We sent a reset link to " + email, text("reset_email_tips"));
        run("click submit");
        assertTrue(device.front() instanceof LoginActivity);
    }
}
