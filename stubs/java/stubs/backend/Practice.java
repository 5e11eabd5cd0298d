/*
 * Stand-in for the app's own backend (which can't be had): user languages, levels and prices,
 * practice/sparring orders, random matching, recommendations, evaluations and broadcasts (mostly the
 * legacy loopj paths under v1/). See Backend.java.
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

final class Practice {
    static final List<JsonObject> LEVELS = new ArrayList<>(); // index = level
    static final Map<String, JsonObject> TRAININGS = new LinkedHashMap<>();
    static final Map<Integer, JsonObject> EVALS = new LinkedHashMap<>();
    static final List<JsonObject> EVAL_LABELS = new ArrayList<>();
    static final Map<Integer, JsonObject> BROADCASTS = new LinkedHashMap<>();
    private static final Map<Integer, JsonObject> QUEUE = new LinkedHashMap<>(); // waiting user -> {action, language_id, since}
    private static final Map<Integer, Integer> MATCHED = new HashMap<>(); // waiting user -> partner

    static void routes() {
        raw("GET", "v1/user_languages", r -> {
            r.me();
            return Accounts.need(r.need("user_id")).getAsJsonArray("user_language");
        });
        raw("GET", "v1/level/{id}", r -> {
            r.me();
            JsonObject u = Accounts.need(r.var(0));
            int lv = studentLevel(u);
            JsonObject next = LEVELS.get(Math.min(lv + 1, LEVELS.size() - 1));
            return obj("current_level", obj("level", lv), "learn_hours", learnHours(u),
                    "next_level", obj("level", num(next, "level"), "total_time", dbl(next, "total_time")));
        });
        raw("GET", "v1/teacher_level/{id}", r -> {
            r.me();
            int lv = teacherLevel(Accounts.need(r.var(0)));
            return obj("current_level", LEVELS.get(lv), "next_level", LEVELS.get(Math.min(lv + 1, LEVELS.size() - 1)));
        });
        raw("GET", "v1/price", r -> {
            double top = dbl(LEVELS.get(teacherLevel(r.me())), "top_price");
            JsonArray prices = new JsonArray();
            for (double p = 5; p <= top; p += 5) {
                prices.add(p);
            }
            return prices;
        });
        raw("PUT|POST", "v1/price/{language_id}", r -> {
            JsonObject me = r.me();
            double price = r.d("unit_price", 0);
            double top = dbl(LEVELS.get(teacherLevel(me)), "top_price");
            if (price <= 0 || price > top) {
                throw bad("the price must be above 0 and at most " + top + " at your level");
            }
            for (JsonElement e : me.getAsJsonArray("user_language")) {
                if (str(e.getAsJsonObject(), "language_id").equals(r.var(0))) {
                    if (num(e.getAsJsonObject(), "teach_status") == 0) {
                        throw bad("this language is not approved for teaching");
                    }
                    // teach_status 2: taught at a price
                    e.getAsJsonObject().addProperty("unit_price", price);
                    e.getAsJsonObject().addProperty("teach_status", 2);
                    return e;
                }
            }
            throw notFound("your language " + r.var(0));
        });

        // practice (direction 1: a student asks a teacher) and sparring (direction 2: a teacher offers)
        raw("POST", "v1/order_training", r -> {
            JsonObject me = r.me();
            JsonObject other = Accounts.need(r.need("target_user_id"));
            if (other == me) {
                throw bad("you cannot practise with yourself");
            }
            String lang = r.need("language_id");
            boolean ask = "1".equals(r.s("direction", "1"));
            JsonObject teacher = ask ? other : me;
            double hours = ask ? r.d("training_time", 0) : 0.5;
            double unit = ask ? unitPrice(teacher, lang) : r.d("unit_price", 0);
            if (hours <= 0 || unit < 0) {
                throw bad(ask ? "training_time must be positive" : "unit_price is required");
            }
            String sn = Money.sn("P");
            JsonObject o = obj("order_sn", sn, "student_user_id", "" + num(ask ? me : other, "id"), "teacher_user_id", "" + num(teacher, "id"),
                    "originator_user_id", "" + num(me, "id"), "language_id", lang, "training_time", "" + hours,
                    "amount", "" + money(unit * hours), "currency", r.s("currency", "USD"), "order_status", "0", "pay_status", "0",
                    "finish_status", "0", "is_comment", "0", "created_at", now(), "updated_at", now());
            TRAININGS.put(sn, o);
            return o;
        });
        raw("GET", "v1/order_training", r -> {
            JsonObject me = r.me();
            String side = "2".equals(r.s("direction", "1")) ? "teacher_user_id" : "student_user_id";
            List<JsonObject> l = filter(newest(TRAININGS), o -> str(o, side).equals(str(me, "id")));
            return r.s("limit") == null ? arr(l) : rawPage(r, l);
        });
        raw("GET", "v1/order_training/{sn}", r -> party(r.me(), r.var(0)));
        // the practice messages move the order: type 1/4 accept, 2/5 reject, 6 delivered, 7 salary paid,
        // 8 refund (LeanTeachType), "cancel" withdraws one's own request
        raw("POST", "v1/order_training/{sn}", r -> {
            JsonObject me = r.me();
            JsonObject o = party(me, r.var(0));
            String type = r.need("type");
            boolean mine = str(o, "originator_user_id").equals(str(me, "id"));
            boolean teacher = str(o, "teacher_user_id").equals(str(me, "id"));
            String status = str(o, "order_status");
            String want = "cancel".equals(type) ? "0" : type.matches("[1245]") ? "0" : "1";
            if (!status.equals(want) || "1".equals(str(o, "finish_status"))) {
                throw fail(409, 10007, "this order is no longer open");
            }
            if (!("cancel".equals(type) ? mine : type.matches("[1245]") ? !mine : "6".equals(type) == teacher)) {
                throw forbidden("not your turn on this order");
            }
            switch (type) {
                case "cancel": o.addProperty("order_status", "2"); o.addProperty("finish_status", "1"); break;
                case "1": case "4":
                    o.addProperty("order_status", "1");
                    if (r.s("minutes") != null) { // the one who accepts may have changed the duration
                        o.addProperty("training_time", "" + money(r.d("minutes", 0) / 60));
                        o.addProperty("amount", "" + money(r.d("total_price", 0)));
                    }
                    break;
                case "2": case "5": o.addProperty("order_status", "3"); o.addProperty("finish_status", "1"); break;
                case "6": o.addProperty("pay_status", "2"); break;
                case "7": o.addProperty("pay_status", "3"); o.addProperty("finish_status", "1"); break;
                case "8": o.addProperty("pay_status", "4"); o.addProperty("finish_status", "1"); break;
                default: throw bad("unknown type " + type);
            }
            o.addProperty("updated_at", now());
            return o;
        });

        // random matching: the two sides (action values) meet on a language
        raw("GET", "v1/matching", r -> {
            JsonObject me = r.me();
            int myId = num(me, "id");
            Integer partner = MATCHED.remove(myId);
            if (partner != null) {
                return obj("status", 2, "user", Users.user(Accounts.USERS.get(partner), me));
            }
            int action = r.i("action", 1);
            int lang = r.i("language_id", -1);
            QUEUE.values().removeIf(w -> millis() - w.get("since").getAsLong() > 10 * 60 * 1000);
            for (Map.Entry<Integer, JsonObject> w : QUEUE.entrySet()) {
                int wl = num(w.getValue(), "language_id");
                if (w.getKey() != myId && num(w.getValue(), "action") != action && (lang == -1 || wl == -1 || wl == lang)
                        && !Users.blocked(me, Accounts.USERS.get(w.getKey()))) {
                    QUEUE.remove(w.getKey());
                    MATCHED.put(w.getKey(), myId);
                    QUEUE.remove(myId);
                    tellMatched(w.getKey(), myId, action);
                    return obj("status", 2, "user", Users.user(Accounts.USERS.get(w.getKey()), me));
                }
            }
            QUEUE.put(myId, obj("action", action, "language_id", lang, "since", millis()));
            return obj("status", 1, "num", filter(QUEUE.values(), w -> num(w, "action") == action).size());
        });
        raw("GET|POST", "v1/matching/cancel", r -> {
            int myId = num(r.me(), "id");
            boolean was = QUEUE.remove(myId) != null;
            MATCHED.remove(myId);
            return obj("status", 0, "cancelled", was);
        });

        // recommendations and matches
        raw("GET", "v1/recommend", r -> {
            JsonObject me = r.me();
            int type = r.i("type", 1) == 2 ? 2 : 1;
            List<JsonObject> l = filter(Users.others(me), u -> hasLanguage(u, type - 1, null));
            l.sort(Comparator.comparingInt((JsonObject u) -> type == 1 ? -teacherLevel(u) : -studentLevel(u)));
            return rawPage(r, Users.users(l, me));
        });
        raw("GET", "v1/match", r -> obj("data", rawPage(r, Users.users(match(r, r.me()), r.me()))));
        raw("GET", "v1/match/visitor", r -> obj("data", rawPage(r, Users.users(match(r, null), null))));

        // evaluations
        api("POST", "evaluate/order", r -> evaluate(r));
        api("GET", "evaluate/order", r -> {
            r.me();
            return page(r, map(filter(newest(EVALS), e -> str(e, "order_sn").equals(r.need("order_sn"))), Practice::evaluation));
        });
        api("GET", "evaluate/{user_id}", r -> page(r, map(evaluations(Accounts.need(r.var(0)), 0), Practice::evaluation)));
        raw("GET", "v1/evaluate_list", r -> {
            r.me();
            JsonObject u = Accounts.need(r.need("user_id"));
            List<JsonObject> all = evaluations(u, r.i("direction", 0));
            int from = 0;
            if (r.s("from_order_sn") != null) {
                for (int k = 0; k < all.size(); k++) {
                    from = str(all.get(k), "order_sn").equals(r.s("from_order_sn")) ? k + 1 : from;
                }
            }
            int good = 0;
            double sum = 0;
            for (JsonObject e : all) {
                good += num(e, "score") >= 4 ? 1 : 0;
                sum += num(e, "score");
            }
            List<JsonObject> part = map(all.subList(Math.min(from, all.size()), Math.min(all.size(), from + r.i("limit", PAGE))), Practice::evaluation);
            return obj("score", all.isEmpty() ? 0 : (int) Math.round(sum / all.size()),
                    "good_degree", all.isEmpty() ? "0" : "" + Math.round(100.0 * good / all.size()),
                    "group", part, "total_evaluate_num", all.size());
        });

        // broadcasts (legacy)
        raw("POST", "v1/broadcast", r -> {
            JsonObject me = r.me();
            String content = r.s("content", "").trim();
            String voice = r.files.containsKey("voice") ? Uploads.store(r, "uploads/voice", "voice") : "";
            if (content.isEmpty() && voice.isEmpty()) {
                throw bad("a broadcast needs content or a voice");
            }
            int id = id();
            JsonObject b = obj("id", id, "user_id", num(me, "id"), "content", content, "voice", voice,
                    "voice_length", r.s("voice_length", "0"), "time", now(), "is_like", 0, "is_mine", 1, "time_diff", 0,
                    "like_num", 0, "teacher_level", teacherLevel(me), "training_time", learnHours(me));
            b.add("user_language", me.getAsJsonArray("user_language"));
            BROADCASTS.put(id, b);
            JsonObject out = pub(b);
            out.add("profile", Users.user(me, me));
            return out;
        });
    }

    // ---- languages ----

    /** Reads mother_langs[i][language_id|level] and second_langs[i][..]; replaces the user's list if any. */
    static void setLanguages(JsonObject u, Req r) {
        JsonArray langs = new JsonArray();
        String[][] kinds = {{"mother_langs", "0"}, {"second_langs", "1"}};
        for (String[] kind : kinds) {
            for (int i = 0; r.s(kind[0] + "[" + i + "][language_id]") != null; i++) {
                String id = r.s(kind[0] + "[" + i + "][language_id]");
                JsonObject seed = null;
                for (JsonObject l : Topics.LANGUAGES) {
                    seed = str(l, "language_id").equals(id) ? l : seed;
                }
                if (seed == null) {
                    throw bad("unknown language " + id);
                }
                langs.add(obj("id", id(), "user_id", num(u, "id"), "language_id", id, "level", r.i(kind[0] + "[" + i + "][level]", 1),
                        "type", Integer.parseInt(kind[1]), "en_name", str(seed, "en_name"), "full_name", str(seed, "full_name"),
                        "unit_price", 0, "learn_status", "1".equals(kind[1]) ? 1 : 0, "teach_status", "0".equals(kind[1]) ? 1 : 0));
            }
        }
        if (langs.size() > 0) {
            u.add("user_language", langs);
        }
    }

    /** type 0 mother tongue, 1 learned language (as the app reads them), -1 either. */
    private static boolean hasLanguage(JsonObject u, int type, String lang) {
        for (JsonElement e : u.getAsJsonArray("user_language")) {
            JsonObject l = e.getAsJsonObject();
            if ((type < 0 || num(l, "type") == type) && (lang == null || str(l, "language_id").equals(lang))) {
                return true;
            }
        }
        return false;
    }

    private static double unitPrice(JsonObject teacher, String lang) {
        for (JsonElement e : teacher.getAsJsonArray("user_language")) {
            if (str(e.getAsJsonObject(), "language_id").equals(lang)) {
                return dbl(e.getAsJsonObject(), "unit_price");
            }
        }
        throw bad("the teacher does not teach language " + lang);
    }

    /** lang "0" = any; negate=1 = users with none of the known languages. */
    private static List<JsonObject> match(Req r, JsonObject me) {
        String lang = r.s("lang", "0");
        return filter(Users.others(me), u -> "1".equals(r.s("negate"))
                ? filter(Topics.LANGUAGES, known -> hasLanguage(u, -1, str(known, "language_id"))).isEmpty()
                : "0".equals(lang) || hasLanguage(u, -1, lang));
    }

    /**
     * Tells a waiting user of his match at once, as the app's push does: a status signal
     * ("LL:Status" message, {"status": "matching", "action": the partner's side}) from the partner.
     */
    private static void tellMatched(int waiting, int partner, int action) {
        JsonObject elem = obj("type", "Custom", "desc", "LL:Status", "data", java.util.Base64.getEncoder().encodeToString(
                obj("status", "matching", "action", "" + action).toString().getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        JsonArray elems = new JsonArray();
        elems.add(elem);
        Relay.send("im", "" + partner, "" + waiting, obj("elems", elems, "time", millis() / 1000, "conv", "C2C", "peer", "" + waiting).toString());
    }

    /** The practice order sn, which me must be a party of. */
    private static JsonObject party(JsonObject me, String sn) {
        JsonObject o = TRAININGS.get(sn);
        if (o == null) {
            throw notFound("order " + sn);
        }
        if (!str(o, "student_user_id").equals(str(me, "id")) && !str(o, "teacher_user_id").equals(str(me, "id"))) {
            throw forbidden("not your order");
        }
        return o;
    }

    // ---- levels ----

    static double learnHours(JsonObject u) {
        double h = 0;
        for (JsonObject o : TRAININGS.values()) {
            h += str(o, "student_user_id").equals(str(u, "id")) && "1".equals(str(o, "order_status")) ? dbl(o, "training_time") : 0;
        }
        for (JsonObject o : Money.CHATS.values()) {
            h += num(o, "buyer_user_id") == num(u, "id") && num(o, "order_status") == 1 ? dbl(o, "chat_time") : 0;
        }
        return money(h);
    }

    static int studentLevel(JsonObject u) {
        double h = learnHours(u);
        int lv = 0;
        for (JsonObject l : LEVELS) {
            lv = h >= dbl(l, "total_time") ? num(l, "level") : lv;
        }
        return lv;
    }

    static int teacherLevel(JsonObject u) {
        int n = evaluations(u, 2).size();
        double avg = averageScore(u);
        int lv = 0;
        for (JsonObject l : LEVELS) {
            lv = n >= num(l, "comment_num") && avg >= dbl(l, "average_score") ? num(l, "level") : lv;
        }
        return lv;
    }

    // ---- evaluations ----

    /** Evaluations the user received: direction 0 all, 1 as student/buyer, 2 as teacher/seller. */
    static List<JsonObject> evaluations(JsonObject u, int direction) {
        return filter(newest(EVALS), e -> num(e, "user_id") == num(u, "id") && (direction == 0 || num(e, "direction") == direction));
    }

    static double averageScore(JsonObject u) {
        List<JsonObject> l = evaluations(u, 0);
        double sum = 0;
        for (JsonObject e : l) {
            sum += num(e, "score");
        }
        return l.isEmpty() ? 0 : Math.round(sum / l.size() * 10) / 10.0;
    }

    private static JsonObject evaluation(JsonObject e) {
        JsonObject o = pub(e);
        o.addProperty("millisecond", millis() - e.get("millisecond").getAsLong()); // how long ago, as the app reads it
        JsonObject appraiser = Users.user(Accounts.byId(str(e, "appraiser_user_id")), null);
        o.add("appraiser_profile", appraiser);
        // the appraiser, under the side that was rated (direction 2: the teacher was rated)
        o.add(num(e, "direction") == 2 ? "profile_for_teacher" : "profile_for_student", appraiser);
        return o;
    }

    private static Object evaluate(Req r) {
        JsonObject me = r.me();
        String sn = r.need("order_sn");
        JsonObject chat = Money.chatOrder(sn);
        JsonObject training = TRAININGS.get(sn);
        String teacher;
        String student;
        String lang = "";
        if (chat != null && num(chat, "order_status") == 1) {
            teacher = str(chat, "seller_user_id");
            student = str(chat, "buyer_user_id");
        } else if (training != null && !"2".equals(str(training, "order_status")) && !"3".equals(str(training, "order_status"))) {
            teacher = str(training, "teacher_user_id");
            student = str(training, "student_user_id");
            lang = str(training, "language_id");
        } else {
            throw notFound("accepted order " + sn);
        }
        boolean asTeacher = teacher.equals(str(me, "id"));
        if (!asTeacher && !student.equals(str(me, "id"))) {
            throw forbidden("not your order");
        }
        for (JsonObject e : EVALS.values()) {
            if (str(e, "order_sn").equals(sn) && num(e, "appraiser_user_id") == num(me, "id")) {
                throw fail(409, 10007, "you already evaluated this order");
            }
        }
        int score = r.i("score", 0);
        if (score < 1 || score > 5) {
            throw bad("score must be 1 to 5");
        }
        JsonArray reasons = new JsonArray();
        String list = r.s("reasons", "");
        for (int i = 0; r.s("reason[" + i + "]") != null; i++) {
            list += "," + r.s("reason[" + i + "]");
        }
        for (String id : list.split(",")) {
            for (JsonObject l : EVAL_LABELS) {
                if (str(l, "id").equals(id.trim())) {
                    reasons.add(l);
                }
            }
        }
        int id = id();
        JsonObject e = obj("id", id, "order_sn", sn, "user_id", Integer.parseInt(asTeacher ? student : teacher),
                "appraiser_user_id", num(me, "id"), "direction", asTeacher ? 1 : 2, "score", score, "comment", r.s("comment", ""),
                "language_id", lang, "created_at", now(), "millisecond", millis());
        e.add("reason", reasons);
        EVALS.put(id, e);
        if (chat != null) {
            chat.addProperty(asTeacher ? "seller_comment" : "buyer_comment", 1);
        } else {
            // is_comment: 1 the student, 2 the teacher, 3 both have evaluated
            training.addProperty("is_comment", "" + (Integer.parseInt(str(training, "is_comment")) | (asTeacher ? 2 : 1)));
        }
        return evaluation(e);
    }

    private Practice() {
    }
}
