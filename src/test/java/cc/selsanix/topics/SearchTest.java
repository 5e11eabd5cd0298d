/*
 * Checks the home search hint, then searches labels by prefix and users by name, and checks that a
 * query with no match clears each list.
 */
package cc.selsanix.topics;

import org.junit.Test;

import cc.selsanix.activity.TopicLabelOrUserSearchActivity;
import cc.selsanix.activity.TopicPolyActivity;

import static org.junit.Assert.assertTrue;

public class SearchTest extends TopicsBase {
    @Test
    public void homeHintThenSearchLabelsAndUsers() throws Exception {
        String label = "zebra" + newPhone();
        // Bob's name contains the run's unique label, so the user search below can find him by a
        // name made for this run.
        String bob = token(account(newPhone(), "Zed" + label));
        post(bob, "Stripes", "topic_poly_title[0]", label);
        home("Ann");
        assertTrue(screen().contains("tv_search AppCompatTextView \"Search "));

        run("click search_btn", "wait 1500");
        assertTrue(device.front() instanceof TopicLabelOrUserSearchActivity);
        // The first 9 characters, the word zebra and four digits, check that a prefix is enough to
        // find the label.
        run("type search_et_input " + label.substring(0, 9), "wait 1500");
        tapRow(list("content_frame"), rowWith(list("content_frame"), "#" + label));
        assertTrue(device.front() instanceof TopicPolyActivity);
        // zzqq is expected to match nothing, so the label's row must be gone.
        run("back", "type search_et_input zzqq", "wait 1500");
        assertTrue(rowWith(list("content_frame"), "#" + label) < 0);

        tapText(getString(cc.selsanix.R.string.search_user));
        run("type search_et_input Zed" + label, "wait 1500");
        assertTrue(rowWith(list("content_frame"), "Zed" + label) >= 0);
        run("type search_et_input zzqq", "wait 1500");
        assertTrue(rowWith(list("content_frame"), "Zed" + label) < 0);
    }

    static String getString(int res) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(res);
    }
}
