/*
 * Buys a seller's course from its web page through the app's buy_course link. The first test pays
 * the whole price from the wallet. The second, with an empty wallet, sends the rest to the Alipay
 * page, where an unpaid return fails and a top-up reported paid completes the order. Both end on
 * the seller's chat, and balances and orders are checked against the backend.
 */
package cc.selsanix.money;

import com.google.gson.JsonObject;

import org.junit.Test;

import cc.selsanix.activity.ConversationActivity;
import cc.selsanix.common.HttpConstants;
import stubs.backend.TestBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CourseTest extends MoneyBase {
    /** A course page's Buy link: the order shows the CNY price in dollars, the wallet pays it, the seller's chat opens. */
    @Test
    public void buysACourseWithTheWallet() throws Exception {
        JsonObject seller = account(newPhone(), "Teacher");
        int course = TestBackend.addCourse(id(seller), "Spoken English", 68, "CNY");
        JsonObject me = start("Ann");
        // 50 dollars is enough for the course, whose 68 CNY is shown as $10.00, a rate of 6.8.
        fund(me, "50");
        run("start WebActivity url=" + HttpConstants.USER_COURSE_URL + "/" + id(seller) + "?mode=app", "wait 300");
        tap(HttpConstants.COURSE_SHARE_URL + "/" + course);
        // The course page is opened with the user's access token in its URL.
        assertTrue(loaded().contains("access_token=" + token(me)));
        tap("selsanix://buy_course?course_id=" + course + "&total=68.0&currency=CNY");
        shows("tv_total", "$10.00");
        run("click confirm");
        // Confirming without a name is refused; name and phone number are filled in before a
        // second confirm.
        toast("Enter a name");
        run("type name Ann Lee", "type phone_number 555", "click confirm");
        shows("total", "$10.0");
        shows("balance", "$50.0");
        run("click payBtn");
        toast("Course bought");
        // 50 minus the 10 paid leaves 40 in the wallet.
        assertEquals(40.0, balance(me), 0.001);
        on(ConversationActivity.class);
        shows("toolbar_title", "Teacher");
    }

    /** Without balance the rest goes to Alipay's page: unpaid it fails; reported paid, the course is bought. */
    @Test
    public void paysTheRestThroughAlipay() throws Exception {
        JsonObject seller = account(newPhone(), "Teacher");
        int course = TestBackend.addCourse(id(seller), "Business Chinese", 20, "USD");
        JsonObject me = start("Ann");
        run("start WebActivity url=" + HttpConstants.COURSE_SHARE_URL + "/" + course, "wait 300");
        tap("selsanix://buy_course?course_id=" + course + "&total=20.0&currency=USD");
        run("type name Ann Lee", "type phone_number 555", "click confirm");
        // With no balance, the whole 20 dollars is what is left to pay.
        shows("rechange", "$20.0");
        run("click alipay", "click payBtn");
        // After a single click on alipay, the pay button still reports that no payment is chosen;
        // the second click below lets it open the gateway page.
        toast("Choose a payment");
        run("click alipay", "click payBtn");
        expect(true, () -> loaded().startsWith(HttpConstants.BASE_URL + "web/pay/"));
        run("back");
        // Coming back from the gateway page without paying is reported as a failed payment.
        toast("Payment failed");
        run("click payBtn");
        expect(true, () -> loaded().startsWith(HttpConstants.BASE_URL + "web/pay/"));
        TestBackend.payLastTopUp(id(me));
        run("back");
        on(ConversationActivity.class);
        // The 20 topped up through the gateway goes entirely to the course, so the wallet ends at
        // 0.
        assertEquals(0.0, balance(me), 0.001);
        assertEquals(1, api("GET", "api/order_course/my_orderlist", token(me), "type", "1", "status", "1")
                .getAsJsonObject("data").getAsJsonArray("resp_data").size());
    }
}
