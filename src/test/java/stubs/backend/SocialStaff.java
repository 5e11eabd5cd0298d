package stubs.backend;

/** Test code only: the backend's staff approving a user's verification, as after a review (identity 1 organization, 2 expert). */
public final class SocialStaff {
    public static void verify(String userId, int identity, String authName) throws Exception {
        TestBackend.admin("approve_verification", "user_id", userId, "identity", "" + identity, "auth_name", authName);
    }

    private SocialStaff() {
    }
}
