package cc.selsanix.datacenter.model;

/**
 * tagId is the local row id; isset is 1 when the user has set the tag.
 */
public class Tag extends BaseMode {
    private int id, tagId, isset;
    private String user_id, tag_name;

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public void setTagId(int tagId) { this.tagId = tagId; }

    public int getIsset() { return isset; }

    public void setIsset(int isset) { this.isset = isset; }

    public String getUser_id() { return user_id; }

    public void setUser_id(String user_id) { this.user_id = user_id; }

    public String getTag_name() { return tag_name; }

    public void setTag_name(String tag_name) { this.tag_name = tag_name; }
}
