package cc.selsanix.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: asks for the missing ones; the answer comes to the activity's
 * onRequestPermissionsResult with the request code.
 */
public class CheckPermissionUtil {

    /**
     * True when all are granted; else asks for the missing ones and returns false.
     */
    public static boolean checkPermissions(String[] permissions, int requestCode, Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) return true;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
        return false;
    }

    public static boolean checkCoarseLocationPermission(int requestCode, Activity activity) {
        return checkPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode, activity);
    }

    public static boolean checkFineLocationPermission(int requestCode, Activity activity) {
        return checkPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode, activity);
    }
}
