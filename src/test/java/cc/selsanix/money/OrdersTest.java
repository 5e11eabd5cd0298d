package cc.selsanix.money;

import com.google.gson.JsonObject;

import org.junit.Test;

import cc.selsanix.activity.ConversationActivity;
import stubs.backend.TestBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OrdersTest extends MoneyBase {
    /** Buys the seller's course as buyer (through the backend, as the buyer's app does); returns the order number. */
    private static String buy(JsonObject buyer, int course) throws Exception {
        fund(buyer, "100");
        String sn = api("POST", "api/order_course/buy", token(buyer), "course_id", "" + course, "true_name", "Bob", "phone_num", "555")
                .getAsJsonObject("data").get("order_sn").getAsString();
        api("POST", "api/order_course/pay", token(buyer), "course_sn", sn, "pay_type", "0", "is_use_balance", "1");
        return sn;
    }

    /** Profile ▸ My orders as buyer: the order in my currency, its detail, a refund, and the seller's chat. */
    @Test
    public void buyerSeesRefundsAndContactsTheSeller() throws Exception {
        JsonObject seller = account(newPhone(), "Teacher");
        int course = TestBackend.addCourse(id(seller), "Lesson", 68, "CNY");
        JsonObject me = start("Ann");
        buy(me, course);
        tab(3);
        run("click order_course_line", "wait 1000");
        assertEquals("Bought", text("toolbar_title"));
        assertEquals("¥68.00", text("amount"));
        assertEquals("Total: $10.00", text("real_amount"));
        assertEquals("To use", text("order_status_label"));
        run("click consumption", "wait 500");
        assertTrue(text("info").contains("$10.00\nTo use"));
        run("click refund", "wait 500");
        assertTrue(text("info").contains("$10.00\nRefunded"));
        assertFalse(device.view("refund").isShown());
        assertEquals(100.0, balance(me), 0.001);
        run("back", "click user_info_line", "wait 500");
        assertTrue(device.front() instanceof ConversationActivity);
        assertEquals("Teacher", text("toolbar_title"));
    }

    /** A teacher's sales: the buyer's consume code is checked and confirmed, and the course money reaches the seller. */
    @Test
    public void sellerChecksTheConsumeCode() throws Exception {
        JsonObject buyer = account(newPhone(), "Bob");
        String phone = newPhone();
        JsonObject seller = account(phone, "Teacher");
        TestBackend.approveTeacher(id(seller));
        int course = TestBackend.addCourse(id(seller), "Lesson", 20, "USD");
        String sn = buy(buyer, course);
        String code = api("GET", "api/order_course/info", token(buyer), "order_sn", sn).getAsJsonObject("data").get("consumer_code").getAsString();
        signedIn(phone, "Teacher");
        waitUntil("the main screen", 10000, () -> device.front() instanceof cc.selsanix.activity.MainActivity);
        tab(3);
        run("click order_course_line", "wait 1000");
        clickText("Sold");
        run("wait 500");
        assertEquals("Bob", text("user_name"));
        run("click check_code", "type input WRONG1", "click text_confirm", "wait 500");
        assertEquals("no order waits for this consumer code", device.latestToast());
        run("type input " + code, "click text_confirm", "wait 500");
        assertEquals("Lesson\n$20.00\n" + sn, text("text_content"));
        run("click text_confirm", "wait 500");
        assertEquals("Code confirmed", device.latestToast());
        assertEquals(20.0, balance(seller), 0.001);
    }
}
