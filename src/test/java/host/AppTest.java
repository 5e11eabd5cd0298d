package host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import cc.selsanix.common.HttpConstants;

import static org.junit.Assert.fail;

/**
 * Base of the job tests: the backend replacement runs in this process, the app runs under the Device stand-in.
 * Accounts made here are new for each call (the backend keeps its data while the test JVM runs).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.currentTimeMillis() / 1000 % 100000) * 1000);

    protected Device device;

    @Before
    public void startBackend() {
        stubs.backend.Backend.ensureRunning();
        cc.selsanix.app.AppState.currentUser = null; // the JVM keeps the app's statics from test to test; a new process has none
    }

    /** Closes what the test left open: activities stay registered with the app's static singletons otherwise. */
    @After
    public void closeDevice() {
        if (device != null) device.closeAll();
    }

    /** Starts the app through its launcher, as a user does who has seen the intro of the first start; a run before it ends first. */
    protected Device launch() {
        closeDevice(); // its activities and services (a heartbeat's loop) would run on beside the new run's
        cc.selsanix.utils.SharedPreferencesUtil.putBoolean(RuntimeEnvironment.getApplication(), "frist_start", false);
        device = new Device().launch();
        return device;
    }

    /** Runs script lines on the device (see Device); returns what they print. */
    protected String run(String... lines) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (String line : lines) sb.append(device.run(line));
        return sb.toString();
    }

    /** Runs the app until the condition holds, or fails after ms. */
    protected void waitUntil(String what, long ms, Callable<Boolean> condition) throws Exception {
        for (long t = 0; t < ms; t += 50) {
            if (condition.call()) return;
            device.waitMs(50);
        }
        if (!condition.call()) fail("timed out waiting for " + what + "\n" + device.run("screen")); // what the screen shows then
    }

    /** A phone number no account has yet. */
    protected static String newPhone() {
        return "139" + String.format("%08d", PHONES.incrementAndGet());
    }

    /** Asks the backend for an SMS code (as the SMS stand-in does) and reads it back, as the user reads the SMS. */
    protected static String smsCode(String zone, String phone) throws Exception {
        api("POST", "relay/sms/send", null, "zone", zone, "phone", phone);
        return api("GET", "relay/sms/last", null, "zone", zone, "phone", phone)
                .getAsJsonObject("data").get("code").getAsString();
    }

    /**
     * Makes an account on the backend with a complete profile (name, avatar, currency), as another user of the
     * system would have, and returns its token JSON (access_token, user_id, ...). Further profile fields (as
     * api/user/perfect takes them, e.g. "mother_langs[0][language_id]", "1") come as key, value pairs.
     */
    protected static JsonObject account(String phone, String name, String... profileKv) throws Exception {
        JsonObject token = api("POST", "api/login/phone", null, "account", "86-" + phone,
                "phone_code", smsCode("86", phone), "grant_type", "password").getAsJsonObject("data");
        String t = token.get("access_token").getAsString();
        String[] profile = {"full_name", name, "avatar", "uploads/avatar.png", "gender", "1"};
        String[] kv = java.util.Arrays.copyOf(profile, profile.length + profileKv.length);
        System.arraycopy(profileKv, 0, kv, profile.length, profileKv.length);
        api("POST", "api/user/perfect", t, kv);
        api("POST", "api/currency_set/init", t, "currency", "USD");
        return token;
    }

    /**
     * Starts the app as a user who signed in before: the token and user that the last login stored (the "SP"
     * preferences AccountManager keeps) are there, and the start restores them. Returns the token JSON.
     */
    protected JsonObject signedIn(String phone, String name, String... profileKv) throws Exception {
        JsonObject token = account(phone, name, profileKv);
        String t = token.get("access_token").getAsString();
        JsonObject user = api("GET", "api/user/info/" + token.get("user_id").getAsString(), t).getAsJsonObject("data");
        RuntimeEnvironment.getApplication().getSharedPreferences("SP", 0).edit()
                .putString("access_token", t)
                .putString("refresh_token", token.get("refresh_token").getAsString())
                .putString("token_type", "bearer")
                .putString("user_id", token.get("user_id").getAsString())
                .putString("sw_token", token.get("sw_token").getAsString())
                .putString("user", user.toString())
                .commit();
        launch();
        return token;
    }

    /** Calls the backend directly (form fields as key, value pairs); returns its JSON answer. */
    public static JsonObject api(String method, String path, String token, String... kv) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(kv[i], "UTF-8")).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        if (token != null) form.append(form.length() > 0 ? "&" : "").append("access_token=").append(token);
        boolean query = method.equals("GET") || method.equals("DELETE");
        String url = HttpConstants.BASE_URL + path + (query && form.length() > 0 ? "?" + form : "");
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (!query) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream os = c.getOutputStream()) {
                os.write(form.toString().getBytes("UTF-8"));
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        return JsonParser.parseString(bytes.toString("UTF-8")).getAsJsonObject();
    }
}
