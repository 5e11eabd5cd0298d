/*
 * Mutable member of a chat group, keyed by group_id and user_id, with name, avatars and role held
 * as strings; equality covers every field.
 */
package cc.selsanix.datacenter.model;

import android.text.TextUtils;

public class GroupMember extends BaseMode {
    private String group_id, user_id, user_name, avatar_small, avatar_original, role_name,
            role_type;

    public String getGroup_id() { return group_id; }

    public void setGroup_id(String group_id) { this.group_id = group_id; }

    public String getUser_id() { return user_id; }

    public void setUser_id(String user_id) { this.user_id = user_id; }

    public String getUser_name() { return user_name; }

    public void setUser_name(String user_name) { this.user_name = user_name; }

    public String getAvatar_small() { return avatar_small; }

    public void setAvatar_small(String avatar_small) { this.avatar_small = avatar_small; }

    public String getAvatar_original() { return avatar_original; }

    public void setAvatar_original(String avatar_original) { this.avatar_original = avatar_original; }

    public String getRole_name() { return role_name; }

    public void setRole_name(String role_name) { this.role_name = role_name; }

    public String getRole_type() { return role_type; }

    public void setRole_type(String role_type) { this.role_type = role_type; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GroupMember)) return false;
        GroupMember m = (GroupMember) o;
        // TextUtils.equals treats two nulls as equal, and all seven strings must match, including
        // both avatar sizes. A member whose name changed is therefore not equal to its old copy.
        return TextUtils.equals(group_id, m.group_id) && TextUtils.equals(user_id, m.user_id) && TextUtils.equals(user_name, m.user_name)
                && TextUtils.equals(avatar_small, m.avatar_small) && TextUtils.equals(avatar_original, m.avatar_original)
                && TextUtils.equals(role_name, m.role_name) && TextUtils.equals(role_type, m.role_type);
    }

    @Override
    public int hashCode() {
        // Built only from the two key fields, which equal members always share, so it agrees with
        // equals. For example, group "7" and user "42" hash the string "7/42"; a null id appears
        // as "null" in the joined string.
        return (group_id + "/" + user_id).hashCode();
    }
}
