/*
 * A Parcelable topic channel holding an int id, an icon URL, a title, an int rise value, a
 * description and a background URL. String constants name the keys for these fields. writeToParcel
 * and the Parcel constructor share the order id, icon_url, title, rise, description, bg_url, so
 * the two must change together. toString prints every field for logging.
 */
package cc.selsanix.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TopicChannel implements Parcelable {
    public static final String BG_URL = "bg_url";
    public static final String DESCRIPTION = "description";
    public static final String ID = "id";
    public static final String ICON_URL = "icon_url";
    public static final String TITLE = "title";
    public static final String RISE = "rise";
    /**
     * A separate key for the channel id, used where the id is stored under "topic_channel_id"
     * instead of ID ("id").
     */
    public static final String ID_BRIDGE="topic_channel_id";
    private int id;

    private String icon_url;

    private String title;
    private int rise;

    private String description;
    private String bg_url;

    /**
     * Android rebuilds channels through this CREATOR; newArray returns an array of nulls of the
     * given size.
     */
    public static final Parcelable.Creator<TopicChannel> CREATOR = new Parcelable.Creator<TopicChannel>() {
        public TopicChannel createFromParcel(Parcel in) {
            return new TopicChannel(in);
        }

        public TopicChannel[] newArray(int size) {
            return new TopicChannel[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getRise() {
        return rise;
    }

    public void setRise(int rise) {
        this.rise = rise;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBg_url() {
        return bg_url;
    }

    /**
     * Strings print in single quotes, so a null field shows as 'null' and an empty one as ''.
     */
    @Override
    public String toString() {
        return "TopicChannel{" +
                "id=" + id +
                ", icon_url='" + icon_url + '\'' +
                ", title='" + title + '\'' +
                ", rise=" + rise +
                ", description='" + description + '\'' +
                ", bg_url='" + bg_url + '\'' +
                '}';
    }

    public void setBg_url(String bg_url) {
        this.bg_url = bg_url;
    }

    /**
     * Leaves id and rise at 0 and all four strings null until the setters run.
     */
    public TopicChannel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the wire format: two ints interleaved with four strings. The Parcel
     * constructor must read an int, string, string, int, string, string in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(icon_url);
        dest.writeString(title);
        dest.writeInt(rise);
        dest.writeString(description);
        dest.writeString(bg_url);
    }

    /**
     * Mirrors writeToParcel step for step; reading rise before title, for example, would take
     * string data as an int.
     */
    protected TopicChannel(Parcel in) {
        id = in.readInt();
        icon_url = in.readString();
        title = in.readString();
        rise = in.readInt();
        description = in.readString();
        bg_url = in.readString();
    }


}
