/*
 * A Parcelable pairing a Topic with the TopicLabel the user follows, which also acts as a feed
 * group for TopicFeedAdapter. getFeedPartDefinitions expands it into feed parts: one recommend
 * header part built from the label, followed by all of the topic's own parts. The Parcel order is
 * topic, then label.
 */
package cc.selsanix.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;

import cc.selsanix.adapter.TopicFeedAdapter;

import java.util.ArrayList;
import java.util.List;

public class TopicRecommand implements Parcelable,TopicFeedAdapter.FeedGroupPartDefinition {
    /**
     * The id key is "id1", not "id", so it does not collide with the plain id keys used elsewhere.
     */
    public static final String ID="id1";
    public static final String TOPIC_POLY_TITLE="topic_poly_title";
    public static final String TOPIC_POLY_DESCRIPTION="topic_poly_description";
    public static final String SELF="self";

    private Topic topic;
    private TopicLabel my_follow_poly;

    public TopicRecommand() {
    }

    /**
     * Reads the topic before the label, matching writeToParcel; each nested object needs its own
     * class loader to resolve its stored class name.
     */
    protected TopicRecommand(Parcel in) {
        topic = in.readParcelable(Topic.class.getClassLoader());
        my_follow_poly = in.readParcelable(TopicLabel.class.getClassLoader());
    }

    public static final Creator<TopicRecommand> CREATOR = new Creator<TopicRecommand>() {
        @Override
        public TopicRecommand createFromParcel(Parcel in) {
            return new TopicRecommand(in);
        }

        @Override
        public TopicRecommand[] newArray(int size) {
            return new TopicRecommand[size];
        }
    };

    public Topic getTopic() {
        return topic;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    public TopicLabel getMy_follow_poly() {
        return my_follow_poly;
    }

    public void setMy_follow_poly(TopicLabel my_follow_poly) {
        this.my_follow_poly = my_follow_poly;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both nested objects get the caller's flags; a null field is written as a null marker and
        // read back as null.
        dest.writeParcelable(topic, flags);
        dest.writeParcelable(my_follow_poly, flags);
    }

    /**
     * The header part always comes first at index 0, followed by the topic's parts in their own
     * order, and the same group definition is passed to all of them. topic must be set before this
     * call; my_follow_poly is handed to the header part as is, even when it is null.
     */
    @Override
    public List<TopicFeedAdapter.FeedSinglePartDefinition> getFeedPartDefinitions(TopicFeedAdapter.FeedGroupPartDefinition feedGroupPartDefinition) {
        List<TopicFeedAdapter.FeedSinglePartDefinition> l = new ArrayList<>();
        l.add(new TopicFeedAdapter.FeedSinglePartDefinition(TopicFeedAdapter.ViewType.TYPE_TOPIC_RECOMMEND_HEADER, my_follow_poly, feedGroupPartDefinition));
        l.addAll(topic.getFeedPartDefinitions(feedGroupPartDefinition));
        return l;
    }

}
