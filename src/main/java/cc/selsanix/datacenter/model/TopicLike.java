package cc.selsanix.datacenter.model;

public class TopicLike extends BaseMode {
    private Topic topic;
    private User profile;
    private String created_at;

    public Topic getTopic() { return topic; }

    public void setTopic(Topic topic) { this.topic = topic; }

    public User getProfile() { return profile; }

    public void setProfile(User profile) { this.profile = profile; }

    public String getCreated_at() { return created_at; }

    public void setCreated_at(String created_at) { this.created_at = created_at; }
}
