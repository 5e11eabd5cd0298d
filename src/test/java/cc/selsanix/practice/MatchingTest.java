/*
 * Tests practice-partner matching from Ann's side. It covers a waiting queue in MatchingActivity
 * that a teacher joins through v1/matching, leaving that queue, and MatchFragment's match cards,
 * which the tests attach to the main activity themselves. The partner side is played with API
 * calls and backend accounts. Outcomes are read from labels, from the activity in front and from
 * the peer extra passed to ConversationActivity.
 */
package cc.selsanix.practice;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;

import cc.selsanix.R;
import cc.selsanix.activity.ConversationActivity;
import cc.selsanix.activity.MainActivity;
import cc.selsanix.activity.MatchingActivity;
import cc.selsanix.fragment.MatchFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MatchingTest extends PracticeBase {

    /**
     * Returns the TextView's current text; an id of another view type fails the cast.
     */
    String text(String id) {
        return ((TextView) device.view(id)).getText().toString();
    }

    @Test
    public void waitForAPartnerThenChatWithHim() throws Exception {
        signedInWith("Ann", CHINESE_NATIVE_LEARNS_ENGLISH);
        JsonObject tom = teacher("Tom", 10);
        run("start MatchingActivity action:int=1 language_id:int=22");
        waitUntil("waiting", 15000, () -> has("top_label"));
        // With Ann alone in the queue, the label is the wating_num format filled with 1.
        assertEquals(String.format(getString(R.string.wating_num), 1), text("top_label"));
        // Tom asks to match in the same language 22; a status of 2 in his reply goes with Ann's
        // screen switching to the success state.
        JsonObject match = api("GET", "v1/matching", token(tom), "action", "2", "language_id", "22");
        assertEquals(2, match.get("status").getAsInt());
        waitUntil("matched", 15000, () -> getString(R.string.matching_successs).equals(text("state_label")));
        assertEquals("Tom", text("top_label"));
        run("click start_im_text");
        assertTrue(device.front() instanceof ConversationActivity);
        assertEquals(id(tom), device.front().getIntent().getStringExtra("peer"));
    }

    @Test
    public void stopWaiting() throws Exception {
        signedInWith("Ann", CHINESE_NATIVE_LEARNS_ENGLISH);
        JsonObject tom = teacher("Tom", 10);
        run("start MatchingActivity action:int=1 language_id:int=22");
        waitUntil("waiting", 15000, () -> has("top_label"));
        run("click cancel_text", "click text_confirm");
        waitUntil("closed", 15000, () -> !(device.front() instanceof MatchingActivity));
        // Once Ann has left, Tom's same request gets status 1 instead of the 2 of a match.
        assertEquals(1, api("GET", "v1/matching", token(tom), "action", "2", "language_id", "22").get("status").getAsInt());
        // Withdraws the request that Tom's call just made.
        api("POST", "v1/matching/cancel", token(tom));
    }

    @Test
    public void browseMatchCardsThenChat() throws Exception {
        signedInWith("Ann", CHINESE_NATIVE_LEARNS_ENGLISH);
        JsonObject minjun = account(newPhone(), "Minjun", "mother_langs[0][language_id]", "50", "mother_langs[0][level]", "5");
        // the app hosts the card screen on its main screen; nothing else shows it now
        ((MainActivity) device.front()).getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new MatchFragment()).commitNow();
        ViewPager cards = (ViewPager) device.view("viewpager");
        waitUntil("Minjun's card", 15000, () -> find(cards, "Minjun") != null);
        assertTrue(find(cards, "한국어") != null);
        View card = find(cards, "Minjun");
        while (!card.hasOnClickListeners()) card = (View) card.getParent();
        tap(card); // a tap on the card beside its language row
        assertTrue(device.front() instanceof ConversationActivity);
        assertEquals(id(minjun), device.front().getIntent().getStringExtra("peer"));
    }

    @Test
    public void aFilterWithNoMatchesEmptiesTheCards() throws Exception {
        signedInWith("Ann", CHINESE_NATIVE_LEARNS_ENGLISH);
        account(newPhone(), "Minjun", "mother_langs[0][language_id]", "50", "mother_langs[0][level]", "5");
        MatchFragment match = new MatchFragment();
        ((MainActivity) device.front()).getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, match).commitNow();
        waitUntil("Minjun's card", 15000, () -> find(device.view("viewpager"), "Minjun") != null);
        // Chinese and English, chosen earlier (the backend matches one language, so none)
        cc.selsanix.utils.SharedPreferencesUtil.putString(device.front(), "topic_filter_lang", "15,22");
        // the card screen's own Filter item (the feed under it has one of its own)
        match.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_settings));
        // Gives the filter screen opened by the menu item time to appear before it is closed.
        run("wait 500");
        run("click close");
        // After the filter closes, no card matches both stored languages, so blank_page replaces
        // the pager.
        waitUntil("the blank page", 15000, () -> has("blank_page"));
        assertFalse(has("viewpager"));
    }
}
