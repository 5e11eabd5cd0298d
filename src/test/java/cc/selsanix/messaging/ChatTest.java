/*
 * Runs the app end to end through chat scenarios. Each test signs in Ann with start, creates other
 * accounts on the backend, injects their messages through send, and waits with arrived or until.
 * It then drives the screen with run and checks both what Ann sees and what the relay holds for
 * the other user. The cases are text, photo and voice both ways, a notification in the background,
 * paid and reward topic offers, and sharing a card and a topic. The helpers pick, position and
 * decode at the end read the picker list and the relayed payloads.
 */
package cc.selsanix.messaging;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

import cc.selsanix.activity.ConversationActivity;
import cc.selsanix.activity.PicActivity;
import cc.selsanix.activity.SelectUserOrGroupActivity;
import cc.selsanix.activity.UserInfoActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends MessagingTest {
    /** Text, a photo and a voice clip go to the other user; his voice clip shows unheard until played. */
    @Test
    public void textPhotoAndVoiceGoBothWays() throws Exception {
        String me = start("Ann");
        String bob = id(account(newPhone(), "Bob"));
        // Bob's text gives Ann a conversation row, so "item conversation_list 0" has a chat to
        // open; arrived(1) waits for that message before the tab is opened.
        send(bob, me, false, text("hello Ann"));
        arrived(1);
        messagesTab();
        run("item conversation_list 0", "type input Hi Bob", "click send", "wait 1000");

        // A real 40x30 PNG on disk, so the picker result points at a file the chat can send; the
        // width 40 is also what identifies the picture Bob sends back below.
        File pic = new File(device.front().getCacheDir(), "pic.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(pic)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        run("click image");
        assertTrue(device.front() instanceof PicActivity);
        // the album picker answers the picture the user tapped (the host has no media store)
        device.front().setResult(7, new Intent().putExtra("pic_path", pic.getPath()));
        // Finishing the picker hands its result back to the chat, which sends the image.
        device.front().finish();
        // The two taps on voice, 500 ms apart, must give one Sound element, because the check
        // below expects exactly three items for Bob: the text, the image and the clip.
        run("wait 1000", "click voice", "wait 500", "click voice");

        until("3 messages sent", () -> received(bob).size() == 3);
        String sent = payloads(bob);
        // The whole payload text is the failure message, so a failed check shows what was sent.
        assertTrue(sent, sent.contains("\"text\":\"Hi Bob\""));
        assertTrue(sent.contains("\"type\":\"Image\""));
        assertTrue(sent.contains("\"type\":\"Sound\""));

        // NO_WRAP keeps the base64 on one line, so it fits inside the JSON string of the element.
        String png = android.util.Base64.encodeToString(java.nio.file.Files.readAllBytes(pic.toPath()), android.util.Base64.NO_WRAP);
        // Bob returns the same 40x30 picture, so a decoded bitmap of width 40 can only be this
        // one.
        send(bob, me, false, "{\"type\":\"Image\",\"uuid\":\"img-1\",\"file\":\"" + png + "\"}");
        send(bob, me, false, "{\"type\":\"Sound\",\"uuid\":\"snd-1\",\"duration\":3,\"file\":\"AQID\"}");
        // Six in all: Bob's first text, Ann's three, and Bob's image and clip.
        arrived(6);
        // The bitmap is set on the view some time after the message arrives, so this polls until
        // it is there.
        until("Bob's photo", () -> {
            ImageView image = (ImageView) device.view("image_message_image_left");
            return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 40;
        });
        // The clip's duration 3 is shown as "3''".
        assertEquals("3''", ((TextView) shownView("sound_message_left_duration")).getText().toString());
        assertTrue("unheard", shown(shownView("sound_message_unread")));
        shownView("sound_message_left_duration").performClick();
        // Leaving the chat and opening it again shows that the heard state is kept, not just
        // hidden in the open view.
        run("wait 300", "back", "wait 300", "item conversation_list 0", "wait 800");
        assertFalse("heard, also after the chat is opened again", anyShown("sound_message_unread"));
    }

    /** A message that arrives while the app is in the background is shown as a notification. */
    @Test
    public void messageInTheBackgroundIsNotified() throws Exception {
        String me = start("Ann");
        String bob = id(account(newPhone(), "Bob"));
        // Going back from the main screen before Bob's message puts the app in the background, so
        // the message must become a notification.
        back();
        send(bob, me, false, text("are you there?"));
        NotificationManager nm = (NotificationManager) device.front().getSystemService(Context.NOTIFICATION_SERVICE);
        until("a notification", () -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Bob", shadowOf(n).getContentTitle().toString());
        assertEquals("are you there?", shadowOf(n).getContentText().toString());
        // Sending the content intent acts as a tap on the notification.
        n.contentIntent.send();
        run("wait 500");
        messagesTab();
        // Opening the chat from the notification clears it.
        assertTrue("seen in the list", shadowOf(nm).getAllNotifications().isEmpty());
        assertEquals("are you there?", text(((ListView) device.view("conversation_list")).getChildAt(0), "conversation_message"));
    }

    /** On a topic of another user, "chat" opens the chat with the topic's offer; taking it makes an order. */
    @Test
    public void paidChatInvitationAboutATopic() throws Exception {
        String me = start("Ann");
        JsonObject bobToken = account(newPhone(), "Bob");
        String bob = id(bobToken);
        // With pay_type 2, amount 5 and chat_time 0.5 the offer shows "$5.0", and the order text
        // says "30 min (5.0 USD)": 0.5 becomes 30 minutes.
        api("POST", "api/topic/create", bobToken.get("access_token").getAsString(), "content", "Let's talk about jazz",
                "show_type", "1", "pay_type", "2", "amount", "5", "chat_time", "0.5", "language_id", "22");
        send(bob, me, false, text("hello Ann"));
        arrived(1);
        messagesTab();
        // The avatar opens Bob's profile, which lists his topic; chat_linear there opens the chat
        // with the topic's offer in topic_pager.
        run("item conversation_list 0", "click left_avatar");
        assertTrue(device.front() instanceof UserInfoActivity);
        showing("Let's talk about jazz");
        run("click chat_linear", "wait 300");
        assertTrue(device.front() instanceof ConversationActivity);
        assertTrue(shown(device.view("topic_pager")));
        assertTrue(((TextView) device.view("topic_price")).getText().toString().contains("$5.0"));
        // Buying hides the offer, shows the order in Ann's chat and relays a notice to Bob.
        run("click topic_buy");
        showing("You asked Bob for a chat of 30 min (5.0 USD)");
        assertFalse(shown(device.view("topic_pager")));
        assertTrue("Bob is told", received(bob).toString().contains("Ann asks you for a chat of 30 min"));
    }

    /** A reward topic's offer says the user is paid; an offer whose topic is gone meanwhile says so and stays. */
    @Test
    public void rewardOfferAndAnOfferWhoseTopicIsGone() throws Exception {
        String me = start("Ann");
        JsonObject bobToken = account(newPhone(), "Bob");
        String bob = id(bobToken);
        // The id in the answer's data is kept to change the topic's status later.
        String topic = api("POST", "api/topic/create", bobToken.get("access_token").getAsString(), "content", "Teach me jazz",
                "show_type", "1", "pay_type", "1", "amount", "5", "chat_time", "1", "language_id", "22")
                .getAsJsonObject("data").get("id").getAsString();
        send(bob, me, false, text("hello Ann"));
        arrived(1);
        messagesTab();
        run("item conversation_list 0", "click left_avatar");
        showing("Teach me jazz");
        run("click chat_linear", "wait 300");
        String price = ((TextView) device.view("topic_price")).getText().toString();
        // Only the start of the price is checked: im_topic_get formatted with "$5.0/", the text
        // after the slash is not.
        assertTrue(price, price.startsWith(device.front().getString(cc.selsanix.R.string.im_topic_get, "$5.0/")));
        assertEquals(device.front().getString(cc.selsanix.R.string.apply_reward), ((TextView) device.view("topic_buy")).getText().toString());
        // The status changes on the server after the offer is on screen, so the chat still shows
        // it; the click then fails with the toast "topic <id> not found".
        api("POST", "api/topic/set_status", bobToken.get("access_token").getAsString(), "id", topic, "status", "-2");
        run("click topic_buy");
        until("the failure told", () -> ("topic " + topic + " not found").equals(device.latestToast()));
        assertTrue("the offer stays", shown(device.view("topic_pager")));
    }

    /** A user's card and a topic are shared into the chat with someone the user follows. */
    @Test
    public void shareAUserCardAndATopicIntoAChat() throws Exception {
        String me = start("Ann");
        JsonObject bobToken = account(newPhone(), "Bob");
        String bob = id(bobToken);
        String carl = id(account(newPhone(), "Carl"));
        api("POST", "api/topic/create", bobToken.get("access_token").getAsString(), "content", "Jazz tonight", "show_type", "1");
        // The 1200 ms gap makes Bob's the newer chat, so it is row 0 and Carl's row 1.
        send(carl, me, false, text("hi, I'm Carl"));
        run("wait 1200");
        send(bob, me, false, text("hello Ann"));
        arrived(2);
        messagesTab();
        // Ann follows Carl from his profile
        run("item conversation_list 1", "click left_avatar", "click addFriendBtn");
        until("Ann follows Carl", () -> device.front().getString(cc.selsanix.R.string.add_follow_succeeded).equals(device.latestToast()));
        // Two backs: from Carl's profile to his chat, then to the list.
        back();
        back();
        run("item conversation_list 0", "click left_avatar");
        showing("Jazz tonight");
        // The name shows once the profile has loaded, before its menu is used.
        until("Bob's profile", () -> ((TextView) device.view("mName")).getText().toString().equals("Bob"));
        // The first item of the share grid sends the share to the picker.
        run("click userinfo_more", "item shareGridView 0", "wait 300");
        assertTrue(device.front() instanceof SelectUserOrGroupActivity);
        pick("Carl");
        // The toast comes right after Carl is picked.
        assertEquals(device.front().getString(cc.selsanix.R.string.share_success), device.latestToast());
        // A second share, from relay__linear and again the first grid item, also goes to Carl; one
        // of the two shares must carry Bob's card and the other the topic for the check below to
        // pass.
        run("click relay__linear", "item shareGridView 0", "wait 300");
        pick("Carl");
        until("Bob's card and topic reach Carl", () -> {
            String all = "";
            // Custom elements carry base64 JSON in data; decode turns each item back into JSON,
            // and all of them are joined into one text to search.
            for (com.google.gson.JsonElement i : received(carl)) all += decode(i.getAsJsonObject().get("payload").getAsString());
            return all.contains("\"nickname\":\"Bob\"") && all.contains("\"content\":\"Jazz tonight\"");
        });
    }

    /** Ticks the user in the picker once it lists him. */
    private void pick(String name) throws Exception {
        // The picker fills its list some time after it opens, so the row is looked up again once
        // the name is there.
        until(name + " offered", () -> position((ListView) device.view("list"), name) >= 0);
        run("item list " + position((ListView) device.view("list"), name), "wait 500");
    }

    /**
     * Linear scan of the adapter: only User rows whose full name equals the name match, the first
     * one wins, and -1 means not listed.
     */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof cc.selsanix.datacenter.model.User && name.equals(((cc.selsanix.datacenter.model.User) item).getFull_name())) return i;
        }
        return -1;
    }

    /** The JSON of the custom element in a relayed payload ("" for other elements). */
    private static String decode(String payload) throws Exception {
        // Only the first element of elems is read.
        JsonObject elem = com.google.gson.JsonParser.parseString(payload).getAsJsonObject().getAsJsonArray("elems").get(0).getAsJsonObject();
        // Text elements have no data and give "", so joining the results ignores them.
        return !elem.has("data") ? "" : new String(android.util.Base64.decode(elem.get("data").getAsString(), android.util.Base64.NO_WRAP), "UTF-8");
    }
}
