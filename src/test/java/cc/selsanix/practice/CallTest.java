/*
 * Plays the other side of a voice call through the backend relay. signal() sends Bob's ops to
 * Ann's app, and got() and count() read what Ann's app sent back to Bob. Each test first waits for
 * the app's signalling login flag. It then steps through invite, answer or refusal and end,
 * checking both the call screen's controls and the ops Bob received.
 */
package cc.selsanix.practice;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import cc.selsanix.R;
import cc.selsanix.app.CrashData;
import cc.selsanix.component.FloatView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CallTest extends PracticeBase {

    @Test
    public void answerControlAndEndAnIncomingCallThenTheNextCallRings() throws Exception {
        String ann = id(signedInWith("Ann"));
        String bob = id(account(newPhone(), "Bob"));
        waitUntil("signalling login by the heartbeat service", 20000, () -> CrashData.loggedIn);
        String channel = ann + "-" + bob;
        signal(bob, ann, "invite", channel);
        waitUntil("incoming call screen", 15000, () -> has("callon"));
        // The ops are matched with their JSON quotes, so "received" matches an op value in a
        // payload rather than other text containing that word.
        waitUntil("ringing reported", 15000, () -> got(bob, "call", "\"received\""));
        assertFalse(has("speaker"));

        run("click callon");
        waitUntil("accepted", 15000, () -> got(bob, "call", "\"accept\""));
        run("click speaker");
        run("click mic");
        assertEquals(R.mipmap.im_speaker_active, shadowOf(((ImageView) device.view("speaker")).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.im_mic_active, shadowOf(((ImageView) device.view("mic")).getDrawable()).getCreatedFromResId());
        run("click back");
        assertFalse(has("speaker"));
        // Back minimizes the call to a floating view added to the window manager; a touch down and
        // up on it reopens the call screen with its controls.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(device.front().getWindowManager())).getViews()) {
            if (!(v instanceof FloatView)) continue;
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
        }
        assertTrue(has("speaker"));

        signal(bob, ann, "end", channel);
        waitUntil("call screen closed", 15000, () -> !has("calloff"));
        waitUntil("call end notice to Bob", 15000, () -> got(bob, "im", "call_end"));

        signal(bob, ann, "invite", channel);
        waitUntil("second call rings", 15000, () -> has("callon"));
        run("click calloff");
        waitUntil("declined", 15000, () -> got(bob, "call", "\"refuse\""));
        assertFalse(has("calloff"));
    }

    @Test
    public void callAChatPartnerWhoDeclinesThenCallAgain() throws Exception {
        String ann = id(signedInWith("Ann"));
        String bob = id(account(newPhone(), "Bob"));
        waitUntil("signalling login", 20000, () -> CrashData.loggedIn);
        run("start UserInfoActivity userid=" + bob, "click dialogBtn", "click call");
        waitUntil("invitation to Bob", 15000, () -> got(bob, "call", "\"invite\""));
        assertTrue(has("calloff"));
        // The app names the channel with the smaller user id first, e.g. ids 7 and 3 give "3-7".
        String channel = Math.min(Integer.parseInt(ann), Integer.parseInt(bob)) + "-" + Math.max(Integer.parseInt(ann), Integer.parseInt(bob));
        assertTrue(got(bob, "call", channel));
        signal(bob, ann, "received", channel);
        signal(bob, ann, "refuse", channel);
        waitUntil("declined", 15000, () -> getString(R.string.refused_invite).equals(device.latestToast()));
        waitUntil("call screen closed", 15000, () -> !has("calloff"));

        run("click call");
        // relay/poll reads from the start of Bob's history, so after calling again the invite
        // count is 2, not 1.
        waitUntil("second invitation", 15000, () -> count(bob, "call", "\"invite\"") == 2);
    }
}
