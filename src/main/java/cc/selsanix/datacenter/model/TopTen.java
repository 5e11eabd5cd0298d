/*
 * Wraps an array of Top entries and moves it through a Parcel as a parcelable array, rebuilding a
 * typed Top[] when it is read back.
 */
package cc.selsanix.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class TopTen extends BaseMode implements Parcelable {
    private Top[] tops;

    public Top[] getTops() {
        return tops;
    }

    public void setTops(Top[] tops) {
        this.tops = tops;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each element is written with its class name, and a null array is written as a null
        // marker.
        dest.writeParcelableArray(tops, 0);
    }

    public TopTen() {
    }

    protected TopTen(Parcel in) {
        // readParcelableArray returns a Parcelable[], so copy it into a Top[]
        Parcelable[] parcelables = in.readParcelableArray(Top.class.getClassLoader());
        // If a null array was written, tops stays null rather than becoming an empty array.
        if (parcelables != null) {
            // A direct cast of the returned Parcelable[] to Top[] would throw ClassCastException,
            // so copyOf builds a new array of runtime type Top[].
            tops = Arrays.copyOf(parcelables, parcelables.length, Top[].class);
        }
    }

    public static final Parcelable.Creator<TopTen> CREATOR = new Creator<TopTen>() {
        @Override
        public TopTen createFromParcel(Parcel in) {
            return new TopTen(in);
        }

        @Override
        public TopTen[] newArray(int size) {
            return new TopTen[size];
        }
    };
}
