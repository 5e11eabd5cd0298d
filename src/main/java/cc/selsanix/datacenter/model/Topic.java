/*
 * Holds one topic and turns it into the rows of the topic feed. Its media getters read through the
 * optional TopicFile, so callers never test file themselves. getFeedPartDefinitions builds one
 * FeedSinglePartDefinition per row in a fixed order, adding the labels and course rows only when
 * their data exists; each part is tied to this topic and to the group passed in. Values come from
 * the setters or from direct field filling and are kept as given, with no range checks.
 */
package cc.selsanix.datacenter.model;

import cc.selsanix.adapter.TopicFeedAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A post. pay_type is 1 reward, 2 service, 3 free chat; show_type 1 image or voice, 2 video.
 */
public class Topic extends JsonParcel implements TopicFeedAdapter.FeedGroupPartDefinition {
    private int id, user_id, show_type, pay_type, is_like, is_relay, is_recommend, is_mine,
            relay_num, like_num, data_type, order_num, reset_type, collect_id;
    private String language_id, content, created_at, relate_users, currency;
    private double chat_time, amount, distance;
    private long time_diff;
    /**
     * May be null; every media getter below checks it and falls back to null for URLs and 0 for
     * sizes.
     */
    private TopicFile file;
    private User profile;
    /**
     * Null and empty both count as no labels in getFeedPartDefinitions, so the labels row is
     * skipped in either case.
     */
    private List<TopicLabel> topic_poly;
    private List<TopicLikeAvatar> topic_like_list;
    /**
     * No setter is declared for it, so only direct field filling sets it; a non-null value adds
     * the course row to the feed.
     */
    private Course course;

    /**
     * Made by the JsonParcel creator helper for this exact class, so each subclass needs its own
     * CREATOR typed to itself.
     */
    public static final Creator<Topic> CREATOR = creator(Topic.class);

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public int getUser_id() { return user_id; }

    public void setUser_id(int user_id) { this.user_id = user_id; }

    public int getShow_type() { return show_type; }

    public void setShow_type(int show_type) { this.show_type = show_type; }

    public int getPay_type() { return pay_type; }

    public void setPay_type(int pay_type) { this.pay_type = pay_type; }

    public int getIs_like() { return is_like; }

    public void setIs_like(int is_like) { this.is_like = is_like; }

    public int getIs_relay() { return is_relay; }

    public void setIs_relay(int is_relay) { this.is_relay = is_relay; }

    public int getIs_recommend() { return is_recommend; }

    public void setIs_recommend(int is_recommend) { this.is_recommend = is_recommend; }

    public int getIs_mine() { return is_mine; }

    public void setIs_mine(int is_mine) { this.is_mine = is_mine; }

    public int getRelay_num() { return relay_num; }

    public void setRelay_num(int relay_num) { this.relay_num = relay_num; }

    public int getLike_num() { return like_num; }

    public void setLike_num(int like_num) { this.like_num = like_num; }

    public int getData_type() { return data_type; }

    public void setData_type(int data_type) { this.data_type = data_type; }

    public int getOrder_num() { return order_num; }

    public void setOrder_num(int order_num) { this.order_num = order_num; }

    public int getReset_type() { return reset_type; }

    public void setReset_type(int reset_type) { this.reset_type = reset_type; }

    /**
     * Like course, collect_id has a getter but no setter in this class.
     */
    public int getCollect_id() { return collect_id; }

    public String getLanguage_id() { return language_id; }

    public void setLanguage_id(String language_id) { this.language_id = language_id; }

    public String getContent() { return content; }

    public void setContent(String content) { this.content = content; }

    public String getCreated_at() { return created_at; }

    public void setCreated_at(String created_at) { this.created_at = created_at; }

    public String getRelate_users() { return relate_users; }

    public void setRelate_users(String relate_users) { this.relate_users = relate_users; }

    public String getCurrency() { return currency; }

    public void setCurrency(String currency) { this.currency = currency; }

    public double getChat_time() { return chat_time; }

    public void setChat_time(double chat_time) { this.chat_time = chat_time; }

    public double getAmount() { return amount; }

    public void setAmount(double amount) { this.amount = amount; }

    public double getDistance() { return distance; }

    public void setDistance(double distance) { this.distance = distance; }

    public long getTime_diff() { return time_diff; }

    public void setTime_diff(long time_diff) { this.time_diff = time_diff; }

    public TopicFile getFile() { return file; }

    public void setFile(TopicFile file) { this.file = file; }

    public User getProfile() { return profile; }

    public void setProfile(User profile) { this.profile = profile; }

    public List<TopicLabel> getTopic_poly() { return topic_poly; }

    public void setTopic_poly(List<TopicLabel> topic_poly) { this.topic_poly = topic_poly; }

    public List<TopicLikeAvatar> getTopic_like_list() { return topic_like_list; }

    public void setTopic_like_list(List<TopicLikeAvatar> topic_like_list) { this.topic_like_list = topic_like_list; }

    public Course getCourse() { return course; }

    /**
     * Reads through file so feed rows can take media from the topic directly; a topic without a
     * file gives null here rather than throwing.
     */
    public String getImage_url() { return file == null ? null : file.getImage_url(); }

    public String getCover_url() { return file == null ? null : file.getCover_url(); }

    public String getVoice_url() { return file == null ? null : file.getVoice_url(); }

    public String getVideo_url() { return file == null ? null : file.getVideo_url(); }

    /**
     * Without a file both size getters return 0, so any ratio taken from width and height needs
     * its own zero check.
     */
    public int getFile_width() { return file == null ? 0 : file.getFile_width(); }

    public int getFile_height() { return file == null ? 0 : file.getFile_height(); }

    /**
     * The feed rows of this topic: user, media, labels (when it has any), intro, operations and
     * the linked course (when there is one).
     */
    @Override
    public List<TopicFeedAdapter.FeedSinglePartDefinition> getFeedPartDefinitions(TopicFeedAdapter.FeedGroupPartDefinition group) {
        // A new list on each call, so changing it never touches the topic; every part refers back
        // to this topic and the given group.
        List<TopicFeedAdapter.FeedSinglePartDefinition> parts = new ArrayList<>();
        // The order of adds is the row order; user and media are always added, media even when
        // file is null.
        parts.add(new TopicFeedAdapter.FeedSinglePartDefinition<>(TopicFeedAdapter.ViewType.TYPE_TOPIC_USER, this, group));
        parts.add(new TopicFeedAdapter.FeedSinglePartDefinition<>(TopicFeedAdapter.ViewType.TYPE_TOPIC_MEDIA_CONTAINER, this, group));
        // For a topic with labels but no course the result is five parts: user, media, labels,
        // intro, operations; with neither it is four.
        if (topic_poly != null && !topic_poly.isEmpty()) {
            parts.add(new TopicFeedAdapter.FeedSinglePartDefinition<>(TopicFeedAdapter.ViewType.TYPE_TOPIC_LABELS, this, group));
        }
        parts.add(new TopicFeedAdapter.FeedSinglePartDefinition<>(TopicFeedAdapter.ViewType.TYPE_TOPIC_INTRO, this, group));
        parts.add(new TopicFeedAdapter.FeedSinglePartDefinition<>(TopicFeedAdapter.ViewType.TYPE_TOPIC_OPERATIONS, this, group));
        // With both labels and a course the list reaches its largest size of six, with the course
        // row last.
        if (course != null) {
            parts.add(new TopicFeedAdapter.FeedSinglePartDefinition<>(TopicFeedAdapter.ViewType.TYPE_TOPIC_COURSE, this, group));
        }
        return parts;
    }
}
