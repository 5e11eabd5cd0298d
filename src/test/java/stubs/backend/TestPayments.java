package stubs.backend;

import com.google.gson.JsonObject;

/**
 * Test code only (the one exception to "payment gateways answer unpaid"): a test marks a top-up
 * paid, as a gateway would report it; the backend's next request credits it. Also gives a user a
 * course to sell, as its course page form does, and approves a teacher, as the staff would.
 */
public final class TestPayments {
    /** Marks the user's newest top-up paid and returns its order number. */
    public static String payLastTopUp(String userId) {
        synchronized (Backend.class) {
            JsonObject last = null;
            for (JsonObject top : Money.RECHARGES.values()) {
                if (Backend.str(top, "user_id").equals(userId)) last = top;
            }
            last.addProperty("status", 1);
            return Backend.str(last, "order_sn");
        }
    }

    /** Adds a course the user sells; returns its id. */
    public static int addCourse(String userId, String title, double amount, String currency) {
        synchronized (Backend.class) {
            return Backend.num(Money.addCourse(Accounts.byId(userId), title, amount, currency, title, ""), "id");
        }
    }

    /** Approves the user as a teacher, as the backend's staff would after a verification. */
    public static void approveTeacher(String userId) {
        synchronized (Backend.class) {
            Accounts.byId(userId).addProperty("auth_identity", 1);
        }
    }

    private TestPayments() {
    }
}
