/*
 * Model of a chat group that can travel as a Parcelable: JsonParcel writes it as Gson JSON and
 * CREATOR rebuilds it from that JSON. After parsing, setGroupType flattens the nested group_type
 * into type and type_name. setGroupTagGroupId then stamps the group's id on each tag, so it must
 * run after id is set.
 */
package cc.selsanix.datacenter.model;

import java.util.List;

/**
 * A chat group; id is the server's group id (the group_id column).
 */
public class Group extends JsonParcel {
    private int id, num, type, request_type, quit_type, is_hot, is_belong_group;
    private String group_name, group_intro, icon_original, icon_small, type_name, share_url,
            user_id;
    private List<GroupTag> group_tag;
    private GroupType group_type;

    /**
     * CREATOR is static, so Gson leaves it out of the parceled JSON. The class passed in makes
     * createFromParcel return a Group and newArray a Group[].
     */
    public static final Creator<Group> CREATOR = creator(Group.class);

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public int getNum() { return num; }

    public void setNum(int num) { this.num = num; }

    public int getType() { return type; }

    public void setType(int type) { this.type = type; }

    public int getRequest_type() { return request_type; }

    public void setRequest_type(int request_type) { this.request_type = request_type; }

    public int getQuit_type() { return quit_type; }

    public void setQuit_type(int quit_type) { this.quit_type = quit_type; }

    public int getIs_hot() { return is_hot; }

    public void setIs_hot(int is_hot) { this.is_hot = is_hot; }

    public int getIs_belong_group() { return is_belong_group; }

    public void setIs_belong_group(int is_belong_group) { this.is_belong_group = is_belong_group; }

    public String getGroup_name() { return group_name; }

    public void setGroup_name(String group_name) { this.group_name = group_name; }

    public String getGroup_intro() { return group_intro; }

    public void setGroup_intro(String group_intro) { this.group_intro = group_intro; }

    public String getIcon_original() { return icon_original; }

    public void setIcon_original(String icon_original) { this.icon_original = icon_original; }

    public String getIcon_small() { return icon_small; }

    public void setIcon_small(String icon_small) { this.icon_small = icon_small; }

    public String getType_name() { return type_name; }

    public void setType_name(String type_name) { this.type_name = type_name; }

    public String getShare_url() { return share_url; }

    public void setShare_url(String share_url) { this.share_url = share_url; }

    public String getUser_id() { return user_id; }

    public void setUser_id(String user_id) { this.user_id = user_id; }

    public List<GroupTag> getGroup_tag() { return group_tag; }

    public void setGroup_tag(List<GroupTag> group_tag) { this.group_tag = group_tag; }

    /**
     * Copies the nested group_type onto type and type_name, the columns the _group table stores.
     */
    public void setGroupType() {
        // When the JSON has no group_type, the existing type and type_name are kept unchanged.
        if (group_type != null) {
            type = group_type.id;
            type_name = group_type.name;
        }
    }

    /**
     * The tags come without their group; each gets this group's id.
     */
    public void setGroupTagGroupId() {
        if (group_tag != null) {
            for (GroupTag tag : group_tag) {
                // The id is stored as text: id 12 gives group_id "12". If id is still 0, every tag
                // gets "0".
                tag.setGroup_id(String.valueOf(id));
            }
        }
    }

    /**
     * Target for the nested group_type JSON object. Its fields are private, but the outer class
     * reads them directly, which Java allows for a nested class.
     */
    public static class GroupType {
        private int id;
        private String name;
    }
}
