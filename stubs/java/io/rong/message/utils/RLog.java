package io.rong.message.utils;

import android.util.Log;

/** Stand-in for the RongCloud log helper io.rong.message.utils.RLog, which is not served: writes to android.util.Log. */
public class RLog {
    public static void e(Object tag, String name, String msg) {
        Log.e(tag.getClass().getSimpleName(), name + ": " + msg);
    }
}
