/*
 * Stand-in for the app's own backend, which is not in the project and can't be had: a small working
 * replacement built on the JDK's com.sun.net.httpserver and Gson. Everything lives in memory while it
 * runs; what one call stores, the next one reads. Start: `java stubs.backend.Backend [port]` (the port
 * defaults to the one of base_url in /server.properties), or Backend.ensureRunning() in-process; stop
 * with Backend.stop() or POST /admin/stop. A UDP socket on the same port takes the app's heartbeat.
 * The staff's reviews: POST /admin/approve_teacher (user_id) and POST /admin/approve_verification
 * (user_id, identity 1 organisation or 2 expert, auth_name).
 *
 * The contract (the app's side is cc.selsanix.common.HttpConstants / ApiUrls and the Retrofit services):
 * - BASE_URL + "api/..."  : stacks R and C. Envelope {"code":0,"message":"ok","data":..,"extra":..};
 *   failures HTTP 4xx {"code":<biz>,"message":..,"data":null}; 401 for a missing/unknown/expired token.
 *   Lists: data {"resp_data":[..],"next_page":<absolute URL with all its query params>|null}, 20 a page
 *   (query `page`, or `last_id` = items after that id). C-stack array calls get the same list object.
 * - BASE_URL + "v1/..."   : stack L (loopj), the raw bodies its callers parse (bare arrays, {data:[..]},
 *   objects); failures as above. Two api/ paths serve both stacks: GET api/topic/set_recommend/
 *   (RECOMMEND_TOPIC_URL, a bare array; PUT /{id} is an envelope call) and GET api/groups (GROUPS:
 *   type=hot_group a bare array, type=joined the envelope).
 * - BASE_URL + "relay/..." : the relay of DECISIONS.md (IM, call, feedback, SMS codes, online config).
 * - BASE_URL + "upload" (multipart file, dir) -> {url}; BASE_URL + "uploads/..." serves the files.
 * - BASE_URL + "web/..."  : minimal HTML pages of the WebView; they use the app's selsanix:// links.
 * - Token: query `access_token` or `Authorization: Bearer`. LLCrypto = Base64 of UTF-8; `password`,
 *   `s`, `third_party_account` are decoded with it (a plain password is accepted too). Any client_id and
 *   client_secret are accepted; signatures (`verify`, heartbeat md5) are not checked.
 * Business codes: 10001 bad input (400), 10002 not found (404), 10003 wrong code (400), 10004 wrong
 * password (400), 10005 insufficient balance (400), 10006 forbidden (403), 10007 conflict (409),
 * 20601 no bound phone (400), 20602 phone bound elsewhere (409).
 *
 * Open points of the API map (area8 §6), one answer each:
 * 1. Envelope keys code/message/data/extra (DECISIONS.md).
 * 2. L-stack shapes: each L path lives under v1/ and answers the shape its caller parses.
 * 3. blacklist: GET with black_user_id adds, GET without lists, POST adds, DELETE /{id} removes;
 *    user/follow/star: PUT (api) and POST (v1); recommend_follow: GET lists, POST/PUT batch
 *    {"follow":[{"follow_user_id","status":1|0}]}; RECOMMEND_TOPIC_URL: GET lists, PUT /{id} recommends.
 * 4. user/follow/list/{id}?page_type: "0" or "follow" = whom the user follows (paged); "1" = the same
 *    list whole, unpaged (the contacts screen); "2" or "fans" = the user's fans.
 * 5. report_reason?type: 1 = topic reasons, 2 (and 0) = user reasons, 3 = evaluation reasons (with
 *    level); reports type 1 = topic (topic_id, or broadcast_id), 2 = user (reported_user_id).
 * 6. phone_code is always an SMS code, checked against the last code relay/sms/send issued for the
 *    account "<zone>-<number>" (codes stay valid 30 minutes and may be checked more than once).
 * 7. ORDER_STATUS (no order id) sets the caller's own availability: order_status 1 online, 0 busy. A
 *    user's online_status is that value while a heartbeat (UDP) or request came in the last 5 minutes,
 *    else -1 (offline).
 * Further choices: SMS-code login creates the account for an unknown phone; password login of an
 * e-mail account without a bound phone answers 20601; login/bind_phone answers 20602 when the phone
 * belongs to another account (is_unbind=1 moves it). Practice order values: order_status "0" untreated,
 * "1" accept, "2" cancel, "3" refuse, "4" timeout; pay_status "0" unpaid .. "6" appeal. Payment
 * gateways (Alipay, WeChat Pay, PayPal, FenQiLe) answer unpaid: the top-up stays unpaid and link_url
 * leads to a page saying payment is not available here. Wallet payments run against the stored balance.
 * Seeded: the four languages the app knows, the USD/CNY rate, report and evaluation reasons, user tags,
 * four topic channels, the level table, one course seller ("SelsaNix Courses") with two courses, and the
 * notice accounts that Relay.notice sends from (9997 new fans, 9998 likes, 10000 system), with avatars.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.function.Predicate;

public final class Backend {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    static final int PAGE = 20;
    private static final AtomicInteger IDS = new AtomicInteger(20000); // above the notice accounts (Seed) and the app's own fixed peers
    private static final List<Route> ROUTES = new ArrayList<>();
    private static final Object LIFE = new Object(); // start and stop; the data lock is Backend.class
    private static HttpServer server;
    private static DatagramSocket udp;

    interface H {
        Object handle(Req r) throws Exception;
    }

    /** A business failure: HTTP status, business code, message. */
    static final class Fail extends RuntimeException {
        final int status;
        final int code;

        Fail(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    static Fail fail(int status, int code, String message) {
        return new Fail(status, code, message);
    }

    static Fail bad(String message) {
        return new Fail(400, 10001, message);
    }

    static Fail notFound(String what) {
        return new Fail(404, 10002, what + " not found");
    }

    static Fail forbidden(String message) {
        return new Fail(403, 10006, message);
    }

    /** An envelope handler's answer that goes out as it is (one path serving two stacks). */
    static final class Raw {
        final JsonElement body;

        Raw(JsonElement body) {
            this.body = body;
        }
    }

    /** What a web handler returns to send the browser elsewhere. */
    static final class Redirect {
        final String to;

        Redirect(String to) {
            this.to = to;
        }
    }

    private static final class Route {
        final String methods;
        final String[] parts;
        final char kind; // 'e' envelope, 'r' raw JSON, 'w' web page / file
        final H h;

        Route(String methods, String path, char kind, H h) {
            this.methods = "|" + methods + "|";
            this.parts = path.split("/", -1);
            this.kind = kind;
            this.h = h;
        }

        boolean literal() {
            for (String p : parts) {
                if (p.startsWith("{")) {
                    return false;
                }
            }
            return true;
        }

        boolean matches(String method, String[] path, List<String> vars) {
            if (path.length != parts.length || !methods.contains("|" + method + "|")) {
                return false;
            }
            vars.clear();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) {
                    if (path[i].isEmpty()) {
                        return false;
                    }
                    vars.add(path[i]);
                } else if (!parts[i].equals(path[i])) {
                    return false;
                }
            }
            return true;
        }
    }

    /** Envelope call under api/. */
    static void api(String methods, String path, H h) {
        ROUTES.add(new Route(methods, "api/" + path, 'e', h));
    }

    /** Envelope call at a full path (relay). */
    static void env(String methods, String path, H h) {
        ROUTES.add(new Route(methods, path, 'e', h));
    }

    /** Raw-body call (stack L) at a full path. */
    static void raw(String methods, String path, H h) {
        ROUTES.add(new Route(methods, path, 'r', h));
    }

    /** HTML page, redirect or file at a full path. */
    static void web(String methods, String path, H h) {
        ROUTES.add(new Route(methods, path, 'w', h));
    }

    // ---- the request ----

    static final class Req {
        final String method;
        final String path;
        final String query;
        final String host;
        final Map<String, String> p = new LinkedHashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        final List<String> vars = new ArrayList<>();
        final Map<String, String> outHeaders = new HashMap<>();
        final String auth;
        final String language;
        JsonElement json;
        JsonObject extra;

        Req(HttpExchange x, byte[] body) {
            method = x.getRequestMethod().toUpperCase();
            URI uri = x.getRequestURI();
            String raw = uri.getRawPath();
            path = raw.startsWith("/") ? raw.substring(1) : raw;
            query = uri.getRawQuery();
            String h = x.getRequestHeaders().getFirst("Host");
            host = h != null ? h : "127.0.0.1:" + x.getLocalAddress().getPort();
            auth = x.getRequestHeaders().getFirst("Authorization");
            language = x.getRequestHeaders().getFirst("language-code");
            parseForm(query, p);
            String rawType = x.getRequestHeaders().getFirst("Content-Type");
            String type = rawType == null ? "" : rawType.toLowerCase();
            if (type.startsWith("multipart/form-data")) {
                Uploads.parseMultipart(body, rawType, this);
            } else if (type.contains("json")) {
                try {
                    json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                } catch (RuntimeException e) {
                    throw bad("malformed JSON body");
                }
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            }
        }

        /** A parameter (query, form, multipart field or top-level JSON field), or null. */
        String s(String k) {
            String v = p.get(k);
            if (v == null && json != null && json.isJsonObject() && json.getAsJsonObject().has(k)
                    && !json.getAsJsonObject().get(k).isJsonNull()) {
                JsonElement e = json.getAsJsonObject().get(k);
                v = e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            return v;
        }

        String s(String k, String def) {
            String v = s(k);
            return v == null || v.isEmpty() ? def : v;
        }

        String need(String k) {
            String v = s(k);
            if (v == null || v.trim().isEmpty()) {
                throw bad(k + " is required");
            }
            return v.trim();
        }

        int i(String k, int def) {
            try {
                return (int) Double.parseDouble(s(k, "" + def));
            } catch (NumberFormatException e) {
                throw bad(k + " must be a number");
            }
        }

        double d(String k, double def) {
            try {
                return Double.parseDouble(s(k, "" + def));
            } catch (NumberFormatException e) {
                throw bad(k + " must be a number");
            }
        }

        String var(int n) {
            return vars.get(n);
        }

        int ivar(int n) {
            try {
                return Integer.parseInt(vars.get(n));
            } catch (NumberFormatException e) {
                throw bad("bad id " + vars.get(n));
            }
        }

        String token() {
            String t = s("access_token");
            if ((t == null || t.isEmpty()) && auth != null && auth.toLowerCase().startsWith("bearer ")) {
                t = auth.substring(7).trim();
            }
            return t;
        }

        /** The signed-in user, or null. */
        JsonObject user() {
            return Accounts.byToken(token());
        }

        /** The signed-in user; 401 without a valid token. */
        JsonObject me() {
            JsonObject u = user();
            if (u == null) {
                throw fail(401, 401, "token missing, invalid or expired");
            }
            return u;
        }

        String base() {
            return "http://" + host + "/";
        }
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                into.put(k, v);
            }
        }
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    // ---- small helpers ----

    static int id() {
        return IDS.incrementAndGet();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static long millis() {
        return System.currentTimeMillis();
    }

    /** The app's LLCrypto.decrypt: Base64 of UTF-8 text; text that is not Base64 is returned as is. */
    static String decode(String s) {
        if (s == null) {
            return null;
        }
        try {
            return new String(Base64.getDecoder().decode(s.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int num(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() || str(o, k).isEmpty() ? 0 : (int) e.getAsDouble();
    }

    static double dbl(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() || str(o, k).isEmpty() ? 0 : e.getAsDouble();
    }

    static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** A copy without the private keys (those starting with "_"). */
    static JsonObject pub(JsonObject o) {
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                c.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return c;
    }

    static JsonArray arr(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return a;
    }

    static <T> List<T> filter(Collection<T> items, Predicate<T> keep) {
        List<T> l = new ArrayList<>();
        for (T t : items) {
            if (keep.test(t)) {
                l.add(t);
            }
        }
        return l;
    }

    static <T, R> List<R> map(Collection<T> items, Function<T, R> f) {
        List<R> l = new ArrayList<>();
        for (T t : items) {
            l.add(f.apply(t));
        }
        return l;
    }

    static <T> List<T> newest(Map<?, T> m) {
        List<T> l = new ArrayList<>(m.values());
        java.util.Collections.reverse(l);
        return l;
    }

    /** One page of a list (newest first): `last_id` continues after that id, else `page` (1-based). */
    static List<JsonObject> slice(Req r, List<JsonObject> items, boolean[] more) {
        int lastId = r.i("last_id", 0);
        int from = 0;
        if (lastId > 0) {
            from = items.size();
            for (int k = 0; k < items.size(); k++) {
                if (num(items.get(k), "id") == lastId) {
                    from = k + 1;
                    break;
                }
                if (num(items.get(k), "id") < lastId) {
                    from = k;
                    break;
                }
            }
        } else {
            from = (Math.max(1, r.i("page", 1)) - 1) * PAGE;
        }
        int size = lastId > 0 || r.s("limit") == null ? PAGE : Math.max(1, r.i("limit", PAGE));
        int to = Math.min(items.size(), from + size);
        more[0] = to < items.size();
        return from >= to ? new ArrayList<JsonObject>() : items.subList(from, to);
    }

    /** The list object of stacks R and C: {resp_data, next_page}. */
    static JsonObject page(Req r, List<JsonObject> items) {
        boolean[] more = new boolean[1];
        List<JsonObject> part = slice(r, items, more);
        String next = null;
        if (more[0]) {
            Map<String, String> q = new LinkedHashMap<>();
            parseForm(r.query, q);
            if (r.i("last_id", 0) > 0) {
                q.put("last_id", "" + num(part.get(part.size() - 1), "id"));
            } else {
                q.put("page", "" + (Math.max(1, r.i("page", 1)) + 1));
            }
            StringBuilder sb = new StringBuilder(r.base()).append(r.path).append('?');
            for (Map.Entry<String, String> e : q.entrySet()) {
                sb.append(enc(e.getKey())).append('=').append(enc(e.getValue())).append('&');
            }
            next = sb.substring(0, sb.length() - 1);
        }
        JsonObject o = new JsonObject();
        o.add("resp_data", arr(part));
        o.add("next_page", next == null ? JsonNull.INSTANCE : GSON.toJsonTree(next));
        return o;
    }

    /** A bare array page (stack L). */
    static JsonArray rawPage(Req r, List<JsonObject> items) {
        return arr(slice(r, items, new boolean[1]));
    }

    // ---- serving ----

    private static void serve(HttpExchange x) {
        try {
            byte[] body = readAll(x.getRequestBody());
            Object out;
            char kind = 'e';
            int status = 200;
            Req r = null;
            try {
                r = new Req(x, body);
                Route hit = find(r.method, r.path.split("/", -1), r.vars);
                if (hit == null) {
                    throw fail(404, 404, "no such endpoint: " + r.method + " /" + r.path);
                }
                kind = hit.kind;
                synchronized (Backend.class) {
                    Accounts.seen(r);
                    Money.applyPayments();
                    out = hit.h.handle(r);
                }
            } catch (Fail f) {
                status = f.status;
                out = obj("code", f.code, "message", f.getMessage(), "data", null);
                kind = 'f';
            } catch (Exception e) {
                e.printStackTrace();
                status = 500;
                out = obj("code", 500, "message", "server error: " + e, "data", null);
                kind = 'f';
            }
            if (r != null) {
                for (Map.Entry<String, String> h : r.outHeaders.entrySet()) {
                    x.getResponseHeaders().set(h.getKey(), h.getValue());
                }
            }
            if (out instanceof Raw) {
                out = ((Raw) out).body;
            } else if (kind == 'e') {
                JsonObject env = obj("code", 0, "message", "ok");
                env.add("data", out == null ? JsonNull.INSTANCE : GSON.toJsonTree(out));
                if (r.extra != null) {
                    env.add("extra", r.extra);
                }
                out = env;
            }
            if (out instanceof Redirect) {
                x.getResponseHeaders().set("Location", ((Redirect) out).to);
                send(x, 303, "text/plain", new byte[0]);
            } else if (out instanceof Uploads.Blob) {
                send(x, 200, ((Uploads.Blob) out).type, ((Uploads.Blob) out).bytes);
            } else if (out instanceof String) {
                send(x, status, "text/html; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
            } else {
                String text = out == null ? "null" : GSON.toJson(out instanceof JsonElement ? out : GSON.toJsonTree(out));
                send(x, status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            x.close();
        }
    }

    private static Route find(String method, String[] parts, List<String> vars) {
        for (int pass = 0; pass < 2; pass++) {
            for (Route route : ROUTES) {
                if (route.literal() == (pass == 0) && route.matches(method, parts, vars)) {
                    return route;
                }
            }
        }
        return null;
    }

    private static void send(HttpExchange x, int status, String type, byte[] bytes) throws Exception {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream os = x.getResponseBody();
            os.write(bytes);
            os.close();
        }
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bo.write(buf, 0, n);
        }
        return bo.toByteArray();
    }

    // ---- start and stop ----

    /** The configured port: base_url of the classpath resource /server.properties. */
    static int configuredPort() {
        Properties p = new Properties();
        try (InputStream in = Backend.class.getResourceAsStream("/server.properties")) {
            if (in == null) {
                throw new IllegalStateException("no /server.properties on the class path; give the port as argument");
            }
            p.load(in);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return URI.create(p.getProperty("base_url")).getPort();
    }

    static void start(int port) throws Exception {
        synchronized (LIFE) {
            startLocked(port);
        }
    }

    private static void startLocked(int port) throws Exception {
        if (server != null) {
            return;
        }
        InetAddress lo = InetAddress.getLoopbackAddress();
        if (ROUTES.isEmpty()) {
            Accounts.routes();
            Users.routes();
            Topics.routes();
            Money.routes();
            Practice.routes();
            Uploads.routes();
            Relay.routes();
            Web.routes();
            env("POST", "admin/stop", r -> {
                new Thread(() -> {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException ignored) {
                        // stop now
                    }
                    stop();
                }).start();
                return null;
            });
            // the staff's reviews: a teacher, and a verification (identity 1 organisation, 2 expert)
            env("POST", "admin/approve_teacher", r -> {
                Accounts.need(r.need("user_id")).addProperty("auth_identity", 1);
                return null;
            });
            env("POST", "admin/approve_verification", r -> {
                JsonObject u = Accounts.need(r.need("user_id"));
                int identity = r.i("identity", 0);
                if (identity != 1 && identity != 2) {
                    throw bad("identity must be 1 (organisation) or 2 (expert)");
                }
                u.addProperty("identity", identity);
                u.addProperty("auth_identity", identity);
                u.addProperty("auth_name", r.need("auth_name"));
                return null;
            });
            Seed.seed("http://" + lo.getHostAddress() + ":" + port + "/");
        }
        server = HttpServer.create(new InetSocketAddress(lo, port), 64);
        server.createContext("/", Backend::serve);
        server.setExecutor(Executors.newCachedThreadPool(run -> {
            Thread t = new Thread(run, "backend-http");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        udp = new DatagramSocket(new InetSocketAddress(lo, port));
        Thread beat = new Thread(Backend::heartbeats, "backend-udp");
        beat.setDaemon(true);
        beat.start();
        System.out.println("[backend] listening on " + lo.getHostAddress() + ":" + port);
    }

    /** Reads the app's UDP heartbeat "2:<user_id>:<ts>:<md5>:android:1:<1 foreground|2 background>". */
    private static void heartbeats() {
        DatagramSocket s = udp;
        byte[] buf = new byte[512];
        while (!s.isClosed()) {
            try {
                DatagramPacket dp = new DatagramPacket(buf, buf.length);
                s.receive(dp);
                String[] f = new String(dp.getData(), 0, dp.getLength(), StandardCharsets.UTF_8).split(":");
                if (f.length >= 2) {
                    synchronized (Backend.class) {
                        Accounts.heartbeat(f[1].trim());
                    }
                }
            } catch (Exception e) {
                if (s.isClosed()) {
                    return;
                }
            }
        }
    }

    /** Starts the backend in this process on the configured port unless something answers there. */
    public static void ensureRunning() {
        synchronized (LIFE) {
            ensureLocked();
        }
    }

    private static void ensureLocked() {
        final int port = configuredPort();
        try (Socket probe = new Socket()) {
            probe.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 500);
            return;
        } catch (java.io.IOException notRunning) {
            // start it below
        }
        final Exception[] error = new Exception[1];
        // Started from a daemon thread, so the server's own threads are daemons too.
        Thread t = new Thread(() -> {
            try {
                startLocked(port);
            } catch (Exception e) {
                error[0] = e;
            }
        });
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (error[0] != null) {
            throw new IllegalStateException("backend did not start on port " + port, error[0]);
        }
    }

    public static void stop() {
        synchronized (LIFE) {
            if (server != null) {
                server.stop(0);
                server = null;
            }
            if (udp != null) {
                udp.close();
                udp = null;
            }
        }
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : configuredPort());
    }

    private Backend() {
    }
}
