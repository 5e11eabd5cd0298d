/*
 * Links a user_id to one badge_type with its own id; every field can be read and set.
 */
package cc.selsanix.datacenter.model;

public class UserBadge extends BaseMode {
    private int id, badge_type;
    private String user_id;

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public int getBadge_type() { return badge_type; }

    public void setBadge_type(int badge_type) { this.badge_type = badge_type; }

    public String getUser_id() { return user_id; }

    public void setUser_id(String user_id) { this.user_id = user_id; }
}
