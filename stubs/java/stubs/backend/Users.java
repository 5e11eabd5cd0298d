/*
 * Stand-in for the app's own backend (which can't be had): users and profiles, follow/fans/star,
 * recommendations, blacklist, reports, albums, friends, groups and tags. See Backend.java.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubs.backend.Backend.*;

final class Users {
    static final Map<String, JsonObject> FOLLOWS = new LinkedHashMap<>(); // "a:b" a follows b
    static final Map<String, JsonObject> BLACK = new LinkedHashMap<>(); // "a:b" a blocked b
    static final List<JsonObject> REPORTS = new ArrayList<>();
    static final Map<Integer, List<JsonObject>> REASONS = new HashMap<>(); // report type -> labels
    static final Map<Integer, JsonObject> ALBUMS = new LinkedHashMap<>();
    static final Map<String, Integer> FRIENDS = new LinkedHashMap<>(); // "a:b" request a->b: 1 asked, 2 friends, 3 refused
    static final Map<Integer, JsonObject> GROUPS = new LinkedHashMap<>();
    static final Map<String, JsonObject> MEMBERS = new LinkedHashMap<>(); // "group:user"
    static final List<JsonObject> TAGS = new ArrayList<>();
    static final Map<String, Integer> INTIMACY = new HashMap<>();

    static void routes() {
        api("GET", "user/info/{id}", r -> user(Accounts.need(r.var(0)), r.user()));
        api("GET", "visitor/user/{id}", r -> user(Accounts.need(r.var(0)), null));
        api("POST", "user/perfect", r -> {
            JsonObject u = r.me();
            String avatar = r.s("avatar", r.s("language_id", ""));
            if (!avatar.isEmpty()) {
                setAvatar(u, avatar.startsWith("http") ? avatar : r.base() + avatar.substring(Math.max(0, avatar.indexOf("uploads"))));
            }
            for (String k : new String[]{"full_name", "country", "intro", "birthday", "school", "company", "job", "specialty", "timezone"}) {
                if (r.s(k) != null) {
                    u.addProperty(k, r.s(k).trim());
                }
            }
            for (String k : new String[]{"gender", "constellation"}) {
                if (r.s(k) != null) {
                    u.addProperty(k, r.i(k, 0));
                }
            }
            Practice.setLanguages(u, r);
            return user(u, u);
        });
        api("GET", "user/extra", r -> {
            JsonObject u = r.me();
            return obj("balance", "" + money(dbl(u, "_balance")), "limit", "" + money(dbl(u, "_balance")),
                    "follow_num", "" + following(u).size(), "fans_num", "" + fans(u).size());
        });
        api("GET", "user/auth_status", r -> {
            JsonObject u = r.me();
            int status = str(u, "phone").isEmpty() ? 1 : u.has("_auth") ? 5 : 2;
            return obj("status", status);
        });
        api("GET", "user/auth_is_perfect", r -> obj("identity", num(r.me(), "identity")));
        api("POST", "user/order_status", r -> {
            JsonObject u = r.me();
            u.addProperty("_avail", r.i("order_status", 1) == 1 ? 1 : 0);
            return obj("online_status", Accounts.online(u));
        });
        api("GET", "user/search", r -> page(r, users(search(r.s("keyword", r.s("name", "")), r.s("id")), r.user())));
        raw("GET", "v1/user/search", r -> rawPage(r, users(r.s("id") == null ? search(r.s("name", ""), null)
                : filter(Accounts.USERS.values(), u -> tagged(u, r.s("id"))), r.me())));
        raw("GET", "v1/user/search_email", r -> {
            JsonObject u = Accounts.byEmail(r.s("email", ""));
            return u == null ? new JsonObject() : user(u, r.me());
        });
        api("GET", "user/default_list", r -> page(r, users(others(r.user()), r.user())));
        api("GET", "assistant_list", r -> users(filter(Accounts.USERS.values(), u -> num(u, "is_assistant") == 1), r.user()));

        // follow, fans, star, recommendations
        api("GET", "user/follow/list/{id}", r -> {
            JsonObject u = Accounts.need(r.var(0));
            String t = r.s("page_type", "0");
            List<JsonObject> l = users("2".equals(t) || "fans".equals(t) ? fans(u) : following(u), r.user());
            if ("1".equals(t)) {
                return obj("resp_data", l, "next_page", null);
            }
            return page(r, l);
        });
        api("GET", "user/fans/{id}", r -> page(r, users(fans(Accounts.need(r.var(0))), r.user())));
        api("POST", "user/follow/add", r -> follow(r.me(), Accounts.need(r.need("follow_user_id"))));
        api("DELETE", "user/follow/cancel/{id}", r -> {
            JsonObject me = r.me();
            if (FOLLOWS.remove(num(me, "id") + ":" + Accounts.need(r.var(0)).get("id")) == null) {
                throw notFound("follow");
            }
            return null;
        });
        api("GET", "user/follow/check/{id}", r -> followShip(r.me(), Accounts.need(r.var(0))));
        raw("GET", "v1/user/follow/check/{id}", r -> {
            JsonObject f = followShip(r.me(), Accounts.need(r.var(0)));
            if (f == null) {
                throw fail(404, 10002, "not following");
            }
            return f;
        });
        api("PUT|POST", "user/follow/star", r -> star(r));
        raw("PUT|POST", "v1/user/follow/star", r -> star(r));
        api("GET", "recommend_follow", r -> page(r, users(recommended(r.me()), null)));
        api("POST|PUT", "recommend_follow", r -> batchFollow(r));
        raw("GET", "v1/recommend_follow", r -> map(recommended(r.me()), u -> obj("user", user(u, null), "followShip", null)));
        raw("POST|PUT", "v1/recommend_follow", r -> batchFollow(r));
        api("GET", "recommend_friend", r -> {
            List<JsonObject> l = recommended(r.me());
            if (l.isEmpty()) {
                throw notFound("recommendation");
            }
            return user(l.get(0), r.me());
        });
        api("GET", "discover_friend", r -> page(r, users(discover(r.me(), r.i("identity", 0)), r.me())));
        raw("GET", "v1/discover_friend", r -> obj("data", rawPage(r, users(discover(r.me(), r.i("identity", 0)), r.me()))));

        // blacklist and reports
        api("GET", "blacklist", r -> {
            JsonObject me = r.me();
            if (r.s("black_user_id") != null) {
                return block(me, Accounts.need(r.s("black_user_id")));
            }
            return page(r, map(filter(newest(BLACK), b -> num(b, "user_id") == num(me, "id")),
                    b -> user(Accounts.byId(str(b, "black_user_id")), me)));
        });
        api("POST", "blacklist", r -> block(r.me(), Accounts.need(r.need("black_user_id"))));
        api("DELETE", "blacklist/{id}", r -> {
            if (BLACK.remove(num(r.me(), "id") + ":" + Accounts.need(r.var(0)).get("id")) == null) {
                throw notFound("blacklist entry");
            }
            return null;
        });
        api("GET", "report_reason", r -> page(r, reasons(r.i("type", 1))));
        raw("GET", "v1/report_reason", r -> arr(reasons(r.i("type", 1))));
        api("POST", "reports", r -> report(r));
        raw("POST", "v1/reports", r -> report(r));

        // albums
        api("GET", "user/album", r -> {
            JsonObject u = r.s("user_id") != null ? Accounts.need(r.s("user_id")) : r.me();
            return page(r, filter(newest(ALBUMS), a -> num(a, "user_id") == num(u, "id")));
        });
        api("POST", "user/album", r -> {
            JsonObject me = r.me();
            String url = r.need("photo_url");
            int id = id();
            JsonObject a = obj("id", id, "user_id", num(me, "id"), "photo_original", url, "photo_small", url, "created_at", now());
            ALBUMS.put(id, a);
            return a;
        });
        api("DELETE", "user/album/{id}", r -> {
            JsonObject a = ALBUMS.get(r.ivar(0));
            if (a == null || num(a, "user_id") != num(r.me(), "id")) {
                throw notFound("photo");
            }
            ALBUMS.remove(r.ivar(0));
            return null;
        });

        // friends (legacy)
        raw("PUT|POST", "v1/friend_request/{id}", r -> {
            JsonObject me = r.me();
            JsonObject to = Accounts.need(r.var(0));
            if (to == me) {
                throw bad("you cannot befriend yourself");
            }
            Integer back = FRIENDS.get(num(to, "id") + ":" + num(me, "id"));
            FRIENDS.put(num(me, "id") + ":" + num(to, "id"), back != null && back == 1 ? 2 : 1);
            if (back == null || back != 1) {
                String text = str(me, "full_name") + " wants to be your friend";
                Relay.notice("10000", str(to, "id"), "LL:AddFriendRequest", obj("user_id", str(me, "id"), "message", text), text);
                Relay.contactNotice(str(me, "id"), str(to, "id"));
            }
            return obj("friend_user_id", num(to, "id"), "request_status", FRIENDS.get(num(me, "id") + ":" + num(to, "id")));
        });
        raw("POST", "v1/friend/apply", r -> {
            JsonObject me = r.me();
            JsonObject from = Accounts.need(r.need("friend_user_id"));
            String key = num(from, "id") + ":" + num(me, "id");
            if (!FRIENDS.containsKey(key)) {
                throw notFound("friend request");
            }
            FRIENDS.put(key, r.i("apply_status", 1) == 1 ? 2 : 3);
            return obj("friend_user_id", num(from, "id"), "apply_status", r.i("apply_status", 1));
        });
        raw("GET", "v1/friends", r -> {
            JsonObject me = r.me();
            JsonArray ids = new JsonArray();
            for (Map.Entry<String, Integer> e : FRIENDS.entrySet()) {
                String[] ab = e.getKey().split(":");
                if (e.getValue() == 2 && (ab[0].equals(str(me, "id")) || ab[1].equals(str(me, "id")))) {
                    ids.add(Integer.parseInt(ab[0].equals(str(me, "id")) ? ab[1] : ab[0]));
                }
            }
            return ids;
        });

        // groups and tags
        api("POST", "groups", r -> {
            JsonObject me = r.me();
            int id = id();
            JsonObject g = obj("id", id, "user_id", num(me, "id"), "group_name", r.need("group_name"),
                    "group_intro", r.s("group_intro", ""), "icon_small", r.s("icon_url", ""), "icon_original", r.s("icon_url", ""),
                    "type", r.i("type", 0), "type_name", r.s("type_name", ""), "is_hot", 0, "quit_type", 0,
                    "request_type", 0, "share_url", r.base() + "web/group/" + id);
            g.add("group_tag", new JsonArray());
            GROUPS.put(id, g);
            join(g, me, 1);
            for (String uid : r.s("member_ids", "").split(",")) {
                if (!uid.trim().isEmpty()) {
                    join(g, Accounts.need(uid), 0);
                }
            }
            return group(g, me);
        });
        api("POST", "group/members", r -> {
            JsonObject g = GROUPS.get(r.i("group_id", 0));
            if (g == null) {
                throw notFound("group");
            }
            join(g, r.s("user_id") != null ? Accounts.need(r.s("user_id")) : r.me(), 0);
            return group(g, r.me());
        });
        api("POST", "group/quit", r -> {
            if (MEMBERS.remove(r.need("group_id") + ":" + num(r.me(), "id")) == null) {
                throw notFound("membership");
            }
            return null;
        });
        api("GET", "group/members", r -> {
            r.me();
            return page(r, map(filter(MEMBERS.values(), m -> str(m, "group_id").equals(r.need("group_id"))), m -> {
                JsonObject u = Accounts.byId(str(m, "user_id"));
                JsonObject c = pub(m);
                c.addProperty("user_name", str(u, "full_name"));
                c.addProperty("avatar_small", str(u, "avatar_small"));
                c.addProperty("avatar_original", str(u, "avatar_original"));
                return c;
            }));
        });
        // GROUPS: type=joined (stack C) answers the envelope, type=hot_group (stack L) a bare array
        api("GET", "groups", r -> {
            JsonObject me = r.me();
            List<JsonObject> l = map(filter(GROUPS.values(), g -> !"joined".equals(r.s("type"))
                    || MEMBERS.containsKey(num(g, "id") + ":" + num(me, "id"))), g -> group(g, me));
            if ("joined".equals(r.s("type"))) {
                return l;
            }
            l.sort(Comparator.comparingInt((JsonObject g) -> -num(g, "num")));
            return new Raw(rawPage(r, l));
        });
        raw("GET", "v1/tags", r -> {
            JsonObject me = r.me();
            return map(TAGS, t -> obj("id", num(t, "id"), "tag_name", str(t, "tag_name"), "user_id", num(me, "id"),
                    "isset", tagged(me, str(t, "id")) ? 1 : 0));
        });
    }

    // ---- the user as the app reads it ----

    static JsonObject user(JsonObject u, JsonObject viewer) {
        JsonObject o = pub(u);
        int topics = Topics.countBy(u);
        int evaNum = Practice.evaluations(u, 0).size();
        o.addProperty("online_status", Accounts.online(u));
        o.addProperty("is_perfect", str(u, "full_name").isEmpty() || str(u, "avatar").isEmpty() ? 0 : 1);
        o.addProperty("perfect_status", u.has("_pw") ? "" : "need_set_password");
        o.addProperty("fans_num", fans(u).size());
        o.addProperty("follow_num", following(u).size());
        o.addProperty("topic_num", topics);
        o.addProperty("charm", Topics.likesReceived(u));
        o.addProperty("learn_hours", Practice.learnHours(u));
        o.addProperty("teacher_level", Practice.teacherLevel(u));
        o.addProperty("student_level", Practice.studentLevel(u));
        o.addProperty("user_level", Math.min(9, topics / 5));
        o.addProperty("eva_num", evaNum);
        o.addProperty("eva_avg_score", Practice.averageScore(u));
        o.add("statistics", obj("charm", Topics.likesReceived(u), "learn_hours", Practice.learnHours(u),
                "student_level", Practice.studentLevel(u), "teacher_level", Practice.teacherLevel(u),
                "study_eva_num", Practice.evaluations(u, 1).size(), "teach_eva_num", Practice.evaluations(u, 2).size()));
        o.add("user_statistics", obj("user_level", Math.min(9, topics / 5), "eva_num", evaNum, "topic_num", topics,
                "fans_num", fans(u).size(), "follow_num", following(u).size(), "chat_hours", Practice.learnHours(u),
                "user_score", Topics.likesReceived(u)));
        o.add("user_badge", new JsonArray());
        o.add("followship", viewer == null || viewer == u ? null : followShip(viewer, u));
        return o;
    }

    static List<JsonObject> users(List<JsonObject> l, JsonObject viewer) {
        return map(filter(l, u -> u != null && (viewer == null || !blocked(viewer, u))), u -> user(u, viewer));
    }

    static void setAvatar(JsonObject u, String url) {
        u.addProperty("avatar", url);
        u.addProperty("avatar_small", url);
        u.addProperty("avatar_original", url);
    }

    static List<JsonObject> others(JsonObject me) {
        return filter(newest(Accounts.USERS), u -> u != me && !str(u, "full_name").isEmpty() && !u.has("_notice"));
    }

    private static boolean tagged(JsonObject u, String tagId) {
        for (JsonElement t : u.getAsJsonArray("user_tag")) {
            if (str(t.getAsJsonObject(), "id").equals(tagId)) {
                return true;
            }
        }
        return false;
    }

    private static List<JsonObject> search(String word, String id) {
        String w = word.trim().toLowerCase();
        return filter(Accounts.USERS.values(), u -> (id != null && id.equals(str(u, "id")))
                || (!w.isEmpty() && (str(u, "full_name").toLowerCase().contains(w) || w.equals(str(u, "id")))));
    }

    // ---- follows ----

    static boolean follows(JsonObject a, JsonObject b) {
        return FOLLOWS.containsKey(num(a, "id") + ":" + num(b, "id"));
    }

    static List<JsonObject> following(JsonObject u) {
        return map(filter(newest(FOLLOWS), f -> num(f, "user_id") == num(u, "id")), f -> Accounts.byId(str(f, "follow_user_id")));
    }

    static List<JsonObject> fans(JsonObject u) {
        return map(filter(newest(FOLLOWS), f -> num(f, "follow_user_id") == num(u, "id")), f -> Accounts.byId(str(f, "user_id")));
    }

    /** {user_id, follow_user_id, followship (1 mutual, else 0), is_star} or null when a does not follow b. */
    static JsonObject followShip(JsonObject a, JsonObject b) {
        JsonObject f = FOLLOWS.get(num(a, "id") + ":" + num(b, "id"));
        if (f == null) {
            return null;
        }
        JsonObject c = pub(f);
        c.addProperty("followship", follows(b, a) ? 1 : 0);
        return c;
    }

    static JsonObject follow(JsonObject me, JsonObject other) {
        if (me == other) {
            throw bad("you cannot follow yourself");
        }
        if (blocked(me, other)) {
            throw forbidden("blocked");
        }
        String key = num(me, "id") + ":" + num(other, "id");
        if (!FOLLOWS.containsKey(key)) {
            FOLLOWS.put(key, obj("id", id(), "user_id", num(me, "id"), "follow_user_id", num(other, "id"), "is_star", 0, "created_at", now()));
            Relay.notice("9997", str(other, "id"), "LL:NewFans", obj("user_id", str(me, "id")), str(me, "full_name") + " follows you");
        }
        return followShip(me, other);
    }

    private static Object star(Req r) {
        JsonObject me = r.me();
        JsonObject f = FOLLOWS.get(num(me, "id") + ":" + num(Accounts.need(r.need("follow_user_id")), "id"));
        if (f == null) {
            throw notFound("follow");
        }
        f.addProperty("is_star", r.i("is_star", 0) == 1 ? 1 : 0);
        return pub(f);
    }

    private static Object batchFollow(Req r) {
        JsonObject me = r.me();
        if (r.json == null || !r.json.isJsonObject() || !r.json.getAsJsonObject().has("follow")) {
            throw bad("body {\"follow\":[...]} expected");
        }
        JsonArray done = new JsonArray();
        for (JsonElement e : r.json.getAsJsonObject().getAsJsonArray("follow")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject other = Accounts.need(str(item, "follow_user_id"));
            if (num(item, "status") == 1) {
                follow(me, other);
            } else {
                FOLLOWS.remove(num(me, "id") + ":" + num(other, "id"));
            }
            done.add(item);
        }
        return obj("follow", done);
    }

    /** Users the caller does not follow yet, most followed first. */
    private static List<JsonObject> recommended(JsonObject me) {
        List<JsonObject> l = filter(others(me), u -> !follows(me, u) && !blocked(me, u));
        l.sort(Comparator.comparingInt((JsonObject u) -> -fans(u).size()));
        return l;
    }

    private static List<JsonObject> discover(JsonObject me, int identity) {
        return filter(others(me), u -> identity == 0 || num(u, "identity") == identity);
    }

    // ---- blacklist, reports ----

    static boolean blocked(JsonObject a, JsonObject b) {
        return BLACK.containsKey(num(a, "id") + ":" + num(b, "id")) || BLACK.containsKey(num(b, "id") + ":" + num(a, "id"));
    }

    private static Object block(JsonObject me, JsonObject other) {
        if (me == other) {
            throw bad("you cannot block yourself");
        }
        BLACK.put(num(me, "id") + ":" + num(other, "id"), obj("id", id(), "user_id", num(me, "id"), "black_user_id", num(other, "id"), "created_at", now()));
        FOLLOWS.remove(num(me, "id") + ":" + num(other, "id"));
        FOLLOWS.remove(num(other, "id") + ":" + num(me, "id"));
        return null;
    }

    private static List<JsonObject> reasons(int type) {
        List<JsonObject> l = REASONS.get(type);
        return l == null ? new ArrayList<JsonObject>() : l;
    }

    private static Object report(Req r) {
        JsonObject me = r.me();
        int type = r.i("type", 1);
        int reason = r.i("reason", 0);
        boolean known = false;
        for (JsonObject l : reasons(type)) {
            known |= num(l, "id") == reason;
        }
        if (!known) {
            throw bad("unknown report reason");
        }
        JsonObject rep = obj("id", id(), "user_id", num(me, "id"), "type", type, "reason", reason, "created_at", now());
        if (type == 2) {
            rep.addProperty("reported_user_id", num(Accounts.need(r.need("reported_user_id")), "id"));
        } else if (r.s("broadcast_id") != null) {
            rep.addProperty("broadcast_id", r.i("broadcast_id", 0));
        } else {
            rep.addProperty("topic_id", num(Topics.need(r.need("topic_id")), "id"));
        }
        REPORTS.add(rep);
        return rep;
    }

    // ---- groups, intimacy ----

    private static void join(JsonObject g, JsonObject u, int role) {
        MEMBERS.put(num(g, "id") + ":" + num(u, "id"), obj("group_id", str(g, "id"), "user_id", str(u, "id"),
                "role_type", "" + role, "role_name", role == 1 ? "owner" : "member"));
    }

    private static JsonObject group(JsonObject g, JsonObject viewer) {
        JsonObject c = pub(g);
        int n = 0;
        for (String k : MEMBERS.keySet()) {
            n += k.startsWith(num(g, "id") + ":") ? 1 : 0;
        }
        c.addProperty("num", n);
        c.addProperty("is_belong_group", viewer != null && MEMBERS.containsKey(num(g, "id") + ":" + num(viewer, "id")) ? 1 : 0);
        return c;
    }

    /** Raises the intimacy between two users; returns the increase. */
    static int intimacy(JsonObject a, JsonObject b, int up) {
        int x = Math.min(num(a, "id"), num(b, "id"));
        int y = Math.max(num(a, "id"), num(b, "id"));
        INTIMACY.merge(x + ":" + y, up, Integer::sum);
        return up;
    }

    private Users() {
    }
}
