/*
 * A Parcelable pair of strings, a title and a description, that TopicLabel nests as its
 * topic_poly_multi field. The two strings go through a Parcel title first and description second,
 * and both writeToParcel and the Parcel constructor keep that order. toString prints both values
 * for logging.
 */
package cc.selsanix.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TopicLabelMulti implements Parcelable {
    private String topic_poly_title;
    private String topic_poly_description;

    /**
     * Leaves both strings null until the setters run.
     */
    public TopicLabelMulti() {
    }

    public String getTopic_poly_title() {
        return topic_poly_title;
    }

    public void setTopic_poly_title(String topic_poly_title) {
        this.topic_poly_title = topic_poly_title;
    }

    public String getTopic_poly_description() {
        return topic_poly_description;
    }

    public void setTopic_poly_description(String topic_poly_description) {
        this.topic_poly_description = topic_poly_description;
    }

    /**
     * Both values print in single quotes, so a null shows as 'null'.
     */
    @Override
    public String toString() {
        return "TopicLabelMulti{" +
                "topic_poly_title='" + topic_poly_title + '\'' +
                ", topic_poly_description='" + topic_poly_description + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(topic_poly_title);
        dest.writeString(topic_poly_description);
    }

    /**
     * Reads the title first and the description second, matching writeToParcel; swapping either
     * side swaps the two values.
     */
    protected TopicLabelMulti(Parcel in) {
        topic_poly_title = in.readString();
        topic_poly_description = in.readString();
    }

    public static final Creator<TopicLabelMulti> CREATOR = new Creator<TopicLabelMulti>() {
        @Override
        public TopicLabelMulti createFromParcel(Parcel in) {
            return new TopicLabelMulti(in);
        }

        @Override
        public TopicLabelMulti[] newArray(int size) {
            return new TopicLabelMulti[size];
        }
    };
}
