/*
 * Stand-in for the app's own backend (which can't be had): courses and course orders, the wallet and
 * its bills, top-ups, withdrawals, presents, currency, and paid chat invitations (order chats). Payment
 * gateways are billing services: they answer unpaid. Wallet payments run against the stored balance.
 * See Backend.java.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubs.backend.Backend.*;

/**
 * Keeps every course, course order, top-up, withdrawal, bill, present and chat order in in-memory
 * maps, and routes() registers the handlers that read and change them. Balances change through
 * credit and debit, which convert the amount into the user's currency and record a bill; debit
 * throws when the balance is short. A course order goes from status 0 to 1 when paid, then to 2
 * when the seller verifies the consumer code, then to 4 when the seller confirms and is credited,
 * or to 3 when refunded. A chat invitation charges the buyer and credits the seller only when the
 * invited user accepts it.
 */
final class Money {
    static final Map<Integer, JsonObject> COURSES = new LinkedHashMap<>();
    static final Map<String, JsonObject> COURSE_ORDERS = new LinkedHashMap<>();
    static final Map<String, JsonObject> RECHARGES = new LinkedHashMap<>();
    static final Map<Integer, JsonObject> WITHDRAWALS = new LinkedHashMap<>();
    static final Map<Integer, JsonObject> BILLS = new LinkedHashMap<>();
    static final Map<Integer, JsonObject> REWARDS = new LinkedHashMap<>();
    static final Map<String, JsonObject> CHATS = new LinkedHashMap<>();
    static double usdCnyLow;
    static double usdCnyHigh;

    static void routes() {
        // courses and course orders
        api("GET", "course/more_course/{user_id}", r -> {
            List<JsonObject> l = coursesOf(Accounts.need(r.var(0)));
            return l.isEmpty() ? null : course(l.get(0));
        });
        api("GET", "course/single/{id}", r -> course(courseById(r.var(0))));
        api("POST", "order_course/buy", r -> {
            JsonObject me = r.me();
            JsonObject c = courseById(r.need("course_id"));
            if (num(c, "user_id") == num(me, "id")) {
                throw bad("you cannot buy your own course");
            }
            JsonObject seller = Accounts.byId(str(c, "user_id"));
            String sn = sn("C");
            double mine = price(dbl(c, "amount"), str(c, "currency"), cur(me));
            JsonObject o = obj("id", id(), "order_sn", sn, "course_id", num(c, "id"), "buyer_user_id", num(me, "id"),
                    "seller_user_id", num(seller, "id"), "amount_initative", mine, "currency_initative", cur(me),
                    "amount_passive", dbl(c, "amount"), "currency_passive", str(c, "currency"), "pay_status", 0, "order_status", 0,
                    "true_name", r.need("true_name"), "phone_num", r.need("phone_num"), "created_at", now(), "updated_at", now());
            COURSE_ORDERS.put(sn, o);
            return obj("order_sn", sn, "order_amount", mine, "diff_amount", money(Math.max(0, mine - dbl(me, "_balance"))),
                    "full_name", str(seller, "full_name"), "seller_user_id", num(seller, "id"), "currency", cur(me));
        });
        api("POST", "order_course/pay", r -> {
            JsonObject me = r.me();
            JsonObject o = courseOrder(r.need("course_sn"), me, true);
            if (num(o, "pay_status") != 0) {
                throw fail(409, 10007, "this order is already paid");
            }
            int payType = r.i("pay_type", 0);
            boolean useBalance = r.i("is_use_balance", 0) == 1;
            double due = dbl(o, "amount_initative") - (useBalance ? dbl(me, "_balance") : 0);
            if (payType == 0 || due <= 0) {
                if (!useBalance) {
                    throw bad("choose a way to pay");
                }
                payCourse(me, o);
                return obj("order_sn", str(o, "order_sn"));
            }
            JsonObject top = recharge(r, me, due, payType == 3 ? "wxpay" : "alipay");
            top.addProperty("_course", str(o, "order_sn"));
            return obj("order_sn", str(top, "order_sn"), "link_url", str(top, "link_url"));
        });
        api("POST", "order_course/is_buy_success", r -> {
            JsonObject me = r.me();
            JsonObject o = courseOrder(r.need("course_sn"), me, true);
            return obj("status", num(o, "pay_status"), "balance", money(dbl(me, "_balance")));
        });
        api("GET", "order_course/my_orderlist", r -> {
            JsonObject me = r.me();
            String side = r.i("type", 1) == 2 ? "seller_user_id" : "buyer_user_id";
            int status = r.i("status", 0);
            return page(r, map(filter(newest(COURSE_ORDERS), o -> num(o, side) == num(me, "id")
                    && (status == 0 || num(o, "order_status") == status)), o -> courseOrderJson(o, me)));
        });
        api("GET", "order_course/info", r -> courseOrderJson(courseOrder(r.need("order_sn"), r.me(), false), r.me()));
        api("POST", "order_course/verify_code", r -> {
            JsonObject me = r.me();
            for (JsonObject o : COURSE_ORDERS.values()) {
                if (num(o, "seller_user_id") == num(me, "id") && num(o, "order_status") == 1 && r.need("consumer_code").equalsIgnoreCase(str(o, "_code"))) {
                    o.addProperty("order_status", 2);
                    o.addProperty("pay_status", 2);
                    o.addProperty("updated_at", now());
                    return courseOrderJson(o, me);
                }
            }
            throw fail(400, 10003, "no order waits for this consumer code");
        });
        api("POST", "order_course/confirm_code", r -> {
            JsonObject me = r.me();
            JsonObject o = courseOrder(r.need("order_sn"), me, false);
            if (num(o, "seller_user_id") != num(me, "id") || num(o, "order_status") != 2) {
                throw bad("check the consumer code of this order first");
            }
            o.addProperty("order_status", 4);
            o.addProperty("pay_status", 3);
            o.addProperty("updated_at", now());
            credit(Accounts.byId(str(o, "seller_user_id")), dbl(o, "amount_passive"), str(o, "currency_passive"), "course sold " + str(o, "order_sn"));
            return null;
        });
        api("POST", "order_course/refund", r -> {
            JsonObject me = r.me();
            JsonObject o = courseOrder(r.need("order_sn"), me, true);
            if (num(o, "order_status") != 1 && num(o, "order_status") != 2) {
                throw bad("only a paid, unused order can be refunded");
            }
            o.addProperty("order_status", 3);
            o.addProperty("pay_status", 5);
            o.addProperty("updated_at", now());
            credit(me, dbl(o, "amount_initative"), str(o, "currency_initative"), "refund " + str(o, "order_sn"));
            return null;
        });
        api("POST", "order_course/send_code", r -> {
            JsonObject o = courseOrder(r.need("order_sn"), r.me(), true);
            if (num(o, "order_status") != 1) {
                throw bad("this order has no unused consumer code");
            }
            sendConsumerCode(o);
            return null;
        });

        // wallet, top-ups (gateways answer unpaid), withdrawals
        raw("GET", "v1/wallet", r -> obj("balance", money(dbl(r.me(), "_balance")), "currency", cur(r.me())));
        for (String gateway : new String[]{"alipay", "wxpay", "paypal", "fqlpay"}) {
            api("POST", gateway + "/payment", r -> {
                JsonObject top = recharge(r, r.me(), r.d("amount", 0), gateway);
                return obj("order_sn", str(top, "order_sn"), "link_url", str(top, "link_url"));
            });
        }
        api("POST", "order_recharge/create", r -> {
            JsonObject top = recharge(r, r.me(), r.d("amount", 0), r.i("pay_type", 2) == 3 ? "wxpay" : "alipay");
            return obj("order_sn", str(top, "order_sn"), "link_url", str(top, "link_url"));
        });
        raw("GET|POST", "v1/alipay/recharge", r -> {
            JsonObject top = recharge(r, r.me(), r.d("total_fee", 0), "alipay");
            return obj("order_sn", str(top, "order_sn"), "link_url", str(top, "link_url"));
        });
        api("GET", "order_recharge/is_paid", r -> {
            JsonObject top = RECHARGES.get(r.need("order_sn"));
            if (top == null || num(top, "user_id") != num(r.me(), "id")) {
                throw notFound("order");
            }
            return obj("order_sn", str(top, "order_sn"), "status", num(top, "status") == 1 ? 1 : 2, "amount", dbl(top, "amount"));
        });
        api("POST", "withdraw/receiver_account", r -> receiver(r, "_receiver"));
        api("POST", "withdraw/receiver_account_org", r -> receiver(r, "_receiver_org"));
        api("POST", "withdraw/apply", r -> withdraw(r.me(), r.d("amount", 0)));

        // presents
        api("POST", "reward_money/give", r -> give(r));
        raw("POST", "v1/reward_money/give", r -> give(r));
        api("POST", "reward_money/receive", r -> receive(r));
        raw("POST", "v1/reward_money/receive", r -> receive(r));
        api("GET", "reward_money/is_receive", r -> {
            JsonObject me = r.me();
            JsonObject p = REWARDS.get(r.i("reward_id", 0));
            if (p == null || (num(p, "user_id") != num(me, "id") && num(p, "reward_user_id") != num(me, "id"))) {
                throw notFound("present");
            }
            return pub(p);
        });

        // currency
        api("GET", "exchange_rate", r -> obj("USDCNY", obj("low_pic", usdCnyLow, "high_pic", usdCnyHigh)));
        api("GET", "currency_set/init", r -> {
            JsonObject me = r.me();
            return obj("balanceUSD", convert(dbl(me, "_balance"), cur(me), "USD"), "balanceCNY", convert(dbl(me, "_balance"), cur(me), "CNY"));
        });
        api("POST", "currency_set/init", r -> {
            JsonObject me = r.me();
            String c = r.need("currency").toUpperCase();
            if (!c.equals("USD") && !c.equals("CNY")) {
                throw bad("currency must be USD or CNY");
            }
            me.addProperty("_balance", convert(dbl(me, "_balance"), cur(me), c));
            me.addProperty("currency", c);
            return Users.user(me, me);
        });

        // paid chat invitations
        api("POST", "chat/send_invitation", r -> {
            JsonObject me = r.me();
            JsonObject t = Topics.need(r.need("topic_id"));
            // a service topic (2) is paid by who invites; a reward topic (1) pays him; a chat topic (3) is free
            if (num(t, "pay_type") != 1 && num(t, "pay_type") != 2) {
                throw bad("this topic takes no chat orders");
            }
            if (num(t, "user_id") == num(me, "id")) {
                throw bad("this is your own topic");
            }
            double hours = r.d("chat_time", dbl(t, "chat_time"));
            if (hours <= 0) {
                throw bad("chat_time must be positive");
            }
            double amount = money(dbl(t, "chat_time") > 0 ? dbl(t, "amount") / dbl(t, "chat_time") * hours : dbl(t, "amount"));
            String sn = sn("T");
            JsonObject author = Accounts.byId(str(t, "user_id"));
            boolean service = num(t, "pay_type") == 2;
            JsonObject o = obj("id", id(), "order_sn", sn, "topic_id", num(t, "id"), "inviter_user_id", num(me, "id"),
                    "buyer_user_id", num(service ? me : author, "id"), "seller_user_id", num(service ? author : me, "id"),
                    "amount", amount, "currency", str(t, "currency"),
                    "chat_time", hours, "order_status", 0, "pay_status", 0, "finish_status", 0, "is_appeal", 0, "is_voucher", 0,
                    "accept_time", "", "start_time", "", "end_time", "", "refund_time", "", "created_at", now(), "updated_at", now(),
                    "buyer_comment", 0, "seller_comment", 0, "main_reason", "", "other_reason", "");
            CHATS.put(sn, o);
            String terms = " for a chat of " + Math.round(hours * 60) + " min (" + amount + " " + str(t, "currency") + ")";
            orderTips(o, "You asked " + str(author, "full_name") + terms, str(me, "full_name") + " asks you" + terms);
            return chat(o, me, r);
        });
        api("POST", "chat/handle_invitation", r -> {
            JsonObject me = r.me();
            JsonObject o = CHATS.get(r.need("order_sn"));
            if (o == null || (num(o, "seller_user_id") != num(me, "id") && num(o, "buyer_user_id") != num(me, "id"))) {
                throw notFound("order");
            }
            if (num(o, "order_status") != 0) {
                throw fail(409, 10007, "this invitation is already handled");
            }
            int status = r.i("order_status", 0);
            boolean invitee = num(o, "inviter_user_id") != num(me, "id");
            if (status == 1 && invitee) {
                JsonObject buyer = Accounts.byId(str(o, "buyer_user_id"));
                debit(buyer, dbl(o, "amount"), str(o, "currency"), "chat order " + str(o, "order_sn"));
                credit(Accounts.byId(str(o, "seller_user_id")), dbl(o, "amount"), str(o, "currency"), "chat order " + str(o, "order_sn"));
                o.addProperty("pay_status", 1);
                o.addProperty("accept_time", now());
            } else if (!(status == 3 && invitee) && !(status == 2 && !invitee)) {
                throw bad("the invited user accepts (1) or refuses (3); who invited cancels (2)");
            }
            o.addProperty("order_status", status);
            o.addProperty("updated_at", now());
            String done = str(me, "full_name") + (status == 1 ? " accepted" : status == 3 ? " refused" : " cancelled") + " the chat";
            orderTips(o, done, done);
            return chat(o, me, r);
        });
        api("GET", "chat/order_list", r -> chats(r, "buyer_user_id", "seller_user_id"));
        api("GET", "chat/order_list_other", r -> chats(r, "seller_user_id", "buyer_user_id"));
    }

    /** The order's news as an "LL:Tips" update_order line in the chat of the two users, worded for each. */
    private static void orderTips(JsonObject o, String forInviter, String forInvitee) {
        String inviter = str(o, "inviter_user_id");
        String invitee = str(o, "buyer_user_id").equals(inviter) ? str(o, "seller_user_id") : str(o, "buyer_user_id");
        JsonObject content = obj("op", "update_order", "op_content", obj("order_sn", str(o, "order_sn"), "content", obj(inviter, forInviter, invitee, forInvitee)));
        Relay.notice(invitee, inviter, "LL:Tips", content, forInviter);
        Relay.notice(inviter, invitee, "LL:Tips", content, forInvitee);
    }

    private static void payCourse(JsonObject buyer, JsonObject o) {
        debit(buyer, dbl(o, "amount_initative"), cur(buyer), "course order " + str(o, "order_sn"));
        o.addProperty("pay_status", 1);
        o.addProperty("order_status", 1);
        o.addProperty("_code", Accounts.random(8).toUpperCase());
        o.addProperty("updated_at", now());
        sendConsumerCode(o);
    }

    /**
     * Credits the top-ups a payment gateway reported paid (status 1), and pays the course order one
     * was made for. Here no gateway ever reports a payment: top-ups stay unpaid.
     */
    static void applyPayments() {
        for (JsonObject top : filter(RECHARGES.values(), t -> num(t, "status") == 1 && !t.has("_credited"))) {
            top.addProperty("_credited", true);
            JsonObject u = Accounts.byId(str(top, "user_id"));
            credit(u, dbl(top, "amount"), str(top, "currency"), "top-up " + str(top, "order_sn"));
            JsonObject o = COURSE_ORDERS.get(str(top, "_course"));
            if (o != null && num(o, "pay_status") == 0 && dbl(u, "_balance") >= dbl(o, "amount_initative")) {
                payCourse(u, o);
            }
        }
    }

    // ---- balances ----

    static String cur(JsonObject u) {
        return str(u, "currency").isEmpty() ? "USD" : str(u, "currency");
    }

    static double convert(double amount, String from, String to) {
        if (from.equalsIgnoreCase(to) || from.isEmpty() || to.isEmpty()) {
            return money(amount);
        }
        return money("USD".equalsIgnoreCase(from) ? amount * usdCnyLow : amount / usdCnyHigh);
    }

    /** A price in another currency, as the app shows a course's total: USD times the high rate, CNY divided by the low rate. */
    static double price(double amount, String from, String to) {
        if (from.equalsIgnoreCase(to) || from.isEmpty() || to.isEmpty()) {
            return money(amount);
        }
        return money("USD".equalsIgnoreCase(from) ? amount * usdCnyHigh : amount / usdCnyLow);
    }

    static void credit(JsonObject u, double amount, String currency, String title) {
        double v = convert(amount, currency, cur(u));
        u.addProperty("_balance", money(dbl(u, "_balance") + v));
        bill(u, v, title);
    }

    static void debit(JsonObject u, double amount, String currency, String title) {
        double v = convert(amount, currency, cur(u));
        if (v <= 0) {
            throw bad("the amount must be positive");
        }
        if (dbl(u, "_balance") + 1e-9 < v) {
            throw fail(400, 10005, "insufficient balance");
        }
        u.addProperty("_balance", money(dbl(u, "_balance") - v));
        bill(u, -v, title);
    }

    private static void bill(JsonObject u, double amount, String title) {
        int id = id();
        BILLS.put(id, obj("id", id, "user_id", num(u, "id"), "title", title, "amount", money(amount), "currency", cur(u),
                "balance", money(dbl(u, "_balance")), "created_at", now()));
    }

    static List<JsonObject> mine(Map<?, JsonObject> m, JsonObject me, String key) {
        return map(filter(newest(m), o -> num(o, key) == num(me, "id")), Backend::pub);
    }

    static String sn(String prefix) {
        return prefix + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + id();
    }

    /** A top-up order at a payment gateway: it stays unpaid here. */
    static JsonObject recharge(Req r, JsonObject me, double amount, String gateway) {
        if (amount <= 0) {
            throw bad("the amount must be positive");
        }
        String sn = sn("R");
        JsonObject top = obj("id", id(), "order_sn", sn, "user_id", num(me, "id"), "amount", money(amount), "currency", cur(me),
                "pay_type", gateway, "status", 0, "created_at", now(), "link_url", r.base() + "web/pay/" + sn);
        RECHARGES.put(sn, top);
        return top;
    }

    private static Object receiver(Req r, String key) {
        JsonObject me = r.me();
        int type = r.i("type", 2);
        me.add(key, obj("account", r.need("account"), "type", type, "name", type == 1 ? r.s("name", "") : r.need("name")));
        return me.get(key);
    }

    static JsonObject withdraw(JsonObject me, double amount) {
        JsonObject to = me.has("_receiver") ? me.getAsJsonObject("_receiver") : me.getAsJsonObject("_receiver_org");
        if (to == null) {
            throw bad("set a receiving account first");
        }
        debit(me, amount, cur(me), "withdrawal");
        int id = id();
        JsonObject w = obj("id", id, "order_sn", sn("W"), "user_id", num(me, "id"), "amount", money(amount), "currency", cur(me),
                "account", str(to, "account"), "name", str(to, "name"), "type", num(to, "type"), "status", 0, "created_at", now());
        WITHDRAWALS.put(id, w);
        return w;
    }

    // ---- courses ----

    private static JsonObject courseById(String id) {
        try {
            JsonObject c = COURSES.get(Integer.parseInt(id.trim()));
            if (c != null) {
                return c;
            }
        } catch (RuntimeException ignored) {
            // not a number
        }
        throw notFound("course " + id);
    }

    static List<JsonObject> coursesOf(JsonObject u) {
        return filter(newest(COURSES), c -> num(c, "user_id") == num(u, "id"));
    }

    static JsonObject addCourse(JsonObject owner, String title, double amount, String currency, String intro, String cover) {
        int id = id();
        JsonObject c = obj("id", id, "user_id", num(owner, "id"), "title", title, "type", 1, "amount", money(amount),
                "currency", currency, "cover_url", cover, "cover_small_url", cover, "created_at", now());
        JsonArray introduce = new JsonArray();
        introduce.add(obj("intro_type", "text", "intro_content", intro));
        c.add("introduce", introduce);
        COURSES.put(id, c);
        return c;
    }

    static JsonObject course(JsonObject c) {
        JsonObject o = pub(c);
        o.addProperty("total_course_num", coursesOf(Accounts.byId(str(c, "user_id"))).size());
        return o;
    }

    private static JsonObject courseOrder(String sn, JsonObject me, boolean buyerOnly) {
        JsonObject o = COURSE_ORDERS.get(sn);
        if (o == null || !(num(o, "buyer_user_id") == num(me, "id") || (!buyerOnly && num(o, "seller_user_id") == num(me, "id")))) {
            throw notFound("order " + sn);
        }
        return o;
    }

    private static JsonObject courseOrderJson(JsonObject o, JsonObject viewer) {
        JsonObject c = pub(o);
        c.add("course", course(COURSES.get(num(o, "course_id"))));
        boolean buyer = num(o, "buyer_user_id") == num(viewer, "id");
        c.add("profile", Users.user(Accounts.byId(str(o, buyer ? "seller_user_id" : "buyer_user_id")), viewer));
        if (buyer && num(o, "order_status") == 1) {
            c.addProperty("consumer_code", str(o, "_code"));
        }
        return c;
    }

    private static void sendConsumerCode(JsonObject o) {
        JsonObject buyer = Accounts.byId(str(o, "buyer_user_id"));
        System.out.println("[backend] consumer code for order " + str(o, "order_sn") + " (to " + str(o, "phone_num")
                + ", user " + str(buyer, "id") + "): " + str(o, "_code"));
    }

    // ---- presents ----

    private static Object give(Req r) {
        JsonObject me = r.me();
        JsonObject to = Accounts.need(r.need("reward_user_id"));
        if (to == me) {
            throw bad("you cannot give yourself a present");
        }
        double amount = r.d("amount", 0);
        debit(me, amount, cur(me), "present to " + str(to, "full_name"));
        int id = id();
        JsonObject p = obj("id", id, "reward_id", id, "user_id", num(me, "id"), "reward_user_id", num(to, "id"),
                "content", r.s("content", ""), "amount_initative", money(amount), "currency_initative", cur(me),
                "amount_passive", convert(amount, cur(me), cur(to)), "currency_passive", cur(to), "is_receive", 0,
                "created_at", now(), "updated_at", now());
        REWARDS.put(id, p);
        int up = Users.intimacy(me, to, Math.max(1, (int) Math.round(amount)));
        JsonObject info = obj("user_id", str(to, "id"), "intimacy_up", up);
        r.extra = obj("intimacy_info", info);
        r.outHeaders.put("intimacy-info", info.toString());
        return pub(p);
    }

    private static Object receive(Req r) {
        JsonObject me = r.me();
        JsonObject p = REWARDS.get(r.i("reward_id", 0));
        if (p == null || num(p, "reward_user_id") != num(me, "id")) {
            throw notFound("present");
        }
        if (num(p, "is_receive") == 0) {
            credit(me, dbl(p, "amount_passive"), str(p, "currency_passive"), "present from " + str(Accounts.byId(str(p, "user_id")), "full_name"));
            p.addProperty("is_receive", 1);
            p.addProperty("updated_at", now());
        }
        return pub(p);
    }

    // ---- order chats ----

    static int orderCount(JsonObject t) {
        return filter(CHATS.values(), o -> num(o, "topic_id") == num(t, "id") && num(o, "order_status") == 1).size();
    }

    private static JsonObject chat(JsonObject o, JsonObject viewer, Req r) {
        JsonObject c = pub(o);
        JsonObject t = Topics.TOPICS.get(num(o, "topic_id"));
        c.add("topic", t == null ? null : Topics.topic(t, viewer, r));
        c.addProperty("user_id", num(viewer, "id"));
        JsonObject buyer = Accounts.byId(str(o, "buyer_user_id"));
        JsonObject seller = Accounts.byId(str(o, "seller_user_id"));
        c.addProperty("currency_initative", cur(buyer));
        c.addProperty("amount_initative", convert(dbl(o, "amount"), str(o, "currency"), cur(buyer)));
        c.addProperty("currency_passive", cur(seller));
        c.addProperty("amount_passive", convert(dbl(o, "amount"), str(o, "currency"), cur(seller)));
        return c;
    }

    private static Object chats(Req r, String side, String other) {
        JsonObject me = r.me();
        int status = r.i("status", 0);
        return page(r, map(filter(newest(CHATS), o -> num(o, side) == num(me, "id") && (status == 0 || num(o, "order_status") == status)
                && (r.s("filter_user_id") == null || str(o, other).equals(r.s("filter_user_id")))), o -> chat(o, me, r)));
    }

    static JsonObject chatOrder(String sn) {
        return CHATS.get(sn);
    }

    private Money() {
    }
}
