/*
 * Runs third-party sign-ins through to a bound phone. Facebook and WeChat logins start from the
 * login form, while BindingPhoneActivity is started with type 2 and an e-mail account. Each ends
 * on the profile page naming the account, with the phone on the current user.
 */
package cc.selsanix.account;

import org.junit.Test;

import cc.selsanix.activity.LoginActivity;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.datacenter.model.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Third-party login, binding a phone (20601, 20602), invitation code. */
public class ThirdPartyTest extends AccountTest {
    @Test
    public void facebookLoginOfANewAccountBindsAPhoneThenCompletesTheProfile() throws Exception {
        toLoginForm();
        // The Facebook login yields an account named Facebook Tester, and the phone step comes
        // before its profile.
        run("click facebook", "wait 1500");
        String phone = newPhone();
        phoneAndCode("86", phone);
        run("click next", "wait 2000");
        assertEquals("Facebook Tester", text("name"));
        User user = SelsaNixApp.instance.getCurrentUser();
        assertEquals(phone, user.getPhone());
        assertEquals("Facebook Tester", user.getFull_name());
    }

    @Test
    public void weChatAccountRegisteredWithAnInvitationCodeTakesOverAPhoneBoundElsewhere() throws Exception {
        String phone = newPhone();
        // The phone first belongs to another account, so binding it here asks to move it; after
        // confirm, the old owner's phone reads empty.
        String owner = account(phone, "Owner").get("user_id").getAsString();
        toLoginForm();
        // InvitationCodeActivity gets type 3, the nickname and the unionid as extras, and
        // submitting the code returns to the login for the phone.
        run("start InvitationCodeActivity type:int=3 niceName=Wendy unionid=wx_union_1", "type invitation_code AB12",
                "click submit", "wait 2000");
        assertTrue(device.front() instanceof LoginActivity);
        phoneAndCode("86", phone);
        run("click next", "wait 1000");
        assertEquals("This phone is bound to another account. Move it here?", text("text_content"));
        run("click text_confirm", "wait 2000");
        assertEquals("Wendy", text("name"));
        assertEquals(phone, SelsaNixApp.instance.getCurrentUser().getPhone());
        assertEquals("", api("GET", "api/user/info/" + owner, null).getAsJsonObject("data").get("phone").getAsString());
    }

    @Test
    public void bindingScreenBindsAPhoneOfTheChosenCountryToAnEmailAccount() throws Exception {
        String email = "b" + newPhone() + "@example.com";
        api("POST", "api/register/email", null, "account", email, "password", enc("secret1"), "full_name", "Bea");
        toLoginForm();
        run("start BindingPhoneActivity type:int=2 account=" + email, "click next");
        assertEquals("Enter your phone number", text("text_content"));
        // Picking zone 81 here makes the stored areacode 81 rather than the default 86.
        run("click text_confirm", "click telPrefix", "type etSearch Jap", "item listView 0");
        assertEquals("+ 81", text("telPrefix"));
        String phone = newPhone();
        phoneAndCode("81", phone);
        run("click next", "wait 2000");
        assertEquals("Bea", text("name"));
        User user = SelsaNixApp.instance.getCurrentUser();
        assertEquals("81", user.getAreacode());
        assertEquals(phone, user.getPhone());
    }
}
