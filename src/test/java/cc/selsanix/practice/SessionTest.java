/*
 * Walks the learner through the end of an accepted session: either paying the teacher and then
 * evaluating him, or asking for a refund. Both tests start from acceptedSession, which leaves Ann
 * in Tom's chat with the close button shown. Each outcome is checked in the IM messages Tom
 * receives and in the order's statuses on the server.
 */
package cc.selsanix.practice;

import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;

import cc.selsanix.R;
import cc.selsanix.activity.EvaluationActivity;
import cc.selsanix.activity.RefundActivity;
import cc.selsanix.activity.SendPracticeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SessionTest extends PracticeBase {

    /** Ann learns an hour of English with Tom: her request is accepted, her chat with him is open. */
    JsonObject[] acceptedSession() throws Exception {
        // Returns {ann, tom, message} in that order; the tests take the teacher from index 1 and
        // the order number from the message at index 2.
        JsonObject ann = signedInWith("Ann", CHINESE_NATIVE_LEARNS_ENGLISH);
        JsonObject tom = teacher("Tom", 10);
        JsonObject message = order(ann, tom);
        answer(tom, id(ann), message, "1");
        run("start UserInfoActivity userid=" + id(tom), "click dialogBtn");
        // Waiting for the close button makes sure the acceptance has shown in the chat before a
        // test clicks it.
        waitUntil("end-of-session button", 15000, () -> device.view("plugin_close").isShown());
        return new JsonObject[]{ann, tom, message};
    }

    @Test
    public void endTheSessionPayTheTeacherAndEvaluateHim() throws Exception {
        JsonObject[] s = acceptedSession();
        JsonObject tom = s[1];
        String sn = s[2].get("order_num").getAsString();
        run("click plugin_close");
        assertEquals("English", ((TextView) device.view("lang")).getText().toString());
        // One hour at Tom's rate of 10 gives the $10.0 to pay.
        assertEquals("1 " + getString(R.string.hour), ((TextView) device.view("time")).getText().toString());
        assertEquals("$10.0", ((TextView) device.view("send_pice")).getText().toString());
        assertEquals(getString(R.string.pay), ((TextView) device.view("send_label")).getText().toString());
        run("click send_label");
        waitUntil("salary notice to Tom", 15000, () -> got(id(tom), "im", "\"type\":\"7\""));
        JsonObject order = api("GET", "v1/order_training/" + sn, token(tom));
        // After payment pay_status is "3" and finish_status is "1", and Tom has received a type 7
        // message.
        assertEquals("3", order.get("pay_status").getAsString());
        assertEquals("1", order.get("finish_status").getAsString());
        waitUntil("session closed in the chat", 15000, () -> !device.view("plugin_close").isShown());
        // Once the session is closed, the practice plugin opens a fresh request screen again.
        run("click plugin_practice");
        waitUntil("a new practice request", 15000, () -> device.front() instanceof SendPracticeActivity);
        run("back");

        waitUntil("paid card", 15000, () -> shows(getString(R.string.paid_salary)));
        tapText(getString(R.string.paid_salary));
        assertTrue(device.front() instanceof EvaluationActivity);
        // A score of 4 offers its own set of reasons: Punctual is among them and Patient is not.
        run("click en_4");
        waitUntil("reasons of a 4", 15000, () -> shows("Punctual"));
        assertFalse(shows("Patient"));
        tapText("Punctual");
        // A too-short other reason puts the other_reason error on the field; the longer text then
        // goes through.
        run("type other Short", "menu action_submit");
        assertEquals(getString(R.string.other_reason), ((TextView) device.view("other")).getError().toString());
        run("type other Patient and punctual, thank you!", "menu action_submit");
        waitUntil("evaluation sent", 15000, () -> getString(R.string.onlineSuccess).equals(device.latestToast()));
        // Reads entry 0 of Tom's public evaluations, without a token.
        JsonObject evaluation = api("GET", "api/evaluate/" + id(tom), null).getAsJsonObject("data")
                .getAsJsonArray("resp_data").get(0).getAsJsonObject();
        assertEquals(4, evaluation.get("score").getAsInt());
        assertEquals("Punctual", evaluation.getAsJsonArray("reason").get(0).getAsJsonObject().get("reason").getAsString());
    }

    @Test
    public void askForARefundInsteadOfPaying() throws Exception {
        JsonObject[] s = acceptedSession();
        JsonObject tom = s[1];
        run("click plugin_close", "click refund");
        assertTrue(device.front() instanceof RefundActivity);
        run("click refund");
        waitUntil("refund notice to Tom", 15000, () -> got(id(tom), "im", "\"type\":\"8\""));
        // A refund request sends type 8 to Tom, sets pay_status to "4" and shows the refunding
        // toast.
        assertEquals("4", api("GET", "v1/order_training/" + s[2].get("order_num").getAsString(), token(tom)).get("pay_status").getAsString());
        assertEquals(getString(R.string.refunding), device.latestToast());
    }
}
