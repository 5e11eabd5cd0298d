/*
 * A Parcelable entry that holds a user id, two float stats and a nested User profile.
 * writeToParcel and the Parcel constructor share one field order: user_id, chat_time, profile,
 * day_learn_hours. The nested profile goes through the Parcel as its own Parcelable, so User must
 * stay Parcelable.
 */
package cc.selsanix.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Top implements Parcelable {
    protected User profile;

    public float getDay_learn_hours() {
        return day_learn_hours;
    }

    public void setDay_learn_hours(float day_learn_hours) {
        this.day_learn_hours = day_learn_hours;
    }

    private float day_learn_hours;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    protected  String user_id;

    public float getChat_time() {
        return chat_time;
    }

    public void setChat_time(float chat_time) {
        this.chat_time = chat_time;
    }

    private float chat_time;
    public User getProfile() {
        return profile;
    }

    public void setProfile(User profile) {
        this.profile = profile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(user_id);
        dest.writeFloat(chat_time);
        // writeParcelable records the class name ahead of the profile data; a null profile is
        // written as a null marker and comes back as null.
        dest.writeParcelable(profile, 0);
        dest.writeFloat(day_learn_hours);
    }

    public Top() {
    }

    protected Top(Parcel in) {
        user_id = in.readString();
        chat_time = in.readFloat();
        // The User class loader is passed so the class name stored in the Parcel can be resolved
        // when the nested profile is rebuilt.
        profile = in.readParcelable(User.class.getClassLoader());
        day_learn_hours = in.readFloat();
    }

    public static final Creator<Top> CREATOR = new Creator<Top>() {
        @Override
        public Top createFromParcel(Parcel in) {
            return new Top(in);
        }

        @Override
        public Top[] newArray(int size) {
            return new Top[size];
        }
    };
}
