package cc.selsanix.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Values that tell this device apart, used to sign a registration.
 */
public class DeviceInfo {
    @SuppressWarnings("deprecation")
    public static String getSerial() {
        return Build.SERIAL;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
