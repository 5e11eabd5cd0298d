/*
 * Mutable tag of a chat group. equals compares the server id, group_id and tag_name, and leaves
 * out the local _id.
 */
package cc.selsanix.datacenter.model;

import android.text.TextUtils;

/**
 * _id is the local row id; id is the tag's server id.
 */
public class GroupTag extends BaseMode {
    private int _id, id;
    private String group_id, tag_name;

    public void set_id(int _id) { this._id = _id; }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getGroup_id() { return group_id; }

    public void setGroup_id(String group_id) { this.group_id = group_id; }

    public String getTag_name() { return tag_name; }

    public void setTag_name(String tag_name) { this.tag_name = tag_name; }

    @Override
    public boolean equals(Object o) {
        return o instanceof GroupTag && id == ((GroupTag) o).id && TextUtils.equals(group_id, ((GroupTag) o).group_id) && TextUtils.equals(tag_name, ((GroupTag) o).tag_name);
    }

    @Override
    public int hashCode() {
        // Hashing on id alone still agrees with equals, because equal tags share an id. Tags with
        // the same id in different groups land in the same bucket.
        return id;
    }
}
