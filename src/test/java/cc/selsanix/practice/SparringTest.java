/*
 * Covers the teacher's side of sparring: setting an hourly price on the sparring page, the level
 * page with its next price step, the auto switch kept in shared preferences, and offering a
 * session to a learner. It also covers the learner's side of accepting an offer for a longer time.
 * Prices are picked on a wheel, and offers and acceptances are checked in the IM messages the peer
 * gets and in the order the server keeps.
 */
package cc.selsanix.practice;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cc.selsanix.R;
import cc.selsanix.activity.SendSparringActivity;
import cc.selsanix.activity.SparringLevelActivity;
import cc.selsanix.component.datepickwheel.WheelView;
import cc.selsanix.utils.SharedPreferencesUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SparringTest extends PracticeBase {

    /**
     * Reads a TextView's text by id; any other kind of view throws a ClassCastException.
     */
    String text(String id) {
        return ((TextView) device.view(id)).getText().toString();
    }

    @Test
    public void setMyHourlyPriceSeeMyLevelThenOfferASparringSession() throws Exception {
        JsonObject tom = signedInWith("Tom", ENGLISH_NATIVE_LEARNS_CHINESE);
        JsonObject ann = account(newPhone(), "Ann", CHINESE_NATIVE_LEARNS_ENGLISH);
        JsonObject cat = account(newPhone(), "Cat", CHINESE_NATIVE_LEARNS_ENGLISH);
        // Gives Tom one accepted order from Cat, so that an unpaid record shows on his sparring
        // page.
        answer(tom, id(cat), order(cat, tom), "1");
        run("start UserInfoActivity userid=" + id(cat), "click dialogBtn", "back", "back", "start SparringActivity");
        waitUntil("my teaching languages", 15000, () -> shows("English"));
        waitUntil("my records", 15000, () -> shows(getString(R.string.unpaid)));
        assertTrue(shows("Cat"));
        assertTrue(shows(getString(R.string.sparring_lang_state_2)));
        run("item sparring_lang_list 0");
        waitUntil("price choice", 15000, () -> has("submit"));
        ((WheelView) device.view("time")).setCurrentItem(1);
        run("click submit");
        waitUntil("price saved", 15000, () -> api("GET", "api/user/info/" + id(tom), token(tom)).toString().contains("\"unit_price\":10.0"));

        run("click level_rela");
        assertTrue(device.front() instanceof SparringLevelActivity);
        waitUntil("my level", 15000, () -> text("next_price").length() > 0);
        assertEquals("$10.0/" + getString(R.string.hour), text("price_label"));
        assertEquals("$20.0/" + getString(R.string.hour), text("next_price"));
        // next_total_eval reads the dayudengyu string followed by "5 ", trailing space included.
        assertEquals(getString(R.string.dayudengyu) + "5 ", text("next_total_eval"));
        run("back");
        waitUntil("price shown", 15000, () -> shows("$10.0"));
        run("click auto_switch");
        // Clicking the switch stores "0" in shared preferences under auto_flag plus Tom's id.
        assertEquals("0", SharedPreferencesUtil.getString(RuntimeEnvironment.getApplication(), "auto_flag" + id(tom), ""));

        run("back", "start UserInfoActivity userid=" + id(ann), "click dialogBtn", "click plugin_sparring");
        assertTrue(device.front() instanceof SendSparringActivity);
        assertEquals("English", text("lang"));
        // The sparring screen prints the price with a space after the dollar sign, unlike the
        // other screens.
        assertEquals("$ 10.0", text("price"));
        run("click send_label", "click text_confirm");
        waitUntil("offer to Ann", 15000, () -> got(id(ann), "im", "\"type\":\"3\""));
        String offer = received(id(ann), "im").get(0);
        String sn = JsonParser.parseString(offer.substring(offer.lastIndexOf('{'))).getAsJsonObject().get("order_num").getAsString();
        JsonObject order = api("GET", "v1/order_training/" + sn, token(ann));
        // The default offer is half an hour at 10, so the order holds 5.0 and names Tom as its
        // teacher.
        assertEquals(5.0, order.get("amount").getAsDouble(), 0);
        assertEquals(id(tom), order.get("teacher_user_id").getAsString());
    }

    @Test
    public void theLanguageListEndsWithTheApplyEntry() throws Exception {
        signedInWith("Tom", ENGLISH_NATIVE_LEARNS_CHINESE);
        run("start SparringActivity");
        waitUntil("my teaching languages", 15000, () -> shows("English"));
        // Only checks that the apply entry is shown once the languages have loaded.
        assertTrue(shows(getString(R.string.sparring_apply)));
    }

    @Test
    public void acceptASparringOfferForLonger() throws Exception {
        JsonObject ann = signedInWith("Ann", CHINESE_NATIVE_LEARNS_ENGLISH);
        JsonObject tom = teacher("Tom", 10);
        // Makes Tom's offer on the server with direction "2"; the reply calls the number order_sn,
        // while IM messages call it order_num.
        JsonObject offer = api("POST", "v1/order_training", token(tom), "target_user_id", id(ann), "language_id", "22",
                "unit_price", "10", "currency", "USD", "direction", "2");
        String sn = offer.get("order_sn").getAsString();
        // The offer message is built by hand: type 3, 30 minutes for a total of 5 at 10 an hour.
        rong(id(tom), id(ann), "LL:LTmsg", "{\"type\":\"3\",\"language\":\"English\",\"language_id\":22,\"originator_user_id\":"
                + id(tom) + ",\"unit_price\":10,\"total_price\":5,\"minutes\":30,\"order_num\":\"" + sn + "\"}");
        run("start UserInfoActivity userid=" + id(tom), "click dialogBtn");
        waitUntil("offer card", 15000, () -> shows("English"));
        tapText("English");
        assertEquals("$5.0", text("saprring_pice"));
        run("click timeRel");
        ((WheelView) device.view("time")).setCurrentItem(2);
        run("click submit");
        assertEquals("$15.0", text("saprring_pice"));
        run("click accept_label");
        // Accepting sends type 4 to Tom and sets order_status to "1".
        waitUntil("acceptance to Tom", 15000, () -> got(id(tom), "im", "\"type\":\"4\""));
        JsonObject order = api("GET", "v1/order_training/" + sn, token(tom));
        assertEquals("1", order.get("order_status").getAsString());
        assertEquals("1.5", order.get("training_time").getAsString());
        assertEquals(15.0, order.get("amount").getAsDouble(), 0);
    }

    @Test
    public void thePriceShownFirstIsSavedWhenTheWheelIsNotTurned() throws Exception {
        JsonObject tom = signedInWith("Tom", ENGLISH_NATIVE_LEARNS_CHINESE);
        run("start SparringActivity");
        waitUntil("my teaching languages", 15000, () -> shows("English"));
        run("item sparring_lang_list 0");
        waitUntil("price choice", 15000, () -> has("submit"));
        run("click submit");
        waitUntil("price saved", 15000, () -> api("GET", "api/user/info/" + id(tom), token(tom)).toString().contains("\"unit_price\":5.0"));
    }
}
