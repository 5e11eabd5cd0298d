package cc.selsanix.money;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Base64;

import cc.selsanix.activity.ConversationActivity;
import cc.selsanix.activity.OpenPresentListActivity;
import cc.selsanix.activity.TopicDetailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PresentTest extends MoneyBase {
    /** A topic's Reward: the amount leaves my wallet, and the present shows in my chat with the author. */
    @Test
    public void sendsAPresentFromATopic() throws Exception {
        JsonObject bob = account(newPhone(), "Bob");
        int topic = api("POST", "api/topic/create", token(bob), "content", "Hello").getAsJsonObject("data").get("id").getAsInt();
        JsonObject me = start("Ann");
        fund(me, "3");
        run("start TopicDetailActivity topic_id:int=" + topic, "wait 500", "click give_tips", "wait 300");
        assertEquals("Bob", text("name"));
        run("type amount 0", "click submit");
        assertEquals("Enter an amount", device.latestToast());
        run("type amount 5", "click submit", "wait 500");
        assertEquals("insufficient balance", text("text_content"));
        run("click text_confirm", "type amount 2.5", "type content Thanks", "click submit", "wait 500");
        assertTrue(device.front() instanceof TopicDetailActivity);
        assertEquals(0.5, balance(me), 0.001);
        run("back", "wait 300");
        tab(2);
        run("item conversation_list 0", "wait 500");
        assertEquals("Bob", text("toolbar_title"));
        clickText("[Reward] Thanks");
        assertTrue(device.front() instanceof OpenPresentListActivity);
        assertEquals("$2.5", text("tv_value"));
        assertEquals("Thanks", text("tv_msg_content"));
    }

    /** A present in my chat: opening it credits my wallet and shows who sent what. */
    @Test
    public void opensAReceivedPresent() throws Exception {
        JsonObject bob = account(newPhone(), "Bob");
        fund(bob, "10");
        JsonObject me = start("Ann");
        String reward = api("POST", "api/reward_money/give", token(bob), "reward_user_id", id(me), "amount", "4", "content", "For you")
                .getAsJsonObject("data").get("reward_id").getAsString();
        String message = "{\"message_type\":\"LL:RewardOperation\",\"version\":2,\"message_content\":{\"op\":\"give\","
                + "\"op_content\":{\"reward_id\":\"" + reward + "\",\"content\":\"For you\"}}}";
        api("POST", "relay/send", null, "channel", "im", "from", id(bob), "to", id(me), "payload", "{\"elems\":[{\"type\":\"Custom\",\"data\":\""
                + Base64.getEncoder().encodeToString(message.getBytes("UTF-8")) + "\",\"desc\":\"For you\"}],\"time\":1,\"conv\":\"C2C\"}");
        tab(2);
        run("wait 3000", "item conversation_list 0", "wait 500");
        assertTrue(device.front() instanceof ConversationActivity);
        clickText("[Reward] For you");
        assertEquals("For you", text("tv_msg_content"));
        run("click btn_open", "wait 500");
        assertTrue(device.front() instanceof OpenPresentListActivity);
        assertEquals("Bob sent you a present", text("nameFrom"));
        assertEquals("Ann", text("tv_name"));
        assertEquals("$4.0", text("tv_value"));
        assertEquals(4.0, balance(me), 0.001);
    }
}
