package cc.selsanix.messaging;

import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;

import cc.selsanix.activity.ConversationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GroupChatTest extends MessagingTest {
    /** A message in a group chat reaches every other member; a member's message shows in it. */
    @Test
    public void groupChatMessagesReachTheMembers() throws Exception {
        String me = start("Ann");
        JsonObject bobToken = account(newPhone(), "Bob");
        String bob = id(bobToken);
        String carl = id(account(newPhone(), "Carl"));
        String group = api("POST", "api/groups", bobToken.get("access_token").getAsString(), "group_name", "Jazz fans " + me,
                "member_ids", me + "," + carl).getAsJsonObject("data").get("id").getAsString();
        run("start GroupActivity", "wait 1500");
        ListView list = (ListView) device.view("group_list");
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if (row instanceof cc.selsanix.datacenter.model.Group && group.equals("" + ((cc.selsanix.datacenter.model.Group) row).getId())) {
                run("item group_list " + i, "wait 800");
            }
        }
        assertTrue(device.front() instanceof ConversationActivity);
        run("type input Hello everyone", "click send", "wait 1500");
        assertTrue(received(carl).toString().contains("Hello everyone"));
        assertTrue(received(bob).toString().contains("Hello everyone"));
        send(bob, group, true, text("Welcome Ann"));
        run("wait 2500");
        String screen = screenText();
        assertTrue(screen, screen.contains("Welcome Ann"));
        assertEquals(2, ((ListView) device.view("message_list")).getCount());
    }
}
