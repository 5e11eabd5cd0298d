/*
 * Holds a topic, a user profile and a created_at string, each read-only.
 */
package cc.selsanix.datacenter.model;

public class TopicLike extends BaseMode {
    private Topic topic;
    private User profile;
    private String created_at;

    public Topic getTopic() { return topic; }

    public User getProfile() { return profile; }

    public String getCreated_at() { return created_at; }
}
