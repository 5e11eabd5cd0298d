/*
 * Stand-in for the app's own backend (which can't be had): topics (posts), channels, topic labels
 * ("topic_poly"), likes, collections, shares, statistics, the home data, discovery and ads.
 * See Backend.java.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubs.backend.Backend.*;

final class Topics {
    static final Map<Integer, JsonObject> TOPICS = new LinkedHashMap<>();
    static final Map<Integer, JsonObject> LABELS = new LinkedHashMap<>();
    static final Set<String> LABEL_FOLLOWS = new HashSet<>(); // "user:label"
    static final Map<String, JsonObject> LIKES = new LinkedHashMap<>(); // "user:topic"
    static final Map<Integer, JsonObject> COLLECTS = new LinkedHashMap<>();
    static final Map<Integer, JsonObject> CHANNELS = new LinkedHashMap<>();
    static final Map<Integer, JsonObject> ADS = new LinkedHashMap<>();
    static final Map<String, Integer> STATS = new HashMap<>();
    static final List<JsonObject> LANGUAGES = new ArrayList<>();

    static void routes() {
        api("GET", "topic", r -> page(r, list(r, r.user())));
        raw("GET", "v1/topic", r -> rawPage(r, list(r, r.me())));
        raw("GET", "v1/topic/visitor", r -> rawPage(r, list(r, null)));
        api("GET", "topic/single/{id}", r -> topic(need(r.var(0)), r.user(), r));
        api("POST", "topic/create", r -> create(r));
        api("POST", "topic/set_status", r -> {
            JsonObject t = need(r.need("id"));
            if (num(t, "user_id") != num(r.me(), "id")) {
                throw forbidden("not your topic");
            }
            t.addProperty("_status", r.i("status", 0) == 1 ? 1 : 0);
            return null;
        });
        api("POST|PUT", "topic/set_recommend/{id}", r -> {
            if (num(r.me(), "is_assistant") != 1) {
                throw forbidden("only an assistant recommends topics");
            }
            JsonObject t = need(r.var(0));
            if (r.s("is_recommend") != null && r.i("is_recommend", 1) != 1) {
                t.addProperty("is_recommend", 0);
                return null;
            }
            if (num(t, "is_recommend") == 1 && r.s("channel_id[0]") == null) {
                throw fail(409, 10007, "this topic is already recommended");
            }
            t.addProperty("is_recommend", 1);
            for (int i = 0; i < 3; i++) {
                int ch = r.i("channel_id[" + i + "]", 0);
                if (CHANNELS.containsKey(ch)) {
                    t.getAsJsonArray("_channels").add(ch);
                }
            }
            if (t.getAsJsonArray("_channels").size() == 0 && !CHANNELS.isEmpty()) {
                t.getAsJsonArray("_channels").add(CHANNELS.keySet().iterator().next()); // the first channel takes plain recommendations
            }
            return null;
        });
        raw("GET", "api/topic/set_recommend/", r -> {
            JsonObject me = r.me();
            return map(filter(visible(me), t -> num(t, "is_recommend") == 1), t -> obj("num", likes(t), "topic", topic(t, me, r)));
        });
        api("GET", "topic/discovery", r -> {
            JsonObject me = r.user();
            List<JsonObject> all = visible(me);
            List<JsonObject> near = near(all, r);
            return obj("newest", obj("num", all.size(), "topic", all.isEmpty() ? null : topic(all.get(0), me, r)),
                    "near", obj("num", near.size(), "topic", near.isEmpty() ? null : topic(near.get(0), me, r)));
        });
        api("GET", "topic/mine", r -> page(r, topics(byUser(r.me(), r.me()), r.me(), r)));
        api("GET", "topic/user/{id}", r -> page(r, topics(byUser(Accounts.need(r.var(0)), r.me()), r.me(), r)));
        api("GET", "visitor/topic/user/{id}", r -> page(r, topics(byUser(Accounts.need(r.var(0)), null), null, r)));
        raw("GET", "v1/topic/banner", r -> arr(ads()));
        api("GET", "advertisement", r -> page(r, ads()));
        api("POST", "advertisement", r -> {
            r.me();
            int id = id();
            JsonObject ad = obj("id", id, "activity_name", r.need("activity_name"), "advertisement_original",
                    r.s("advertisement_original", ""), "intro", r.s("intro", ""), "link_url", r.s("link_url", ""), "sort", r.i("sort", 0));
            ADS.put(id, ad);
            return ad;
        });
        api("GET", "home", r -> {
            JsonObject me = r.user();
            List<JsonObject> l = visible(me);
            return obj("advertisement", ads(), "topic", topics(l.subList(0, Math.min(PAGE, l.size())), me, r),
                    "language_filter", LANGUAGES, "topic_channel_recommend", new ArrayList<>(CHANNELS.values()));
        });
        api("GET", "languages", r -> obj("resp_data", LANGUAGES, "next_page", null));

        // channels
        api("GET", "topic_channel/index_list", r -> page(r, new ArrayList<>(CHANNELS.values())));
        api("GET", "topic_channel/list", r -> page(r, new ArrayList<>(CHANNELS.values())));
        api("GET", "topic_channel_type/list", r -> page(r, map(CHANNELS.values(), c -> obj("id", num(c, "id"), "name", str(c, "title")))));

        // labels
        api("GET", "topic_poly", r -> polyHome(r.user()));
        api("GET", "topic_poly/visitor", r -> polyHome(null));
        api("GET", "topic_poly/recommend", r -> page(r, map(byPosts(),
                p -> obj("topic_poly_id", num(p, "id"), "title", str(p, "title"), "icon_url", str(p, "icon_url")))));
        api("GET", "topic_poly/search", r -> {
            String w = r.s("search", "").trim().toLowerCase();
            return page(r, map(filter(byPosts(), p -> str(p, "title").toLowerCase().contains(w)), p -> label(p, r.user())));
        });
        api("GET", "topic_poly/self", r -> {
            JsonObject me = r.me();
            return page(r, map(filter(LABELS.values(), p -> LABEL_FOLLOWS.contains(num(me, "id") + ":" + num(p, "id"))), p -> label(p, me)));
        });
        api("GET", "topic_poly/single/{id}", r -> label(poly(r.ivar(0)), r.user()));
        api("GET", "topic_poly/inside_topic/{id}", r -> {
            JsonObject p = poly(r.ivar(0));
            List<JsonObject> l = filter(visible(r.user()), t -> hasLabel(t, p));
            String type = r.s("type", "new");
            if ("pop".equals(type)) {
                l.sort(Comparator.comparingInt((JsonObject t) -> -heat(t)));
            } else if ("near".equals(type)) {
                l = near(l, r);
            }
            return page(r, topics(l, r.user(), r));
        });
        api("GET", "topic_poly/pop_recommend", r -> {
            JsonObject me = r.me();
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject t : filter(visible(me), t -> num(t, "user_id") != num(me, "id"))) {
                for (JsonElement id : t.getAsJsonArray("_polys")) {
                    if (LABEL_FOLLOWS.contains(num(me, "id") + ":" + id.getAsInt())) {
                        l.add(obj("id", num(t, "id"), "topic", topic(t, me, r), "my_follow_poly", label(LABELS.get(id.getAsInt()), me)));
                        break;
                    }
                }
            }
            return page(r, l);
        });
        api("POST", "topic_poly/follow", r -> {
            LABEL_FOLLOWS.add(num(r.me(), "id") + ":" + num(poly(r.i("topic_poly_id", 0)), "id"));
            return null;
        });
        api("DELETE", "topic_poly/follow/{id}", r -> {
            if (!LABEL_FOLLOWS.remove(num(r.me(), "id") + ":" + r.ivar(0))) {
                throw notFound("label follow");
            }
            return null;
        });

        // likes, collections, shares, statistics
        api("POST", "topic/like", r -> {
            JsonObject me = r.me();
            JsonObject t = need(r.need("topic_id"));
            String key = num(me, "id") + ":" + num(t, "id");
            if (LIKES.containsKey(key)) {
                throw fail(409, 10007, "already liked");
            }
            LIKES.put(key, obj("id", id(), "user_id", num(me, "id"), "topic_id", num(t, "id"), "created_at", now()));
            if (num(t, "user_id") != num(me, "id")) {
                Relay.notice("9998", str(t, "user_id"), "LL:TopicLike", obj("from_account", str(me, "id"), "topic_id", num(t, "id")),
                        str(me, "full_name") + " liked your topic");
            }
            return obj("like_num", likes(t));
        });
        api("DELETE", "topic/like/{id}", r -> {
            if (LIKES.remove(num(r.me(), "id") + ":" + r.ivar(0)) == null) {
                throw notFound("like");
            }
            return obj("like_num", likes(need(r.var(0))));
        });
        api("GET", "topic/like", r -> {
            JsonObject me = r.me();
            return page(r, map(filter(newest(LIKES), like -> num(TOPICS.get(num(like, "topic_id")), "user_id") == num(me, "id")
                    && num(like, "user_id") != num(me, "id")), like -> obj("id", num(like, "id"), "profile",
                    Users.user(Accounts.byId(str(like, "user_id")), me), "topic", topic(TOPICS.get(num(like, "topic_id")), me, r),
                    "created_at", str(like, "created_at"))));
        });
        api("GET", "topic/like/{id}", r -> {
            JsonObject t = need(r.var(0));
            return page(r, Users.users(map(filter(newest(LIKES), like -> num(like, "topic_id") == num(t, "id")),
                    like -> Accounts.byId(str(like, "user_id"))), r.user()));
        });
        api("POST", "collect", r -> {
            JsonObject me = r.me();
            JsonObject t = need(r.need("object_id"));
            if (collectId(me, t) > 0) {
                throw fail(409, 10007, "already in your collection");
            }
            int id = id();
            COLLECTS.put(id, obj("id", id, "user_id", num(me, "id"), "object_id", num(t, "id"), "type", r.i("type", 1), "created_at", now()));
            return obj("collect_id", id);
        });
        api("GET", "collect", r -> {
            JsonObject me = r.me();
            List<JsonObject> mine = filter(newest(COLLECTS), c -> num(c, "user_id") == num(me, "id")
                    && num(TOPICS.get(num(c, "object_id")), "_status") == 1);
            return page(r, topics(map(mine, c -> TOPICS.get(num(c, "object_id"))), me, r));
        });
        api("DELETE", "collect/{id}", r -> {
            JsonObject c = COLLECTS.get(r.ivar(0));
            if (c == null || num(c, "user_id") != num(r.me(), "id")) {
                throw notFound("collection entry");
            }
            COLLECTS.remove(r.ivar(0));
            return null;
        });
        api("POST", "topic/share", r -> {
            JsonObject t = need(r.need("topic_id"));
            t.addProperty("relay_num", num(t, "relay_num") + 1);
            return obj("relay_num", num(t, "relay_num"));
        });
        api("POST", "statistics/topic", r -> {
            JsonObject t = need(r.need("topic_id"));
            t.addProperty("view_num", num(t, "view_num") + 1);
            return obj("view_num", num(t, "view_num"));
        });
        api("POST", "statistics/{id}", r -> obj("count", STATS.merge(r.var(0), 1, Integer::sum)));
    }

    // ---- storage ----

    static JsonObject need(String id) {
        JsonObject t = null;
        try {
            t = TOPICS.get(Integer.parseInt(id.trim()));
        } catch (RuntimeException ignored) {
            // not a number: not found
        }
        if (t == null || num(t, "_status") != 1) {
            throw notFound("topic " + id);
        }
        return t;
    }

    private static JsonObject poly(int id) {
        JsonObject p = LABELS.get(id);
        if (p == null) {
            throw notFound("label " + id);
        }
        return p;
    }

    private static Object create(Req r) {
        JsonObject me = r.me();
        String content = r.s("content", "").trim();
        if (content.isEmpty() && r.s("image_url", "").isEmpty() && r.s("video_url", "").isEmpty() && r.s("voice_url", "").isEmpty()) {
            throw bad("a topic needs content or media");
        }
        int id = id();
        JsonObject t = obj("id", id, "user_id", num(me, "id"), "content", content, "show_type", r.i("show_type", 1),
                "pay_type", r.i("pay_type", 0), "amount", r.d("amount", 0), "chat_time", r.d("chat_time", 0),
                "currency", str(me, "currency").isEmpty() ? "USD" : str(me, "currency"),
                "language_id", r.s("language_id", ""), "file_size", r.d("file_size", 0), "file_length", r.d("file_length", 0),
                "file_width", r.i("file_width", 0), "file_height", r.i("file_height", 0), "is_mount", "true".equals(r.s("is_mount")) ? 1 : 0,
                "is_recommend", 0, "relay_num", 0, "view_num", 0, "created_at", now(), "_t", millis(), "_status", 1);
        for (String k : new String[]{"image_url", "cover_url", "video_url", "voice_url"}) {
            String v = r.s(k, "");
            t.addProperty(k, v.isEmpty() || v.startsWith("http") ? v : r.base() + v.substring(Math.max(0, v.indexOf("uploads"))));
        }
        if (!r.s("lng", "").isEmpty() && !r.s("lat", "").isEmpty()) {
            t.addProperty("lng", r.d("lng", 0));
            t.addProperty("lat", r.d("lat", 0));
        }
        JsonArray polys = new JsonArray();
        for (int i = 0; r.s("topic_poly_title[" + i + "]") != null; i++) {
            String title = r.s("topic_poly_title[" + i + "]").trim();
            if (!title.isEmpty()) {
                polys.add(num(labelByTitle(title, me), "id"));
            }
        }
        t.add("_polys", polys);
        t.add("_channels", new JsonArray());
        TOPICS.put(id, t);
        return topic(t, me, r);
    }

    private static JsonObject labelByTitle(String title, JsonObject creator) {
        for (JsonObject p : LABELS.values()) {
            if (str(p, "title").equalsIgnoreCase(title)) {
                return p;
            }
        }
        int id = id();
        JsonObject p = obj("id", id, "title", title, "description", "", "icon_url", "", "user_id", num(creator, "id"), "created_at", now());
        LABELS.put(id, p);
        return p;
    }

    // ---- queries ----

    /** Visible topics, newest first, without those of blocked users. */
    static List<JsonObject> visible(JsonObject viewer) {
        return filter(newest(TOPICS), t -> num(t, "_status") == 1 && (viewer == null || !Users.blocked(viewer, Accounts.byId(str(t, "user_id")))));
    }

    private static List<JsonObject> byUser(JsonObject u, JsonObject viewer) {
        return filter(visible(viewer), t -> num(t, "user_id") == num(u, "id"));
    }

    static int countBy(JsonObject u) {
        return byUser(u, null).size();
    }

    static int likes(JsonObject t) {
        return filter(LIKES.values(), like -> num(like, "topic_id") == num(t, "id")).size();
    }

    static int likesReceived(JsonObject u) {
        int n = 0;
        for (JsonObject t : byUser(u, null)) {
            n += likes(t);
        }
        return n;
    }

    private static int heat(JsonObject t) {
        return likes(t) * 3 + num(t, "relay_num") * 2 + num(t, "view_num");
    }

    private static boolean hasLabel(JsonObject t, JsonObject p) {
        return t.getAsJsonArray("_polys").contains(new JsonPrimitive(num(p, "id")));
    }

    /** Topics with a location, nearest to the request's lng/lat first (newest first without one). */
    private static List<JsonObject> near(List<JsonObject> l, Req r) {
        List<JsonObject> out = filter(l, t -> t.has("lng"));
        if (!r.s("lng", "").isEmpty() && !r.s("lat", "").isEmpty()) {
            out.sort(Comparator.comparingDouble((JsonObject t) -> distance(t, r)));
        }
        return out;
    }

    private static double distance(JsonObject t, Req r) {
        double la1 = Math.toRadians(dbl(t, "lat"));
        double la2 = Math.toRadians(r.d("lat", 0));
        double dl = Math.toRadians(r.d("lng", 0) - dbl(t, "lng"));
        double a = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dl / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** GET topic: by channel_id, else by type (1 hot, 2 newest, 3 following, 4 nearby); lang / negate filter. */
    private static List<JsonObject> list(Req r, JsonObject me) {
        List<JsonObject> l = new ArrayList<>();
        String type = r.s("type", "2");
        for (JsonObject t : visible(me)) {
            if (r.s("channel_id") != null) {
                if (!t.getAsJsonArray("_channels").contains(new JsonPrimitive(r.i("channel_id", 0)))) {
                    continue;
                }
            } else if ("3".equals(type) || "300".equals(type)) {
                JsonObject author = Accounts.byId(str(t, "user_id"));
                if (me == null) {
                    throw fail(401, 401, "token missing, invalid or expired");
                }
                if (author != me && !Users.follows(me, author)) {
                    continue;
                }
            }
            if (!languageOk(t, r)) {
                continue;
            }
            l.add(t);
        }
        if (r.s("channel_id") == null && ("1".equals(type) || "100".equals(type))) {
            l.sort(Comparator.comparingInt((JsonObject t) -> -heat(t)));
        } else if (r.s("channel_id") == null && "4".equals(type)) {
            l = near(l, r);
        }
        return topics(l, me, r);
    }

    private static boolean languageOk(JsonObject t, Req r) {
        List<String> langs = java.util.Arrays.asList(str(t, "language_id").split(","));
        if ("1".equals(r.s("negate"))) {
            for (JsonObject l : LANGUAGES) {
                if (langs.contains(str(l, "language_id"))) {
                    return false;
                }
            }
            return true;
        }
        String lang = r.s("lang", "0");
        return "0".equals(lang) || "all".equals(lang) || langs.contains(lang);
    }

    private static List<JsonObject> ads() {
        List<JsonObject> l = new ArrayList<>(ADS.values());
        l.sort(Comparator.comparingInt((JsonObject a) -> num(a, "sort")));
        return l;
    }

    private static List<JsonObject> byPosts() {
        List<JsonObject> l = new ArrayList<>(LABELS.values());
        l.sort(Comparator.comparingInt((JsonObject p) -> -posts(p)));
        return l;
    }

    private static int posts(JsonObject p) {
        return filter(visible(null), t -> hasLabel(t, p)).size();
    }

    private static JsonObject polyHome(JsonObject me) {
        List<JsonObject> pop = map(byPosts(), p -> label(p, me));
        List<JsonObject> rec = new ArrayList<>(pop);
        rec.sort(Comparator.comparingInt((JsonObject p) -> -num(p, "follow_num")));
        return obj("topicPolyRecommend", rec.subList(0, Math.min(10, rec.size())), "topicPolyPopular", pop.subList(0, Math.min(10, pop.size())));
    }

    // ---- JSON as the app reads it ----

    static JsonObject label(JsonObject p, JsonObject viewer) {
        int follows = filter(LABEL_FOLLOWS, k -> k.endsWith(":" + num(p, "id"))).size();
        Set<String> joined = new HashSet<>(map(filter(visible(null), t -> hasLabel(t, p)), t -> str(t, "user_id")));
        return obj("id", num(p, "id"), "is_follow", viewer != null && LABEL_FOLLOWS.contains(num(viewer, "id") + ":" + num(p, "id")) ? 1 : 0,
                "follow_num", follows, "join_num", joined.size(), "total_post_num", posts(p), "type", 0, "icon_url", str(p, "icon_url"),
                "topic_poly_multi", obj("topic_poly_title", str(p, "title"), "topic_poly_description", str(p, "description")));
    }

    static List<JsonObject> topics(List<JsonObject> l, JsonObject viewer, Req r) {
        return map(l, t -> topic(t, viewer, r));
    }

    private static int collectId(JsonObject u, JsonObject t) {
        List<JsonObject> c = filter(COLLECTS.values(), x -> num(x, "user_id") == num(u, "id") && num(x, "object_id") == num(t, "id"));
        return c.isEmpty() ? 0 : num(c.get(0), "id");
    }

    static JsonObject topic(JsonObject t, JsonObject viewer, Req r) {
        JsonObject o = pub(t);
        JsonObject author = Accounts.byId(str(t, "user_id"));
        o.add("file", obj("image_url", str(t, "image_url"), "cover_url", str(t, "cover_url"), "video_url", str(t, "video_url"),
                "voice_url", str(t, "voice_url"), "voice_convert_url", str(t, "voice_url"), "file_size", (long) dbl(t, "file_size"),
                "file_length", (long) dbl(t, "file_length"), "file_width", num(t, "file_width"), "file_height", num(t, "file_height")));
        o.add("profile", Users.user(author, viewer));
        List<JsonObject> courses = Money.coursesOf(author); // a topic carries its author's course
        if (!courses.isEmpty()) {
            o.add("course", Money.course(courses.get(0)));
        }
        o.addProperty("like_num", likes(t));
        o.addProperty("is_like", viewer != null && LIKES.containsKey(num(viewer, "id") + ":" + num(t, "id")) ? 1 : 0);
        o.addProperty("is_mine", viewer == author ? 1 : 0);
        o.addProperty("collect_id", viewer == null ? 0 : collectId(viewer, t));
        o.addProperty("time_diff", (millis() - t.get("_t").getAsLong()) / 1000);
        o.addProperty("order_num", Money.orderCount(t));
        o.addProperty("broadcast_id", num(t, "id"));
        o.addProperty("is_relay", 0);
        o.addProperty("reset_type", 0);
        if (t.has("lng") && r != null && !r.s("lng", "").isEmpty() && !r.s("lat", "").isEmpty()) {
            o.addProperty("distance", Math.round(distance(t, r) * 1000)); // metres
        } else {
            o.addProperty("distance", -1); // unknown
        }
        JsonArray polys = new JsonArray();
        for (JsonElement id : t.getAsJsonArray("_polys")) {
            polys.add(label(LABELS.get(id.getAsInt()), viewer));
        }
        o.add("topic_poly", polys);
        List<JsonObject> likers = filter(newest(LIKES), like -> num(like, "topic_id") == num(t, "id"));
        o.add("topic_like_list", GSON.toJsonTree(map(likers.subList(0, Math.min(10, likers.size())), like -> obj("user_id",
                num(like, "user_id"), "avatar_small", str(Accounts.byId(str(like, "user_id")), "avatar_small")))));
        return o;
    }

    private Topics() {
    }
}
