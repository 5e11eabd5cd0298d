/*
 * Drives both sides of a practice request through the app and checks each step against the IM
 * messages the peer receives and the order the server keeps. Each test signs one user in, creates
 * the other through the server, opens their chat from the user page and then works its plugins and
 * cards. The other side's answers go out through api and rong on that user's behalf. Order numbers
 * are read from the last JSON object in the first IM message the peer got.
 */
package cc.selsanix.practice;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import cc.selsanix.R;
import cc.selsanix.activity.ConversationActivity;
import cc.selsanix.activity.SendPracticeActivity;
import cc.selsanix.component.datepickwheel.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PracticeRequestTest extends PracticeBase {

    /**
     * Casts the view found by id to a TextView, so any other kind of view throws a
     * ClassCastException.
     */
    String text(String id) {
        return ((TextView) device.view(id)).getText().toString();
    }

    /**
     * Takes the top drawable of the four compound drawables (left, top, right, bottom) and asks
     * Robolectric's shadow which resource it was created from.
     */
    int icon(String id) {
        return shadowOf(((TextView) device.view(id)).getCompoundDrawables()[1]).getCreatedFromResId();
    }

    @Test
    public void requestAPracticeSessionThatTheTeacherAccepts() throws Exception {
        String ann = id(signedInWith("Ann", CHINESE_NATIVE_LEARNS_ENGLISH));
        JsonObject tom = teacher("Tom", 10);
        run("start UserInfoActivity userid=" + id(tom), "click dialogBtn");
        // Before any request the practice plugin shows im_pay; the other tests see it turn to
        // im_pay_dark once a request is sent and back to im_pay once it is withdrawn.
        assertEquals(R.mipmap.im_pay, icon("plugin_practice"));
        run("click plugin_practice");
        waitUntil("request screen", 15000, () -> device.front() instanceof SendPracticeActivity);
        assertEquals("English", text("lang"));
        // At Tom's rate of 10 an hour the screen starts at $5.0, which is half an hour's worth.
        assertEquals("$5.0", text("send_pice"));
        run("click timeRel");
        ((WheelView) device.view("time")).setCurrentItem(2);
        run("click submit");
        assertEquals("$15.0", text("send_pice"));
        run("click send_label", "click text_confirm");
        waitUntil("request to Tom", 15000, () -> got(id(tom), "im", "\"type\":\"0\""));
        String request = received(id(tom), "im").get(0);
        // Cutting at lastIndexOf('{') keeps only the line's final JSON object, so this relies on
        // the message being a flat object at the end of the line.
        JsonObject message = JsonParser.parseString(request.substring(request.lastIndexOf('{'))).getAsJsonObject();
        assertEquals(15, message.get("total_price").getAsInt());
        assertEquals(90, message.get("minutes").getAsInt());
        String sn = message.get("order_num").getAsString();
        JsonObject order = api("GET", "v1/order_training/" + sn, tom.get("access_token").getAsString());
        // The server keeps the length in hours, so 90 minutes reads back as "1.5".
        assertEquals("1.5", order.get("training_time").getAsString());
        assertEquals(15.0, order.get("amount").getAsDouble(), 0);

        // Tom accepts on the server with type 1, and the test then sends Ann the same message with
        // its type set to 1, as if from Tom's phone, so her chat gets the acceptance card.
        api("POST", "v1/order_training/" + sn, tom.get("access_token").getAsString(), "type", "1");
        message.addProperty("type", "1");
        rong(id(tom), ann, "LL:LTmsg", message.toString());
        assertTrue(device.front() instanceof ConversationActivity); // the request screen closed once it was sent
        waitUntil("end-of-session button", 15000, () -> device.view("plugin_close").isShown());
        assertTrue(shows(getString(R.string.accept_request)));
        assertEquals(R.mipmap.im_pay_dark, icon("plugin_practice"));
    }

    @Test
    public void withdrawARequestThatCanThenNoLongerBeAccepted() throws Exception {
        JsonObject ann = signedInWith("Ann", CHINESE_NATIVE_LEARNS_ENGLISH);
        JsonObject tom = teacher("Tom", 10);
        run("start UserInfoActivity userid=" + id(tom), "click dialogBtn", "click plugin_practice");
        waitUntil("request screen", 15000, () -> device.front() instanceof SendPracticeActivity);
        // Sends at the default length without turning the wheel.
        run("click send_label", "click text_confirm");
        waitUntil("request to Tom", 15000, () -> got(id(tom), "im", "\"type\":\"0\""));
        waitUntil("own request in the chat", 15000, () -> shows("English"));
        assertEquals(R.mipmap.im_pay_dark, icon("plugin_practice"));
        // Tapping her own request card and confirming withdraws it: the card goes away and the
        // icon returns to im_pay.
        tapText("English");
        run("click text_confirm");
        waitUntil("request withdrawn", 15000, () -> !shows("English"));
        assertEquals(R.mipmap.im_pay, icon("plugin_practice"));
        String request = received(id(tom), "im").get(0);
        String sn = JsonParser.parseString(request.substring(request.lastIndexOf('{'))).getAsJsonObject().get("order_num").getAsString();
        // Accepting the withdrawn order afterwards gets code 10007 back instead of a success.
        JsonObject late = api("POST", "v1/order_training/" + sn, token(tom), "type", "1");
        assertEquals(10007, late.get("code").getAsInt());
    }

    @Test
    public void theTeacherAcceptsOneRequestAndDeclinesTheNext() throws Exception {
        JsonObject tom = signedInWith("Tom", ENGLISH_NATIVE_LEARNS_CHINESE);
        // Tom, signed in here as the teacher, sets his unit price for language 22 to 10 before any
        // learner orders.
        api("POST", "v1/price/22", token(tom), "unit_price", "10");
        JsonObject ann = account(newPhone(), "Ann", CHINESE_NATIVE_LEARNS_ENGLISH);
        JsonObject first = order(ann, tom);
        rong(id(ann), id(tom), "LL:LTmsg", first.toString());
        run("start UserInfoActivity userid=" + id(ann), "click dialogBtn");
        waitUntil("request card", 15000, () -> shows("English"));
        tapText("English");
        run("click text_confirm");
        waitUntil("acceptance to Ann", 15000, () -> got(id(ann), "im", "\"type\":\"1\""));
        // An accepted order reads back order_status "1".
        assertEquals("1", api("GET", "v1/order_training/" + first.get("order_num").getAsString(), token(ann)).get("order_status").getAsString());
        waitUntil("end-of-session button", 15000, () -> device.view("plugin_close").isShown());
        run("click plugin_close");
        // For the teacher, the close button leads to a screen whose button ends the session
        // instead of paying for it.
        assertEquals(getString(R.string.end_to_practice), text("send_label"));
        run("click send_label");
        waitUntil("course delivered to Ann", 15000, () -> got(id(ann), "im", "\"type\":\"6\""));
        // Ending the session sends type 6 to Ann and moves pay_status to "2".
        assertEquals("2", api("GET", "v1/order_training/" + first.get("order_num").getAsString(), token(ann)).get("pay_status").getAsString());

        JsonObject ben = account(newPhone(), "Ben", CHINESE_NATIVE_LEARNS_ENGLISH);
        JsonObject other = order(ben, tom);
        rong(id(ben), id(tom), "LL:LTmsg", other.toString());
        run("back", "back", "start UserInfoActivity userid=" + id(ben), "click dialogBtn");
        waitUntil("Ben's request card", 15000, () -> shows("English"));
        tapText("English");
        run("click text_refuse");
        waitUntil("refusal to Ben", 15000, () -> got(id(ben), "im", "\"type\":\"2\""));
        // A refused order reads back order_status "3", and Tom's chat then shows the refusal card.
        assertEquals("3", api("GET", "v1/order_training/" + other.get("order_num").getAsString(), token(ben)).get("order_status").getAsString());
        waitUntil("refusal card", 15000, () -> shows(getString(R.string.reject_request_receive)));
    }
}
