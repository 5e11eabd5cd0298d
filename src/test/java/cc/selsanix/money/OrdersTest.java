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
        run("click order_course_line");
        assertEquals("Bought", text("toolbar_title"));
        shows("amount", "¥68.00");
        assertEquals("Total: $10.00", text("real_amount"));
        assertEquals("To use", text("order_status_label"));
        run("click consumption");
        expect(true, () -> text("info").contains("$10.00\nTo use"));
        run("click refund");
        expect(true, () -> text("info").contains("$10.00\nRefunded"));
        assertFalse(device.view("refund").isShown());
        assertEquals(100.0, balance(me), 0.001);
        run("back", "click user_info_line");
        on(ConversationActivity.class);
        shows("toolbar_title", "Teacher");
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
        openSoldOrders(phone);
        run("click check_code", "type input WRONG1", "click text_confirm");
        toast("no order waits for this consumer code");
        run("type input " + code, "click text_confirm");
        shows("text_content", "Lesson\n$20.00\n" + sn);
        run("click text_confirm");
        toast("Code confirmed");
        assertEquals(20.0, balance(seller), 0.001);
    }

    /** A teacher's sales list, then his purchases (none): the sold order does not stay on the bought side. */
    @Test
    public void boughtSideDropsTheSoldOrders() throws Exception {
        String phone = newPhone();
        JsonObject seller = account(phone, "Teacher");
        TestBackend.approveTeacher(id(seller));
        buy(account(newPhone(), "Bob"), TestBackend.addCourse(id(seller), "Lesson", 20, "USD"));
        openSoldOrders(phone);
        clickText("Bought");
        expect(false, () -> find(device.front().getWindow().getDecorView(), "Bob") != null);
    }

    /** Signs the teacher in and opens his Sold orders, where Bob's order stands. */
    private void openSoldOrders(String phone) throws Exception {
        signedIn(phone, "Teacher");
        on(cc.selsanix.activity.MainActivity.class);
        tab(3);
        run("click order_course_line");
        clickText("Sold");
        shows("user_name", "Bob");
    }
}
