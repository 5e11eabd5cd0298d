package stubs.backend;

import com.google.gson.JsonObject;

/** Test code only: the backend's staff approving a user's verification, as after a review (identity 1 organization, 2 expert). */
public final class SocialStaff {
    public static void verify(String userId, int identity, String authName) {
        synchronized (Backend.class) {
            JsonObject u = Accounts.byId(userId);
            u.addProperty("identity", identity);
            u.addProperty("auth_identity", identity);
            u.addProperty("auth_name", authName);
        }
    }

    private SocialStaff() {
    }
}
