package cc.selsanix.http.GsonTypeAdapter;

import cc.selsanix.datacenter.model.Group;

/**
 * Fills the group's type and the group id of its tags after reading.
 */
public class GroupTypeAdapterFactory extends ModelTypeAdapterFactory<Group> {
    public GroupTypeAdapterFactory(Class<Group> modelClass) {
        super(modelClass);
    }

    @Override
    protected void afterRead(Group group) {
        group.setGroupType();
        group.setGroupTagGroupId();
    }
}
