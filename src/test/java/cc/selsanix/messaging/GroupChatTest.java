/*
 * Runs group chat and blacklist scenarios against the backend. A group created on the server is
 * opened from the app's group list, and messages go both ways between Ann and its members. Groups
 * Ann is already in before a new install must show their names on the group's page, in its chat
 * and in its row. A user blocked from his profile must not reach Ann, then reach her again once
 * removed.
 */
package cc.selsanix.messaging;

import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;

import cc.selsanix.activity.ConversationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Group chat, and the blacklist of the IM client. */
public class GroupChatTest extends MessagingTest {
    /** A message in a group chat reaches every other member; a member's message shows in it. */
    @Test
    public void groupChatMessagesReachTheMembers() throws Exception {
        String me = start("Ann");
        JsonObject bobToken = account(newPhone(), "Bob");
        String bob = id(bobToken);
        String carl = id(account(newPhone(), "Carl"));
        // Ann's id in the name keeps it apart from other runs' groups; Bob creates the group with
        // Ann and Carl as members.
        String group = api("POST", "api/groups", bobToken.get("access_token").getAsString(), "group_name", "Jazz fans " + me,
                "member_ids", me + "," + carl).getAsJsonObject("data").get("id").getAsString();
        run("start GroupActivity");
        // The group list fills after the screen opens, so the row is looked up once the group is
        // there.
        until("the group listed", () -> row((ListView) device.view("group_list"), group) >= 0);
        run("item group_list " + row((ListView) device.view("group_list"), group), "wait 300");
        assertTrue(device.front() instanceof ConversationActivity);
        run("type input Hello everyone", "click send");
        // Bob is the creator, not in member_ids, yet he must receive Ann's message as well as
        // Carl.
        until("sent to the members", () -> received(carl).toString().contains("Hello everyone") && received(bob).toString().contains("Hello everyone"));
        // group=true marks the message for the group chat with the group's id as peer.
        send(bob, group, true, text("Welcome Ann"));
        // Two in all: Ann's own message and Bob's welcome, which is also the count of
        // message_list.
        arrived(2);
        String screen = screenText();
        assertTrue(screen, screen.contains("Welcome Ann"));
        assertEquals(2, ((ListView) device.view("message_list")).getCount());
    }

    /** The groups the user is in are stored at the start of a new install: the group's page, its chat and its row show its name. */
    @Test
    public void groupsOfANewInstallShowTheirNames() throws Exception {
        // The account and the group exist before the app starts, so the group reaches Ann only
        // through what the app stores at its start.
        String phone = newPhone();
        String me = id(account(phone, "Ann"));
        JsonObject bobToken = account(newPhone(), "Bob");
        String group = api("POST", "api/groups", bobToken.get("access_token").getAsString(), "group_name", "Chess club",
                "group_intro", "We play on Sundays", "member_ids", me).getAsJsonObject("data").get("id").getAsString();
        startAs(phone, "Ann");
        // The deep link with gid opens the group's page.
        run("open selsanix://group_info?gid=" + group);
        until("the group's page", () -> device.front() instanceof cc.selsanix.activity.GroupInfoActivity);
        showing("Chess club");
        showing("We play on Sundays");
        run("click chat");
        assertTrue(device.front() instanceof ConversationActivity);
        showing("Chess club");
        back();
        back();
        messagesTab();
        // A message to the group puts its row in the list, and the row must show the group's name.
        send(id(bobToken), group, true, text("Welcome Ann"));
        showing("Chess club");
    }

    /** A user blocked from his profile (the IM blacklist) reaches the user no more; unblocked, he does again. */
    @Test
    public void blockedUsersMessagesAreDropped() throws Exception {
        String me = start("Ann");
        JsonObject bobToken = account(newPhone(), "Bob");
        String bob = id(bobToken);
        String carl = id(account(newPhone(), "Carl"));
        api("POST", "api/topic/create", bobToken.get("access_token").getAsString(), "content", "Trains", "show_type", "1");
        send(bob, me, false, text("hello Ann"));
        arrived(1);
        messagesTab();
        run("item conversation_list 0", "click left_avatar");
        showing("Trains");
        until("the profile", () -> org.robolectric.util.ReflectionHelpers.getField(device.front(), "user") != null); // its menu needs it
        // The same menu item toggles: first it adds Bob to the blacklist, then it removes him.
        run("click userinfo_more", "click addBlackList");
        until("blocked", () -> "Added to blacklist".equals(device.latestToast()));
        send(bob, me, false, text("are you there?"));
        send(carl, me, false, text("hi from Carl"));
        // With Bob blocked, the count reaches 2 only with Carl's message, so Bob's "are you
        // there?" was dropped.
        arrived(2); // Carl's message came after Bob's
        run("click userinfo_more", "click addBlackList");
        until("unblocked", () -> "Removed from blacklist".equals(device.latestToast()));
        send(bob, me, false, text("hello again"));
        // Unblocked, Bob's "hello again" is the third message.
        arrived(3);
        back();
        String screen = screenText();
        assertTrue(screen, screen.contains("hello again"));
        // The blocked message stays away after unblocking too.
        assertFalse(screen.contains("are you there?"));
    }

    /**
     * Matches Group rows by id as text, since the id is numeric; the first match wins, -1 if
     * absent.
     */
    private static int row(ListView list, String group) {
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if (row instanceof cc.selsanix.datacenter.model.Group && group.equals("" + ((cc.selsanix.datacenter.model.Group) row).getId())) return i;
        }
        return -1;
    }
}
