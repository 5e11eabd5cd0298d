/*
 * Checks two things done in the background: the config and location saved at startup, and the
 * download of a voice introduction. The first test switches a server flag and grants location
 * permissions with a known GPS fix before starting. It then starts a second time to see the flag
 * take effect. The second test stores a recording for Bob on the test backend and taps it on his
 * profile. The cached helper reads the downloaded .amr file back for comparison.
 */
package cc.selsanix.money;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import cc.selsanix.activity.MainActivity;
import cc.selsanix.utils.AndroidUtilities;
import cc.selsanix.utils.SharedPreferencesUtil;
import stubs.backend.TestBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackgroundTest extends MoneyBase {
    /** The start keeps the online config (the invitation row shows at the next start) and the device's location. */
    @Test
    public void keepsTheOnlineConfigAndTheLocation() throws Exception {
        // The flag is set on the shared relay, so the finally block resets it to an empty value
        // even when an assertion fails; otherwise other tests would see it.
        api("POST", "relay/config", null, "key", "show_invitation", "value", "1");
        try {
            // Permissions, the enabled provider and the last known fix must be in place before
            // start, which is when the location is read.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
            shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLongitude(116.4);
            here.setLatitude(39.9);
            shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
            start("Ann");
            // The fix is stored as longitude then latitude, joined by a comma: 116.4 and 39.9 give
            // "116.4,39.9".
            assertEquals("116.4,39.9", SharedPreferencesUtil.getString(RuntimeEnvironment.getApplication(), "location", ""));
            // A second launch is needed because the invitation row follows the config fetched at
            // an earlier start.
            launch();
            waitUntil("the main screen", 10000, () -> device.front() instanceof MainActivity);
            tab(3);
            assertTrue(device.view("invitelayout").isShown());
        } finally {
            api("POST", "relay/config", null, "key", "show_invitation", "value", "");
        }
    }

    /** A user's voice introduction is downloaded to the cache when tapped on the profile. */
    @Test
    public void downloadsAVoiceIntroduction() throws Exception {
        JsonObject bob = account(newPhone(), "Bob");
        // The bytes open with the AMR file header and are compared byte for byte after the
        // download.
        byte[] recording = "#!AMR\n recorded voice".getBytes("UTF-8");
        // A duration of 12 is expected to show as 12' on the profile.
        TestBackend.voiceIntro(id(bob), recording, 12);
        start("Ann");
        run("start UserInfoActivity userid=" + id(bob));
        shows("recordduration", "12'");
        run("click recordduration");
        expect(true, () -> Arrays.equals(recording, cached()));
    }

    /**
     * Returns the first .amr file in the cache, or null while there is none, so expect keeps
     * polling. If listFiles fails, the exception is swallowed by expect's value helper and counts
     * as not yet equal.
     */
    private static byte[] cached() throws Exception {
        for (File f : AndroidUtilities.getCacheDir().listFiles()) {
            if (f.getName().endsWith(".amr")) return Files.readAllBytes(f.toPath());
        }
        return null;
    }
}
