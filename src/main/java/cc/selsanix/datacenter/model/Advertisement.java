/*
 * Advertisement record with plain accessors, passed between Android components as a Parcelable
 * through the CREATOR it gets from JsonParcel's creator helper.
 */
package cc.selsanix.datacenter.model;

public class Advertisement extends JsonParcel {
    private int id, sort;
    private String link_url, advertisement_original, activity_name, intro;

    /**
     * Android needs this static CREATOR to rebuild instances from a Parcel. It is built for this
     * exact class.
     */
    public static final Creator<Advertisement> CREATOR = creator(Advertisement.class);

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public int getSort() { return sort; }

    public void setSort(int sort) { this.sort = sort; }

    public String getLink_url() { return link_url; }

    public void setLink_url(String link_url) { this.link_url = link_url; }

    public String getAdvertisement_original() { return advertisement_original; }

    public void setAdvertisement_original(String advertisement_original) { this.advertisement_original = advertisement_original; }

    public String getActivity_name() { return activity_name; }

    public void setActivity_name(String activity_name) { this.activity_name = activity_name; }

    public String getIntro() { return intro; }

    public void setIntro(String intro) { this.intro = intro; }

    /**
     * Equality is decided by id alone: two ads with id 7 but different text compare equal, so
     * contains and sets treat them as one.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Advertisement && id == ((Advertisement) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
