/*
 * Checks that a teacher priced at 10 shows on the recommendation list as "$10.0 / hour", and that
 * tapping him opens a chat with him.
 */
package cc.selsanix.practice;

import com.google.gson.JsonObject;

import org.junit.Test;

import cc.selsanix.activity.ConversationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RecommendTest extends PracticeBase {

    @Test
    public void recommendedTeachersShowTheirPriceThenChat() throws Exception {
        signedInWith("Ann", CHINESE_NATIVE_LEARNS_ENGLISH);
        JsonObject tariq = teacher("Tariq", 10);
        run("start RecommendActivity");
        waitUntil("recommended teacher and his price", 15000, () -> shows("$10.0 / hour"));
        tapText("Tariq");
        assertTrue(device.front() instanceof ConversationActivity);
        // The chat is keyed by the teacher's user id in the "peer" extra.
        assertEquals(id(tariq), device.front().getIntent().getStringExtra("peer"));
    }
}
