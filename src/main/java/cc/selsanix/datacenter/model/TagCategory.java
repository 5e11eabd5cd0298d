/*
 * A Parcelable tag category record with two int ids, a sort string, a total count, a got count and
 * an owner user id, plus string constants naming its keys. It moves between components through a
 * Parcel round trip: writeToParcel writes the six fields in a fixed order and the Parcel
 * constructor reads them back in that same order. The no-arg constructor and setters fill the
 * record when it is built from other data.
 */
package cc.selsanix.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;

// 对于每一个 tag，需要存贮的：
//    * tagid
//    * id
//    * tag_sort
//    * tag_num
//    * got_tag_num
//    * userid
public class TagCategory implements Parcelable {
    public static final String ID = "id";
    public static final String USER_ID = "user_id";
    private int tagid;
    private int id;
    private String tag_sort;
    private int tag_num;
    private int got_tag_num;
    private String userid;
    public static final String TAG_NUM = "tag_num";
    /**
     * The key for tagid is "tagid", separate from ID ("id"), so the two int ids stay distinct
     * keys.
     */
    public static final String TAG_ID = "tagid";
    public static final String TAG_SORT = "tag_sort";
    public static final String TAG_GOT_NUM = "got_tag_num";

    /**
     * Android rebuilds instances through this public static field named CREATOR; newArray only
     * allocates a null-filled array of the given size.
     */
    public static final Creator<TagCategory> CREATOR = new Creator<TagCategory>() {
        @Override
        public TagCategory createFromParcel(Parcel in) {
            return new TagCategory(in);
        }

        @Override
        public TagCategory[] newArray(int size) {
            return new TagCategory[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTag_sort() {
        return tag_sort;
    }

    public void setTag_sort(String tag_sort) {
        this.tag_sort = tag_sort;
    }

    public int getTag_num() {
        return tag_num;
    }

    public void setTag_num(int tag_num) {
        this.tag_num = tag_num;
    }

    public int getGot_tag_num() {
        return got_tag_num;
    }

    public void setGot_tag_num(int got_tag_num) {
        this.got_tag_num = got_tag_num;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * Leaves every int at 0 and both strings null until the setters run.
     */
    public TagCategory() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: tagid, id, tag_sort, tag_num, got_tag_num,
     * userid. A new field must be added at the same position on both sides, or every later read
     * takes the wrong value.
     */
    protected TagCategory(Parcel in) {
        tagid = in.readInt();
        id = in.readInt();
        tag_sort = in.readString();
        tag_num = in.readInt();
        got_tag_num = in.readInt();
        userid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getTagid() {
        return tagid;
    }

    public void setTagid(int tagid) {
        this.tagid = tagid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(tagid);
        dest.writeInt(id);
        dest.writeString(tag_sort);
        dest.writeInt(tag_num);
        dest.writeInt(got_tag_num);
        dest.writeString(userid);
    }
}
