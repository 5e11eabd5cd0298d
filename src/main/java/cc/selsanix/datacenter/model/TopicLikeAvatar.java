/*
 * A Parcelable pair of strings, a user id and a small avatar value, moved through a Parcel in that
 * order.
 */
package cc.selsanix.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TopicLikeAvatar implements Parcelable {
    private String user_id;
    private String avatar_small;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getAvatar_small() {
        return avatar_small;
    }

    public void setAvatar_small(String avatar_small) {
        this.avatar_small = avatar_small;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * user_id is written first; the Parcel constructor must read it first, or the two strings come
     * back swapped.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(user_id);
        dest.writeString(avatar_small);
    }

    public TopicLikeAvatar() {
    }

    protected TopicLikeAvatar(Parcel in) {
        user_id = in.readString();
        avatar_small = in.readString();
    }

    /**
     * Android rebuilds instances through this CREATOR; newArray returns a null-filled array of the
     * given size.
     */
    public static final Creator<TopicLikeAvatar> CREATOR = new Creator<TopicLikeAvatar>() {
        @Override
        public TopicLikeAvatar createFromParcel(Parcel in) {
            return new TopicLikeAvatar(in);
        }

        @Override
        public TopicLikeAvatar[] newArray(int size) {
            return new TopicLikeAvatar[size];
        }
    };
}
