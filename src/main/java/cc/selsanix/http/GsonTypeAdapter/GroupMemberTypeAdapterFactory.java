/*
 * Gson adapter factory for GroupMember that adds no step after the base read.
 */
package cc.selsanix.http.GsonTypeAdapter;

import cc.selsanix.datacenter.model.GroupMember;

public class GroupMemberTypeAdapterFactory extends ModelTypeAdapterFactory<GroupMember> {
    public GroupMemberTypeAdapterFactory(Class<GroupMember> modelClass) {
        super(modelClass);
    }
}
