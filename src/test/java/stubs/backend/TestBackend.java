package stubs.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Test code only: what other parties do on the backend. As the one exception to "payment gateways
 * answer unpaid", a test marks a top-up paid, as a gateway would report it (the backend's next
 * request credits it). It also gives a user a course to sell (the course page form), approves a
 * teacher (the staff) and stores a user's recorded voice introduction (another user's app).
 */
public final class TestBackend {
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
    public static void approveTeacher(String userId) throws Exception {
        admin("approve_teacher", "user_id", userId);
    }

    /** The staff's action POST admin/{action} with the form fields as key, value pairs. */
    static void admin(String action, String... kv) throws Exception {
        host.AppTest.api("POST", "admin/" + action, null, kv);
    }

    /** Uploads the recording and makes it the user's voice introduction of the given length. */
    public static void voiceIntro(String userId, byte[] recording, int seconds) throws Exception {
        String boundary = "----recording";
        HttpURLConnection c = (HttpURLConnection) new URL(cc.selsanix.common.HttpConstants.UPLOAD_URL).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"dir\"\r\n\r\nuploads/voice\r\n--" + boundary
                    + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"intro.amr\"\r\n\r\n").getBytes("UTF-8"));
            out.write(recording);
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        }
        String url = JsonParser.parseReader(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject()
                .getAsJsonObject("data").get("url").getAsString();
        synchronized (Backend.class) {
            Accounts.byId(userId).addProperty("voice", url);
            Accounts.byId(userId).addProperty("voice_length", seconds);
        }
    }

    /** The user's newest broadcast as the backend stored it (the feed that shows it is not in the build), or null. */
    public static JsonObject lastBroadcast(String userId) {
        synchronized (Backend.class) {
            JsonObject last = null;
            for (JsonObject b : Practice.BROADCASTS.values()) {
                if (Backend.str(b, "user_id").equals(userId)) last = b;
            }
            return last;
        }
    }

    private TestBackend() {
    }
}
