package stubs.relay;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Helper shared by the stand-ins in stubs/java (it replaces no library): reads the classpath
 * resource /server.properties and talks to the backend replacement's relay (POST relay/send,
 * GET relay/poll, see DECISIONS.md) with HttpURLConnection, off the main thread; callbacks go
 * back to the main thread.
 */
public final class Relay {
    private static Properties settings;
    private static Handler main;
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

    private Relay() {
    }

    /** A value of /server.properties, or null. */
    public static synchronized String setting(String key) {
        if (settings == null) {
            settings = new Properties();
            try {
                InputStream in = Relay.class.getResourceAsStream("/server.properties");
                if (in != null) {
                    settings.load(in);
                    in.close();
                }
            } catch (IOException ignored) {
            }
        }
        return settings.getProperty(key);
    }

    public static void background(Runnable r) {
        WORKERS.execute(r);
    }

    public static synchronized void onMain(Runnable r) {
        if (main == null) {
            main = new Handler(Looper.getMainLooper());
        }
        main.post(r);
    }

    public static Map<String, String> form(String... keyValues) {
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            form.put(keyValues[i], keyValues[i + 1]);
        }
        return form;
    }

    /** GET (form == null) or POST form to base_url + path; returns the envelope's data. */
    public static Object call(String path, Map<String, String> query, Map<String, String> form) throws IOException {
        String url = setting("base_url") + path + (query == null ? "" : "?" + encode(query));
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(10000);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = c.getOutputStream();
            out.write(encode(form).getBytes("UTF-8"));
            out.close();
        }
        int status = c.getResponseCode();
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        String body = in == null ? "" : new String(readAll(in), "UTF-8");
        c.disconnect();
        try {
            JSONObject envelope = new JSONObject(body);
            if (status >= 400 || envelope.optInt("code") != 0) {
                throw new IOException(status + " " + envelope.optString("message"));
            }
            return envelope.opt("data");
        } catch (org.json.JSONException e) {
            throw new IOException(status + " " + body);
        }
    }

    /** POST relay/send; returns the seq the backend gave the item. */
    public static long send(String channel, String from, String to, String payload) throws IOException {
        Object data = call("relay/send", null, form("channel", channel, "from", from, "to", to, "payload", payload));
        return data instanceof JSONObject ? ((JSONObject) data).optLong("seq") : 0;
    }

    /** GET relay/poll: the items for user on channel with seq greater than after. */
    public static JSONArray poll(String channel, String user, long after) throws IOException {
        Object data = call("relay/poll", form("channel", channel, "user", user, "after", String.valueOf(after)), null);
        JSONArray items = data instanceof JSONObject ? ((JSONObject) data).optJSONArray("items") : null;
        return items == null ? new JSONArray() : items;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static String encode(Map<String, String> values) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : values.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    /** Receives the relay items of one poll loop, on the loop's thread. */
    public interface ItemListener {
        void onItem(JSONObject item);

        /** Called after each poll: reachable tells whether the backend answered. */
        void onPolled(boolean reachable);
    }

    /** A thread that polls one channel for one user about once a second until stopped. */
    public static class Poller extends Thread {
        private final String channel;
        private final String user;
        private final ItemListener listener;
        private volatile boolean running = true;
        private long after;

        public Poller(String channel, String user, long after, ItemListener listener) {
            super("relay-" + channel + "-" + user);
            setDaemon(true);
            this.channel = channel;
            this.user = user;
            this.after = after;
            this.listener = listener;
        }

        public void halt() {
            running = false;
            interrupt();
        }

        @Override
        public void run() {
            while (running) {
                boolean reachable = true;
                try {
                    JSONArray items = poll(channel, user, after);
                    for (int i = 0; i < items.length() && running; i++) {
                        JSONObject item = items.getJSONObject(i);
                        after = Math.max(after, item.optLong("seq"));
                        listener.onItem(item);
                    }
                } catch (Exception e) {
                    reachable = false;
                }
                if (!running) {
                    return;
                }
                listener.onPolled(reachable);
                try {
                    Thread.sleep(reachable ? 1000 : 3000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
