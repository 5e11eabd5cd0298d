/*
 * Reads and writes single string and boolean values in one private preferences file, fetched from
 * the application context on each call.
 */
package cc.selsanix.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small settings kept in the app's "SP" preferences file, the one AccountManager uses too.
 */
public class SharedPreferencesUtil {
    private static final String PREFS = "SP";

    /**
     * Going through the application context means a passed activity is not held by the
     * preferences.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply writes to disk in the background; the next get sees the new value at once.
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
