/*
 * Checks the older conversation list on ContactsActivity, where friend requests are gathered in
 * one system row and answered on a sub-list. It also covers the information notices and the
 * full-size photo screen. The helpers conversations, rowOf and click locate the
 * MyConversationListFragment's list, pick a row by conversation type and open it. rong builds the
 * message element that the older chat reads: the tag goes in desc and Base64 JSON goes in data.
 */
package cc.selsanix.messaging;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

import cc.selsanix.activity.ContactsActivity;
import cc.selsanix.activity.ConversationActivity;
import cc.selsanix.activity.IMPhotoActivity;
import cc.selsanix.activity.SubActivity;
import cc.selsanix.component.MyConversationListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RongEraTest extends MessagingTest {
    /** The older conversation list: friend requests gathered in one row, answered on the sub-list; a chat row opens the chat. */
    @Test
    public void olderListGathersFriendRequestsAndOpensChats() throws Exception {
        JsonObject ann = startAs("Ann");
        String me = id(ann);
        String bob = id(account(newPhone(), "Bob"));
        JsonObject dan = account(newPhone(), "Dan");
        send(bob, me, false, text("hello Ann"));
        run("wait 1200");
        api("PUT", "v1/friend_request/" + me, dan.get("access_token").getAsString());
        // Three arrivals: Bob's text plus Dan's request, which counts twice.
        arrived(3);
        run("start ContactsActivity", "wait 500");
        assertTrue(device.front() instanceof ContactsActivity);
        ListView list = conversations();
        assertEquals(3, list.getCount());
        showing("Dan wants to be your friend");
        String screen = screenText();
        assertTrue(screen, screen.contains(device.front().getString(cc.selsanix.R.string.add_friend)));
        assertTrue(screen.contains("hello Ann"));

        // The row is picked by conversation type rather than by position, because the order of the
        // system row and Bob's row is not fixed here.
        click(list, rowOf(list, io.rong.imlib.model.Conversation.ConversationType.SYSTEM));
        assertTrue(device.front() instanceof SubActivity);
        // The count stored under add_friend_msg_count must be empty or absent once the sub-list
        // has been opened; the empty default makes both cases pass.
        assertEquals("", device.front().getSharedPreferences("SP", 0).getString("add_friend_msg_count", ""));
        run("wait 500", "click rc_add");
        showing(device.front().getString(cc.selsanix.R.string.added)); // shown before the server answers
        until("Dan added", () -> ("[" + id(dan) + "]").equals(get("v1/friends", ann.get("access_token").getAsString())));

        back();
        list = conversations();
        // Bob's row is found by its target id, so the test does not depend on where the row sits
        // after the request changed.
        for (int i = 0; i < list.getCount(); i++) {
            if (bob.equals(((io.rong.imkit.model.UIConversation) list.getItemAtPosition(i)).getConversationTargetId())) click(list, i);
        }
        assertTrue(device.front() instanceof ConversationActivity);
        assertEquals(bob, device.front().getIntent().getStringExtra("peer"));
    }

    /** A row view reused for another request (as the list does) offers that request's own button, not "added". */
    @Test
    public void reusedRequestRowOffersToAgree() throws Exception {
        String me = id(startAs("Ann"));
        // Two requests, from Dan and from Eve, give the sub-list exactly two rows; the index flip
        // below relies on that.
        for (String name : new String[]{"Dan", "Eve"}) api("PUT", "v1/friend_request/" + me, account(newPhone(), name).get("access_token").getAsString());
        arrived(4); // each request comes as a notice and as a system message
        run("start ContactsActivity", "wait 500");
        click(conversations(), rowOf(conversations(), io.rong.imlib.model.Conversation.ConversationType.SYSTEM));
        ListView requests = ((ListFragment) ((SubActivity) device.front()).getSupportFragmentManager().getFragments().get(0)).getListView();
        assertEquals(2, requests.getCount());
        // The first shown add button is kept; after the click it shows the added text.
        android.widget.TextView add = (android.widget.TextView) shownView("rc_add");
        View row = add;
        while (row.getParent() != requests) row = (View) row.getParent();
        run("click rc_add");
        // With two rows, 1 - p maps 0 to 1 and 1 to 0, so the clicked row's view is rebound to the
        // other, unanswered request, as ListView recycling would.
        requests.getAdapter().getView(1 - requests.getPositionForView(row), row, requests);
        // The same TextView must now show the agree text, so state from the accepted request must
        // not leak into the reused view.
        assertEquals(device.front().getString(cc.selsanix.R.string.add_friend_request_agree), add.getText().toString());
    }

    /**
     * Returns the list of the first MyConversationListFragment found among ContactsActivity's
     * fragments. It fails the test with an AssertionError when none is attached, so a missing list
     * reads as a test failure rather than a null.
     */
    private ListView conversations() {
        for (Fragment f : ((ContactsActivity) device.front()).getSupportFragmentManager().getFragments()) {
            if (f instanceof MyConversationListFragment) return ((ListFragment) f).getListView();
        }
        throw new AssertionError("no conversation list");
    }

    /**
     * Returns the first row whose conversation type matches, scanning from the top, and throws an
     * AssertionError when no row has that type.
     */
    private static int rowOf(ListView list, io.rong.imlib.model.Conversation.ConversationType type) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((io.rong.imkit.model.UIConversation) list.getItemAtPosition(i)).getConversationType() == type) return i;
        }
        throw new AssertionError("no " + type + " row");
    }

    private void click(ListView list, int position) throws Exception {
        // A fresh row view from getView(position, null, list) is passed in, so the click works
        // even when the list has not laid out that row; the following wait lets the opened screen
        // come up.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        run("wait 800");
    }

    /** A call's information notice shows its time, a new friendship's says so; a long press offers to delete it. A friend-agreed message shows no row. */
    @Test
    public void informationNoticeCardAndHiddenAgreedMessage() throws Exception {
        String me = start("Ann");
        // A call_end with a time of 75.9 is expected to read 00:01:15: 75 whole seconds are one
        // minute and 15 seconds, and the fraction is dropped.
        send("10000", me, false, rong("LL:InfoNtf", "{\"message\":\"call\",\"extra\":\"{\\\"operation\\\":\\\"call_end\\\",\\\"time\\\":75.9}\"}"));
        // This agree message is the one that must not make a row, which is why three messages
        // yield a message list of two.
        send("10000", me, false, rong("RC:AgreeReq", "{\"friendId\":\"5\",\"message\":\"now friends\"}"));
        send("10000", me, false, rong("LL:InfoNtf", "{\"message\":\"friend\",\"extra\":\"{\\\"operation\\\":\\\"add_friend\\\"}\"}"));
        arrived(3);
        messagesTab();
        run("item conversation_list 0", "wait 800");
        assertEquals(2, ((ListView) device.view("message_list")).getCount());
        String call = device.front().getString(cc.selsanix.R.string.call_time) + " 00:01:15";
        assertTrue(screenText().contains(call));
        assertTrue(screenText().contains(device.front().getString(cc.selsanix.R.string.add_friend_tip)));
        ((android.view.View) shownView("rc_msg").getParent()).performLongClick();
        run("wait 300");
        assertTrue("the sender's name in the older chat", screenText().contains(device.front().getString(cc.selsanix.R.string.sys_message)));
        // Item 0 of the latest dialog is chosen, and the reopened chat must then lack the call
        // text.
        org.robolectric.Shadows.shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).clickOnItem(0);
        run("back", "wait 300", "item conversation_list 0", "wait 800");
        assertFalse(screenText().contains(call));
    }

    /** A message element of the older chat: its tag as desc, its JSON as data. */
    private static String rong(String tag, String json) throws Exception {
        // NO_WRAP keeps the Base64 on one line, so the data field stays a valid JSON string; the
        // JSON is encoded as UTF-8 bytes.
        return "{\"type\":\"Custom\",\"data\":\"" + android.util.Base64.encodeToString(json.getBytes("UTF-8"), android.util.Base64.NO_WRAP)
                + "\",\"desc\":\"" + tag + "\"}";
    }

    /** The full-size photo screen shows the photo it is given, and says so when it can't be loaded. */
    @Test
    public void fullSizePhoto() throws Exception {
        start("Ann");
        File pic = new File(device.front().getCacheDir(), "full.png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            // A real 60x40 PNG in the cache directory gives the photo screen a file it can decode.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        device.front().startActivity(new Intent(device.front(), IMPhotoActivity.class).putExtra("photo", Uri.fromFile(pic)));
        run("wait 300");
        assertTrue(device.front() instanceof IMPhotoActivity);
        until("the photo", () -> ((ImageView) find(device.front().getWindow().getDecorView(), ImageView.class)).getDrawable() != null);
        run("back");
        // The same path with .gone appended names a file that was never written, which drives the
        // screen into its failure path.
        device.front().startActivity(new Intent(device.front(), IMPhotoActivity.class).putExtra("photo", Uri.fromFile(new File(pic + ".gone"))));
        until("the failure told", () -> device.front().getString(cc.selsanix.R.string.network_fail).equals(device.latestToast()));
    }
}
