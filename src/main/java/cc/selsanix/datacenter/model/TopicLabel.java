/*
 * A Parcelable topic label with a label id, a topic id, three counters, an int follow flag, a
 * nested TopicLabelMulti with title and description, and a type that marks which list it came
 * from. writeToParcel and the Parcel constructor share the order id, topic_id, join_num,
 * follow_num, total_post_num, topic_poly_multi, is_follow, type. String constants name keys, and
 * TOPIC_POLY_TITLE matches the field name in the nested object.
 */
package cc.selsanix.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TopicLabel implements Parcelable {
    public static final String ID = "id";
    public static final String TOPIC_ID = "topic_id";
    public static final String TOPIC_POLY_TITLE = "topic_poly_title";
    /**
     * The four type values are 0 to 3, and type holds one of them.
     */
    public static final int TYPE_ADD = 0;
    public static final int TYPE_RECOMMEND = 1;
    public static final int TYPE_HIS = 2;
    public static final int TYPE_SEARCH = 3;

    private int id;
    private int topic_id;
    private int join_num;
    private int follow_num;
    private int total_post_num;
    private TopicLabelMulti topic_poly_multi;
    private int is_follow;
    /**
     * Starts as TYPE_ADD (0) for new labels; the Parcel constructor overwrites it with the written
     * type.
     */
    private int type = TYPE_ADD;

    public TopicLabel() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(int topic_id) {
        this.topic_id = topic_id;
    }

    public int getJoin_num() {
        return join_num;
    }

    public void setJoin_num(int join_num) {
        this.join_num = join_num;
    }

    public int getFollow_num() {
        return follow_num;
    }

    public void setFollow_num(int follow_num) {
        this.follow_num = follow_num;
    }

    public int getTotal_post_num() {
        return total_post_num;
    }

    public void setTotal_post_num(int total_post_num) {
        this.total_post_num = total_post_num;
    }

    public TopicLabelMulti getTopic_poly_multi() {
        return topic_poly_multi;
    }

    public void setTopic_poly_multi(TopicLabelMulti topic_poly_multi) {
        this.topic_poly_multi = topic_poly_multi;
    }

    public int getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(int is_follow) {
        this.is_follow = is_follow;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Reads five ints, then the nested object, then two more ints, mirroring writeToParcel; a
     * changed position on either side corrupts every later field.
     */
    protected TopicLabel(Parcel in) {
        id = in.readInt();
        topic_id = in.readInt();
        join_num = in.readInt();
        follow_num = in.readInt();
        total_post_num = in.readInt();
        // Uses the TopicLabelMulti class loader to resolve the class name written with the nested
        // object; a null nested object comes back as null.
        topic_poly_multi = in.readParcelable(TopicLabelMulti.class.getClassLoader());
        is_follow = in.readInt();
        type = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(topic_id);
        dest.writeInt(join_num);
        dest.writeInt(follow_num);
        dest.writeInt(total_post_num);
        // The incoming flags are passed on to the nested object's writeToParcel.
        dest.writeParcelable(topic_poly_multi, flags);
        dest.writeInt(is_follow);
        dest.writeInt(type);
    }


    /**
     * Android rebuilds labels through this CREATOR; newArray returns a null-filled array of the
     * given size.
     */
    public static final Creator<TopicLabel> CREATOR = new Creator<TopicLabel>() {
        @Override
        public TopicLabel createFromParcel(Parcel in) {
            return new TopicLabel(in);
        }

        @Override
        public TopicLabel[] newArray(int size) {
            return new TopicLabel[size];
        }
    };
}
