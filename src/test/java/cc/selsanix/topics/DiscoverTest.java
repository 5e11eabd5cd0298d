/*
 * Drives the discover screen end to end against the backend. Bob posts one topic that carries a
 * label and a position, and one plain topic. The device is then placed about 2 km from the first
 * topic, and Ann opens discover from home. The test follows the nearby and newest cards into their
 * lists, then checks that the first recommended label opens its own page.
 */
package cc.selsanix.topics;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cc.selsanix.activity.DiscoverActivity;
import cc.selsanix.activity.TopicListActivity;
import cc.selsanix.activity.TopicPolyActivity;
import cc.selsanix.utils.GPSUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DiscoverTest extends TopicsBase {
    /** The device is at lng, lat (the user allows the app to know it when it asks). */
    static void deviceAt(double lng, double lat) {
        // The GPS provider is enabled before the fix is simulated, and the fix is stamped with the
        // current time, so the app reads it as a current position.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLongitude(lng);
        l.setLatitude(lat);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(l);
    }

    @Test
    public void discoverNearbyAndNewestLists() throws Exception {
        String label = "oasis" + newPhone();
        String bob = token(account(newPhone(), "Bob"));
        // The label name ends in a new phone number, so each run gets a label of its own; the
        // topic sits 0.02 degrees of latitude south of where the device will be.
        post(bob, "Close by", "topic_poly_title[0]", label, "lng", "-20.0", "lat", "-20.02");
        post(bob, "Fresh one");
        deviceAt(-20.0, -20.0);
        home("Ann");
        run("click discover");
        assertTrue(device.front() instanceof DiscoverActivity);
        assertEquals("-20.0,-20.0", GPSUtil.getSavedLocation()); // asked for on the way and allowed
        waitUntil("discover cards", 8000, () -> screen().contains("tv_nearby_title AppCompatTextView \"#" + label + "  Close by\"")
                && screen().contains("tv_new_title AppCompatTextView \"Fresh one\""));

        device.view("layout_nearby").performClick(); // a tap beside the card's label
        device.settle();
        assertTrue(device.front() instanceof TopicListActivity);
        waitUntil("nearby list", 8000, () -> rowWith(list(null), "Close by") >= 0);
        // 0.02 degrees of latitude, at roughly 111 km per degree, is about 2.2 km, which the list
        // shows as 2.2KM.
        assertTrue(rowWith(list(null), "2.2KM") >= 0);
        run("back");
        device.view("layout_new").performClick();
        device.settle();
        waitUntil("newest list", 8000, () -> rowWith(list(null), "Fresh one") >= 0);
        run("back");
        // The id that the recommend API puts first must be the one the first label card hands to
        // the page it opens.
        int first = api("GET", "api/topic_poly/recommend", null).getAsJsonObject("data").getAsJsonArray("resp_data")
                .get(0).getAsJsonObject().get("topic_poly_id").getAsInt();
        run("item layout_poly 0");
        assertTrue(device.front() instanceof TopicPolyActivity);
        assertEquals(first, device.front().getIntent().getIntExtra("topic_poly_id", 0));
    }
}
