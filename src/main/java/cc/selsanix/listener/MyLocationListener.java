package cc.selsanix.listener;

import android.location.Location;
import android.location.LocationListener;

import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.utils.GPSUtil;
import cc.selsanix.utils.SharedPreferencesUtil;

/**
 * Receives the first position fix GPSUtil asks for and keeps it where GPSUtil reads it.
 */
public class MyLocationListener implements LocationListener {
    @Override
    public void onLocationChanged(Location location) {
        GPSUtil.lastLocation = location;
        GPSUtil.locationText = location.getLongitude() + "," + location.getLatitude();
        SharedPreferencesUtil.putString(SelsaNixApp.context, "location", GPSUtil.locationText);
    }
}
