/*
 * Checks how practice evaluations are shown. The static helper places a real practice order with
 * the student's token and posts a score and comment with the evaluator's token. The tests then
 * open the evaluation screens for a user and compare the listed comments, names, labels and
 * satisfaction percentages. The same helper serves both directions, since its first three
 * arguments choose who evaluates, who is the student and who the teacher.
 */
package cc.selsanix.practice;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;

import cc.selsanix.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class EvaluationTest extends PracticeBase {

    /**
     * Reads a TextView's current text by its id; a view of another type fails the cast.
     */
    String text(String id) {
        return ((TextView) device.view(id)).getText().toString();
    }

    /** The student's app evaluates the teacher after a practice order (or the teacher the student). */
    static String evaluate(JsonObject by, JsonObject student, JsonObject teacher, String lang, int score, String comment) throws Exception {
        // The returned order_sn is what api/evaluate/order needs to attach the score and comment
        // to this order.
        String sn = api("POST", "v1/order_training", token(student), "target_user_id", id(teacher), "language_id", lang,
                "training_time", "1", "currency", "USD", "direction", "1").get("order_sn").getAsString();
        api("POST", "api/evaluate/order", token(by), "order_sn", sn, "score", "" + score, "comment", comment);
        return sn;
    }

    @Test
    public void allEvaluationsOfAUser() throws Exception {
        signedInWith("Eve", CHINESE_NATIVE_LEARNS_ENGLISH);
        JsonObject tom = teacher("Tom", 10);
        JsonObject ann = account(newPhone(), "Ann", CHINESE_NATIVE_LEARNS_ENGLISH);
        JsonObject cat = account(newPhone(), "Cat", CHINESE_NATIVE_LEARNS_ENGLISH);
        // Ann and Cat each order from Tom in language 22 and score him 4 and 2, so Tom has two
        // evaluations for the checks below.
        evaluate(ann, ann, tom, "22", 4, "Patient and clear");
        evaluate(cat, cat, tom, "22", 2, "Came late");

        run("start UserInfoActivity userid=" + id(tom), "click alleveluateBtn");
        waitUntil("evaluations", 15000, () -> shows("Came late"));
        assertTrue(shows("Patient and clear"));
        assertTrue(shows("Ann"));
        assertTrue(shows(getString(R.string.satisfaction)));
        assertTrue(shows(getString(R.string.notsatisfied)));

        run("back", "back", "start EvaluationListActivity userId=" + id(tom));
        waitUntil("evaluation list", 15000, () -> shows("Came late"));
        assertEquals(getString(R.string.evaluation_title) + "(2)", text("toolbar_title"));
        // One of the two evaluations counts as satisfied, giving 1/2 = 50% above the eval_sc
        // label.
        assertEquals("50%\n" + getString(R.string.eval_sc), text("percent"));
        assertTrue(shows(getString(R.string.eval_t_4)));
        assertTrue(shows("Cat"));
        assertTrue(shows("1" + getString(R.string.minute_q)));
    }

    @Test
    public void myEvaluationsAsTeacherAndAsStudent() throws Exception {
        JsonObject tom = signedInWith("Tom", ENGLISH_NATIVE_LEARNS_CHINESE);
        JsonObject ann = account(newPhone(), "Ann", CHINESE_NATIVE_LEARNS_ENGLISH);
        JsonObject cat = account(newPhone(), "Cat", CHINESE_NATIVE_LEARNS_ENGLISH);
        evaluate(ann, ann, tom, "22", 5, "Great English lesson");
        // Here Tom is the student and Cat the teacher evaluating him, so this comment belongs on
        // Tom's second tab.
        evaluate(cat, tom, cat, "15", 3, "Tom should practise more");

        run("start MyEvaluationListActivity");
        waitUntil("evaluations", 15000, () -> shows("Great English lesson") && shows("Tom should practise more"));
        ViewPager pager = (ViewPager) device.view("pager");
        assertNotNull(find(pager.getChildAt(0), "Great English lesson"));
        assertNull(find(pager.getChildAt(0), "Tom should practise more"));
        assertNotNull(find(pager.getChildAt(1), "Tom should practise more"));
        // Each tab holds one evaluation: the score 5 on the first tab gives 100%, and the score 3
        // on the second gives 0%.
        assertEquals("100%\n" + getString(R.string.eval_sc), ((TextView) pager.getChildAt(0).findViewById(R.id.percent)).getText().toString());
        assertEquals("0%\n" + getString(R.string.eval_sc), ((TextView) pager.getChildAt(1).findViewById(R.id.percent)).getText().toString());
    }

    @Test
    public void readOnlyOpenShowsTheStoredEvaluation() throws Exception {
        JsonObject ann = signedInWith("Ann", CHINESE_NATIVE_LEARNS_ENGLISH);
        JsonObject tom = teacher("Tom", 10);
        String sn = evaluate(ann, ann, tom, "22", 2, "Came late and left early");
        // With editFlag false, the screen opens read-only and loads the stored evaluation for this
        // order_sn.
        run("start EvaluationActivity show_type=teach order_sn=" + sn + " user_id=" + id(tom) + " editFlag:bool=false");
        waitUntil("stored comment", 15000, () -> text("other").equals("Came late and left early"));
        // The label for score 2 is the eval_t_2 string, just as score 4 showed eval_t_4 in the
        // list test.
        assertEquals(getString(R.string.eval_t_2), text("eval_label"));
    }
}
