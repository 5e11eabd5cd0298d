/*
 * Gets the device location as "longitude,latitude" text, keeps it in static fields and saves it to
 * shared preferences under "location". updateLocation picks a provider and checks permissions. It
 * then uses the last known fix, or, when there is none, registers a listener and polls on a
 * background thread. hasLocation checks permissions, calls updateLocation and reports whether the
 * text differs from the "0.0,0.0" placeholder. getSavedLocation reads back the saved text.
 */
package cc.selsanix.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;

import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.listener.MyLocationListener;

public class GPSUtil {

    /**
     * Starts empty and is set to "0.0,0.0" only when updateLocation throws. Otherwise it holds the
     * latest fix.
     */
    public static String locationText = "";
    public static LocationListener locationListener = null;
    public static Location lastLocation = null;
    public static String provider = null;

    public static void updateLocation(final Activity activity) {
        try{
            final LocationManager loManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = createCriteria();
            // With enabledOnly true, getBestProvider considers only enabled providers. A null
            // result falls back to GPS, which the next check may then reject.
            provider = loManager.getBestProvider(criteria, true);

            if(provider == null){
                provider = LocationManager.GPS_PROVIDER;
            }
            //没有可用的位置提供器
            if(!loManager.isProviderEnabled(provider)){
                // Returns without touching locationText, so a value from an earlier call stays in
                // place.
                return ;
            }
            // Both in one request: an activity has one permission request open at a time (Android
            // cancels a second at once), and fine location is asked together with coarse.
            if(CheckPermissionUtil.checkPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION}, 1, activity)){

                lastLocation = loManager.getLastKnownLocation(provider);
                if (lastLocation != null) {
                    // Longitude comes first. For example, longitude 116.4 and latitude 39.9 give
                    // "116.4,39.9".
                    locationText = lastLocation.getLongitude()+","+lastLocation.getLatitude();
                    SharedPreferencesUtil.putString(activity, "location", locationText);
                }else{
                    //第一次需请求更新位置
                    if(locationListener == null){
                        // One listener is kept across calls. Registering with a minimum time and
                        // distance of 0 asks for every update the provider produces.
                        locationListener = new MyLocationListener();
                    }
                    loManager.requestLocationUpdates(provider,0,0,locationListener);

                    // 轮询最后已知位置，最多9次，每次间隔2秒
                    new Thread(){
                        public void run() {
                            try{
                                // Checks up to 9 times, 2 seconds apart, so about 18 seconds at
                                // most, and stops at the first non-null fix.
                                int i = 0;
                                while(i< 9){
                                    sleep(2000);
                                    // The single & evaluates both permission checks; if either
                                    // fails, the thread returns at once.
                                    if(!(CheckPermissionUtil.checkCoarseLocationPermission(1, activity)
                                            & CheckPermissionUtil.checkFineLocationPermission(2, activity))){

                                        return;
                                    }

                                    lastLocation = loManager.getLastKnownLocation(provider);

                                    if(lastLocation != null){
                                        locationText = lastLocation.getLongitude()+","+lastLocation.getLatitude();
                                        // Saves through the application context, not the activity
                                        // passed in.
                                        SharedPreferencesUtil.putString(SelsaNixApp.context, "location", locationText);
                                    }

                                    if(lastLocation != null){
                                        break;
                                    }else{
                                        i ++;
                                    }
                                }

                                // Reached after a fix or after 9 misses, and unregisters the
                                // listener added before the thread started.
                                loManager.removeUpdates(locationListener);
                            }catch(Exception e){

                            }
                        }
                    }.start();

                }
            }
        }catch(Exception e){
            // Any exception in the steps above leaves the placeholder, which hasLocation treats as
            // no location.
            locationText = "0.0,0.0";
        }
    }

    /**
     * 获取上次保存的地理位置
     */
    public static String getSavedLocation() {
        return SharedPreferencesUtil.getString(SelsaNixApp.context, "location", "");
    }

    /**
     * Below API 23, permissions are granted at install time, so true is returned without asking
     * the system.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasPermission(String permission, Context mContext) {
        // prior to Android 6.0 we don't have to check permissions
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        return mContext.checkSelfPermission(permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 获取地理位置信息
     */
    public static boolean hasLocation(Activity activity) {
        // & binds tighter than &&, so this reads as A && B && (C & D). Both CheckPermissionUtil
        // calls run once the two hasPermission checks pass.
        if (hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION, activity)
                && hasPermission(Manifest.permission.ACCESS_FINE_LOCATION, activity)
                && CheckPermissionUtil.checkCoarseLocationPermission(1, activity)
                & CheckPermissionUtil.checkFineLocationPermission(2, activity)) {
            updateLocation(activity);
            // True whenever locationText differs from the placeholder. That includes text left
            // from an earlier call when updateLocation returned early.
            if(!"0.0,0.0".equals(locationText)){
                return true;
            }
        }
        return false;
    }

    /**
     * 返回查询条件
     */
    private static Criteria createCriteria(){
        // Asks for a fine-accuracy, low-power provider that costs nothing and need not report
        // speed, bearing or altitude.
        Criteria criteria = new Criteria();
        // 设置定位精确度 Criteria.ACCURACY_COARSE比较粗略，Criteria.ACCURACY_FINE则比较精细
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // 设置是否要求速度
        criteria.setSpeedRequired(false);
        // 设置是否允许运营商收费
        criteria.setCostAllowed(false);
        // 设置是否需要方位信息
        criteria.setBearingRequired(false);
        // 设置是否需要海拔信息
        criteria.setAltitudeRequired(false);
        // 设置对电源的需求
        criteria.setPowerRequirement(Criteria.POWER_LOW);

        return criteria;
    }
}
