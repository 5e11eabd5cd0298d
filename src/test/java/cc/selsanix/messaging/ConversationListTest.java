/*
 * Runs one scenario through the conversation list on the main screen's Messages tab. Two chats
 * arrive: the tab badge shows, rows are ordered newest first with unread counts, and opening a
 * chat marks it read. A long press deletes a row, and once every chat is read both badges hide.
 */
package cc.selsanix.messaging;

import android.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cc.selsanix.activity.ConversationActivity;
import cc.selsanix.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConversationListTest extends MessagingTest {
    @Test
    public void listShowsUnreadChatsOpensAndDeletesThem() throws Exception {
        String me = start("Ann");
        String bob = id(account(newPhone(), "Bob"));
        String carl = id(account(newPhone(), "Carl"));
        // The 1200 ms gap makes Carl's the newer chat, so it is row 0 and Bob's is row 1.
        send(bob, me, false, text("hello Ann"));
        run("wait 1200");
        send(carl, me, false, text("hi from Carl"));
        arrived(2);
        assertTrue("unread badge on the Messages tab", shown(device.view("news_num")));
        messagesTab();
        assertTrue(shown(device.view("host_item_news")));
        ListView list = (ListView) device.view("conversation_list");
        assertEquals(2, list.getCount());
        assertEquals("Carl", text(list.getChildAt(0), "conversation_title"));
        assertEquals("hi from Carl", text(list.getChildAt(0), "conversation_message"));
        // Bob's row counts his one unread message.
        assertEquals("1", text(list.getChildAt(1), "conversation_unread_count"));
        assertEquals("hello Ann", text(list.getChildAt(1), "conversation_message"));

        run("item conversation_list 1", "wait 500");
        assertTrue(device.front() instanceof ConversationActivity);
        until("Bob's name", () -> "Bob".equals(((android.widget.TextView) device.view("toolbar_title")).getText().toString()));
        assertTrue(screenText().contains("hello Ann"));
        back();
        // The same ListView is checked after back; Bob's row no longer shows an unread count.
        assertFalse("read", shown(list.getChildAt(1).findViewById(cc.selsanix.R.id.conversation_unread_count)));
        assertTrue("Carl's message is still unread", shown(device.view("news_num")));

        // row 0 has no menu; a long press on row 1 offers Delete
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        // The latest dialog is the one captured before, so the press on row 0 opened none.
        list.showContextMenuForChild(list.getChildAt(0));
        assertSame(before, ShadowDialog.getLatestDialog());
        list.showContextMenuForChild(list.getChildAt(1));
        // Item 0 of row 1's menu is Delete; afterwards only Carl's row is left.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        run("wait 300");
        assertEquals(1, list.getCount());
        assertEquals("Carl", text(list.getChildAt(0), "conversation_title"));

        // Opening Carl's chat reads his message, so back on the main screen neither badge shows.
        run("item conversation_list 0");
        back();
        assertTrue(device.front() instanceof MainActivity);
        assertFalse("all read", shown(device.view("news_num")));
        assertFalse(shown(device.view("host_item_news")));
    }
}
