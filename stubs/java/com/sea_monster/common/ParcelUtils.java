package com.sea_monster.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the parcel helper of the RongCloud SDK (called under its shrunk name
 * com.sea_monster.a.c), which is not served: writes and reads strings and parcelables, null
 * allowed, in matching order.
 */
public class ParcelUtils {
    public static void writeToParcel(Parcel dest, String value) {
        dest.writeString(value);
    }

    public static void writeToParcel(Parcel dest, Parcelable value) {
        dest.writeParcelable(value, 0);
    }

    public static String readFromParcel(Parcel in) {
        return in.readString();
    }

    public static <T extends Parcelable> T readFromParcel(Parcel in, Class<T> type) {
        return in.readParcelable(type.getClassLoader());
    }
}
