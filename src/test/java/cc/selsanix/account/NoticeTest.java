/*
 * Checks how the app ends or keeps a session the server or the IM side takes away, and the intro
 * pager it falls back to. Sign-out is forced either by overwriting the stored tokens or by posting
 * a session message on the IM relay channel from the user to itself. The tests then check that the
 * current user and the saved access_token are gone, or that the IM login returns.
 */
package cc.selsanix.account;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tencent.TIMManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.support.design.widget.TabLayout;

import cc.selsanix.R;
import cc.selsanix.activity.AlertActivity;
import cc.selsanix.activity.LoginActivity;
import cc.selsanix.activity.MainActivity;
import cc.selsanix.activity.SplashActivity;
import cc.selsanix.app.SelsaNixApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Notices, forced logout, intro pager. */
public class NoticeTest extends AccountTest {
    private String lastDialogText() {
        // Reads the most recent dialog Robolectric recorded, which may sit over a screen that has
        // already changed.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_content)).getText().toString();
    }

    /** The user's IM logs in on another device (its stand-in announces the new session). */
    private void loginElsewhere(JsonObject token) throws Exception {
        String uid = token.get("user_id").getAsString();
        // The main screen must be up before the message is sent; the alert activity that then
        // opens carries the choice.
        waitFor(MainActivity.class);
        api("POST", "relay/send", null, "channel", "im", "from", uid, "to", uid, "payload", "{\"session\":\"other device\"}");
        waitFor(AlertActivity.class);
        assertEquals("Your account was signed in on another device. Tap OK to stay signed in here, or Cancel to sign out.", frontText(R.id.text_content));
    }

    @Test
    public void sessionTheServerNoLongerTakesEndsOnTheLoginWithTheExpiredNotice() throws Exception {
        signedIn(newPhone(), "Ola");
        waitFor(MainActivity.class);
        // Both tokens are overwritten, so the request made after tab 3 is selected can't be
        // answered with either of them.
        SelsaNixApp.instance.getTokenInfo().setAccessToken("expired");
        SelsaNixApp.instance.getTokenInfo().setRefreshToken("expired");
        ((TabLayout) ReflectionHelpers.getField(device.front(), "tabLayout")).getTabAt(3).select();
        waitFor(LoginActivity.class);
        assertEquals("Session expired, sign in again", lastDialogText());
        assertNull(SelsaNixApp.instance.getCurrentUser());
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("SP", 0).getString("access_token", null));
    }

    @Test
    public void loginElsewhereSignsOutOnCancelAndTheIntroLeadsToTheLogin() throws Exception {
        loginElsewhere(signedIn(newPhone(), "Kai"));
        // Besides the alert activity, a dialog with a shorter notice is recorded.
        assertEquals("Your account signed in on another device", lastDialogText());
        device.front().findViewById(R.id.text_cancle).performClick();
        waitFor(SplashActivity.class);
        assertNull(SelsaNixApp.instance.getCurrentUser());
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("SP", 0).getString("access_token", null));
        // The intro pager has three pages: a tap on the first stays on the intro, and only a tap
        // on page index 2 opens the login.
        ViewPager pages = (ViewPager) device.view("view_pager");
        assertEquals(3, pages.getAdapter().getCount());
        pages.performClick();
        assertTrue(device.front() instanceof SplashActivity);
        pages.setCurrentItem(2);
        pages.performClick();
        waitFor(LoginActivity.class);
    }

    @Test
    public void loginElsewhereReconnectsOnConfirm() throws Exception {
        JsonObject token = signedIn(newPhone(), "Rex");
        loginElsewhere(token);
        // While the alert is up the IM has no login user; confirm logs it in again under the same
        // user id and returns to the main screen.
        assertNull(TIMManager.getInstance().getLoginUser());
        device.front().findViewById(R.id.text_confirm).performClick();
        waitFor(MainActivity.class);
        assertEquals(token.get("user_id").getAsString(), TIMManager.getInstance().getLoginUser());
    }
}
