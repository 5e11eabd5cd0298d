/*
 * Covers presents, called rewards in the API: sending one from a topic and opening a received one.
 * The sender's wallet is funded through the backend. A present arrives as a custom
 * LL:RewardOperation message relayed into the chat, and opening it leads to
 * OpenPresentListActivity. Balances are checked on the server after each flow.
 */
package cc.selsanix.money;

import com.google.gson.JsonObject;

import android.widget.ListView;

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
        // Three dollars makes 5 too much and 2.5 affordable, leaving 0.5.
        fund(me, "3");
        run("start TopicDetailActivity topic_id:int=" + topic);
        expect(true, () -> device.view("give_tips").hasOnClickListeners()); // the topic is loaded
        run("click give_tips");
        shows("name", "Bob");
        // An amount of 0 is refused before any balance check.
        run("type amount 0", "click submit");
        toast("Enter an amount");
        run("type amount 5", "click submit");
        shows("text_content", "insufficient balance");
        run("click text_confirm", "type amount 2.5", "type content Thanks", "click submit");
        on(TopicDetailActivity.class);
        assertEquals(0.5, balance(me), 0.001);
        run("back");
        // Tab 2 holds the conversations; the present appears there as [Reward] followed by its
        // message.
        tab(2);
        run("item conversation_list 0");
        shows("toolbar_title", "Bob");
        clickText("[Reward] Thanks");
        on(OpenPresentListActivity.class);
        shows("tv_value", "$2.5");
        shows("tv_msg_content", "Thanks");
    }

    /** A present in my chat: opening it credits my wallet and shows who sent what. */
    @Test
    public void opensAReceivedPresent() throws Exception {
        JsonObject bob = account(newPhone(), "Bob");
        fund(bob, "10");
        JsonObject me = start("Ann");
        // Bob's 4 dollars are given through the backend first; the returned reward id links the
        // chat message to that reward.
        String reward = api("POST", "api/reward_money/give", token(bob), "reward_user_id", id(me), "amount", "4", "content", "For you")
                .getAsJsonObject("data").get("reward_id").getAsString();
        String message = "{\"message_type\":\"LL:RewardOperation\",\"version\":2,\"message_content\":{\"op\":\"give\","
                + "\"op_content\":{\"reward_id\":\"" + reward + "\",\"content\":\"For you\"}}}";
        // The present travels as a C2C Custom element whose data is the Base64 of the UTF-8
        // message JSON, with desc as the text the chat shows.
        api("POST", "relay/send", null, "channel", "im", "from", id(bob), "to", id(me), "payload", "{\"elems\":[{\"type\":\"Custom\",\"data\":\""
                + Base64.getEncoder().encodeToString(message.getBytes("UTF-8")) + "\",\"desc\":\"For you\"}],\"time\":1,\"conv\":\"C2C\"}");
        tab(2);
        // The relayed message arrives asynchronously, so the test waits until the list has a row
        // before opening row 0.
        expect(true, () -> ((ListView) device.view("conversation_list")).getAdapter().getCount() > 0);
        run("item conversation_list 0");
        on(ConversationActivity.class);
        clickText("[Reward] For you");
        shows("tv_msg_content", "For you");
        run("click btn_open");
        on(OpenPresentListActivity.class);
        shows("nameFrom", "Bob sent you a present");
        shows("tv_name", "Ann");
        shows("tv_value", "$4.0");
        // The wallet is credited when the present is opened: from 0 to 4.0.
        assertEquals(4.0, balance(me), 0.001);
    }
}
