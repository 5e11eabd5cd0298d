package cc.selsanix.http.GsonTypeAdapter;

import cc.selsanix.datacenter.model.User;

/**
 * Fills the user's statistics and the user id of its tags after reading.
 */
public class UserTypeAdapterFactory extends ModelTypeAdapterFactory<User> {
    public UserTypeAdapterFactory(Class<User> modelClass) {
        super(modelClass);
    }

    @Override
    protected void afterRead(User user) {
        user.setStatistics();
        user.setUserTagUserId();
    }
}
