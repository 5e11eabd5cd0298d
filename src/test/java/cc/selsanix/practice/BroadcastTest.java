/*
 * Checks posting a broadcast from BrodcastActivity. An empty submission must be refused with the
 * server's message and store nothing. Then text and a recorded voice clip are submitted, and the
 * stored broadcast is read back from the backend.
 */
package cc.selsanix.practice;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import cc.selsanix.activity.MainActivity;
import cc.selsanix.utils.SoundManager;
import stubs.backend.TestBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BroadcastTest extends PracticeBase {

    /** An empty broadcast is refused with the server's reason; the user then writes one, records a voice clip and posts it. */
    @Test
    public void postABroadcastAfterAnEmptyOneIsRefused() throws Exception {
        String ann = id(signedInWith("Ann", CHINESE_NATIVE_LEARNS_ENGLISH));
        run("start BrodcastActivity", "menu action_submit");
        waitUntil("refusal", 15000, () -> shows("a broadcast needs content or a voice"));
        assertNull(TestBackend.lastBroadcast(ann));
        run("click text_confirm", "type content Who practises English with me tonight?", "click record", "wait 1200");
        // the microphone (none here): the recorder's file gets sound
        Field file = SoundManager.class.getDeclaredField("recordFile");
        // getDeclaredField plus setAccessible lets the test reach the recorder's file field
        // whatever its access.
        file.setAccessible(true);
        // The stream is closed before recording stops, so all three bytes are in the file when it
        // is uploaded.
        try (FileOutputStream out = new FileOutputStream((File) file.get(SoundManager.getInstance()))) {
            out.write(new byte[]{1, 2, 3});
        }
        run("click record", "menu action_submit");
        waitUntil("broadcast stored", 15000, () -> TestBackend.lastBroadcast(ann) != null);
        JsonObject b = TestBackend.lastBroadcast(ann);
        assertEquals("Who practises English with me tonight?", b.get("content").getAsString());
        // The stored voice must point at an uploaded file and have a positive length, which shows
        // the clip went up with the text.
        assertTrue(b.get("voice").getAsString().contains("uploads/voice"));
        assertTrue(Integer.parseInt(b.get("voice_length").getAsString()) > 0);
        waitUntil("acknowledged", 15000, () -> "Broadcast Submitted".equals(device.latestToast()));
        assertTrue(device.front() instanceof MainActivity);
    }
}
