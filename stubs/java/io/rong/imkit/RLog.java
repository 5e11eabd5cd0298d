package io.rong.imkit;

import android.util.Log;

/** Stand-in for the RongCloud IMKit log helper RLog, which is not served: writes to android.util.Log. */
public class RLog {
    public static void d(Object tag, String name, String msg) {
        Log.d(tag.getClass().getSimpleName(), name + ": " + msg);
    }
}
