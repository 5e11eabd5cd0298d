/*
 * Stand-in for the app's own backend (which can't be had): the web pages the app opens in its
 * WebView (HttpConstants page URLs), as minimal HTML over the stored data. Payment pages say that
 * payment is not available here. See Backend.java.
 */
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import static stubs.backend.Backend.*;

final class Web {
    static void routes() {
        web("GET", "web/user/{id}", r -> {
            JsonObject u = Users.user(Accounts.need(r.var(0)), r.user());
            StringBuilder b = new StringBuilder(img(str(u, "avatar_original")))
                    .append(p(str(u, "intro"))).append(p("Country: " + str(u, "country")))
                    .append(p("Followers " + num(u, "fans_num") + " · following " + num(u, "follow_num") + " · topics " + num(u, "topic_num")))
                    .append(p("Online status: " + (num(u, "online_status") == 1 ? "online" : num(u, "online_status") == 0 ? "busy" : "offline")))
                    .append(app("chat?user_id=" + num(u, "id"), "Chat"));
            for (JsonObject t : Topics.visible(r.user())) {
                if (num(t, "user_id") == num(u, "id")) {
                    b.append(link("web/topic/" + num(t, "id"), str(t, "content").isEmpty() ? "(media)" : str(t, "content"), r));
                }
            }
            return page(str(u, "full_name"), b.toString());
        });
        web("GET", "web/user_level/{id}", r -> {
            JsonObject u = Accounts.need(r.var(0));
            return page("Levels of " + str(u, "full_name"), p("Teacher level LV" + Practice.teacherLevel(u)) + p("Student level LV"
                    + Practice.studentLevel(u) + " (" + Practice.learnHours(u) + " hours learned)") + p("Average score " + Practice.averageScore(u)));
        });
        web("GET", "web/courses/{id}", r -> {
            JsonObject u = Accounts.need(r.var(0));
            StringBuilder b = new StringBuilder();
            for (JsonObject c : Money.coursesOf(u)) {
                b.append(link("web/course/" + num(c, "id"), str(c, "title") + " - " + dbl(c, "amount") + " " + str(c, "currency"), r));
            }
            return page("Courses of " + str(u, "full_name"), b.length() == 0 ? p("No courses yet.") : b.toString());
        });
        web("GET", "web/course/{id}", r -> {
            JsonObject c = Money.COURSES.get(r.ivar(0));
            if (c == null) {
                throw notFound("course");
            }
            StringBuilder b = new StringBuilder(img(str(c, "cover_url"))).append(p(dbl(c, "amount") + " " + str(c, "currency")));
            for (JsonElement e : c.getAsJsonArray("introduce")) {
                b.append(p(str(e.getAsJsonObject(), "intro_content")));
            }
            return page(str(c, "title"), b.append(app("buy_course?course_id=" + num(c, "id") + "&total=" + dbl(c, "amount")
                    + "&currency=" + str(c, "currency"), "Buy")).toString());
        });
        web("GET", "web/course_manage/{id}", r -> {
            JsonObject me = r.me();
            StringBuilder b = new StringBuilder();
            for (JsonObject c : Money.coursesOf(me)) {
                b.append(link("web/course/" + num(c, "id"), str(c, "title") + " - " + dbl(c, "amount") + " " + str(c, "currency"), r));
            }
            return page("My courses", b + form(r, "web/course_manage/" + num(me, "id"), field("title", "Title") + field("amount", "Price")
                    + "<select name='currency'><option>USD</option><option>CNY</option></select>" + field("intro", "Introduction")
                    + field("cover_url", "Cover image URL") + app("upload_image", "Upload a cover"), "Add course")
                    + "<script>function setImage(url){document.getElementsByName('cover_url')[0].value=url;}</script>");
        });
        web("POST", "web/course_manage/{id}", r -> {
            JsonObject me = r.me();
            if (r.d("amount", 0) <= 0) {
                throw bad("the price must be positive");
            }
            Money.addCourse(me, r.need("title"), r.d("amount", 0), "CNY".equals(r.s("currency")) ? "CNY" : "USD", r.s("intro", ""), r.s("cover_url", ""));
            return back(r, "web/course_manage/" + num(me, "id"));
        });
        web("GET", "web/topic/{id}", r -> {
            JsonObject t = Topics.topic(Topics.need(r.var(0)), r.user(), r);
            String media = str(t, "image_url").isEmpty() ? str(t, "cover_url") : str(t, "image_url");
            return page(str(t.getAsJsonObject("profile"), "full_name"), p(str(t, "content")) + img(media)
                    + p(num(t, "like_num") + " likes · " + str(t, "created_at")));
        });
        web("GET", "web/topic_poly/{id}", r -> {
            JsonObject l = Topics.LABELS.get(r.ivar(0));
            if (l == null) {
                throw notFound("label");
            }
            JsonObject j = Topics.label(l, r.user());
            return page("#" + str(l, "title"), p(num(j, "total_post_num") + " posts · " + num(j, "follow_num") + " followers"));
        });
        web("GET", "web/group/{id}", r -> {
            JsonObject g = Users.GROUPS.get(r.ivar(0));
            if (g == null) {
                throw notFound("group");
            }
            return page(str(g, "group_name"), p(str(g, "group_intro")));
        });

        // wallet pages
        web("GET", "web/wallet", r -> {
            JsonObject me = r.me();
            StringBuilder b = new StringBuilder(p("Balance: " + money(dbl(me, "_balance")) + " " + Money.cur(me)))
                    .append(link("web/recharge", "Top up", r)).append(link("web/withdraw", "Withdraw", r));
            for (JsonObject bill : Money.mine(Money.BILLS, me, "user_id")) {
                b.append(p(str(bill, "created_at") + " " + str(bill, "title") + " " + dbl(bill, "amount")));
            }
            return page("Wallet", b.toString());
        });
        web("GET", "web/recharge", r -> {
            r.me();
            return page("Top up", field("amount", "Amount") + "<p><button onclick=\"location.href='selsanix://recharge?amount='"
                    + "+encodeURIComponent(document.getElementsByName('amount')[0].value)\">Top up</button></p>");
        });
        web("GET", "web/pay/{sn}", r -> {
            JsonObject top = Money.RECHARGES.get(r.var(0));
            if (top == null) {
                throw notFound("order");
            }
            return page("Payment", p("Payment through " + str(top, "pay_type") + " is not available here: order " + str(top, "order_sn")
                    + " (" + dbl(top, "amount") + " " + str(top, "currency") + ") stays unpaid."));
        });
        web("GET", "web/withdraw", r -> {
            JsonObject me = r.me();
            JsonObject to = me.has("_receiver") ? me.getAsJsonObject("_receiver") : me.getAsJsonObject("_receiver_org");
            return page("Withdraw", p("Balance: " + money(dbl(me, "_balance")) + " " + Money.cur(me))
                    + p(to == null ? "No receiving account yet." : "To " + str(to, "name") + " " + str(to, "account"))
                    + app("set_account?auth_account=" + (me.has("_receiver_org") ? 1 : 0) + "&change=" + (to == null ? 0 : 1), "Receiving account")
                    + form(r, "web/withdraw", field("amount", "Amount"), "")
                    + app("withdraw", "Withdraw")
                    + "<script>function startWithdraw(){document.forms[0].submit();}function getInfo(t,a){location.reload();}</script>");
        });
        web("POST", "web/withdraw", r -> {
            Money.withdraw(r.me(), r.d("amount", 0));
            return back(r, "web/withdraw_history");
        });
        web("GET", "web/recharge_history", r -> history("Top-up history", Money.mine(Money.RECHARGES, r.me(), "user_id")));
        web("GET", "web/withdraw_history", r -> history("Withdrawal history", Money.mine(Money.WITHDRAWALS, r.me(), "user_id")));
        web("GET", "web/pay_result", r -> {
            List<JsonObject> tops = Money.mine(Money.RECHARGES, r.me(), "user_id");
            return page("Payment result", tops.isEmpty() ? p("No payment yet.")
                    : p("Order " + str(tops.get(0), "order_sn") + ": " + (num(tops.get(0), "status") == 1 ? "paid" : "unpaid")));
        });

        // feedback (relay channel "feedback", to "support"; answers come back to the user)
        web("GET", "web/feedback", r -> {
            JsonObject me = r.user();
            StringBuilder b = new StringBuilder();
            for (JsonObject i : Relay.ITEMS) {
                if (me != null && "feedback".equals(str(i, "channel")) && (str(i, "from").equals(str(me, "id")) || str(i, "to").equals(str(me, "id")))) {
                    String text = str(i, "payload");
                    try {
                        text = str(com.google.gson.JsonParser.parseString(text).getAsJsonObject(), "content");
                    } catch (RuntimeException notJson) {
                        // shown as it came
                    }
                    b.append(p((str(i, "from").equals(str(me, "id")) ? "You: " : "Support: ") + text));
                }
            }
            return page("Feedback", b + (me == null ? p("Log in to send feedback.") : form(r, "web/feedback", field("content", "Your feedback"), "Send")));
        });
        web("POST", "web/feedback", r -> {
            Relay.send("feedback", str(r.me(), "id"), "feedback",
                    obj("type", "user_reply", "content", r.need("content"), "created_at", now()).toString());
            return back(r, "web/feedback");
        });

        // identity verification: one application per user, then it waits for review
        web("GET", "web/auth/{kind}", r -> {
            JsonObject me = r.me();
            if (me.has("_auth")) {
                JsonObject a = me.getAsJsonObject("_auth");
                return page("Verification", p("Your application (" + str(a, "type") + ", " + str(a, "auth_name") + ") is waiting for review."));
            }
            String type = r.var(0).contains("company") || r.var(0).equals("info") ? "organisation" : "personal";
            return page("Verification", form(r, "web/auth/" + r.var(0), "<input type='hidden' name='type' value='" + type + "'>"
                    + field("auth_name", "Name to verify") + field("intro", "About you"), "Apply"));
        });
        web("POST", "web/auth/{kind}", r -> {
            r.me().add("_auth", obj("type", r.s("type", "personal"), "auth_name", r.need("auth_name"), "intro", r.s("intro", ""), "created_at", now()));
            return back(r, "web/auth/review");
        });

        // links from the "mails"
        web("GET", "web/password/reset", r -> page("New password", form(r, "web/password/reset",
                "<input type='hidden' name='email' value='" + h(r.s("email", "")) + "'><input type='hidden' name='code' value='"
                        + h(r.s("code", "")) + "'>" + field("password", "New password"), "Save")));
        web("POST", "web/password/reset", r -> {
            JsonObject u = Accounts.byEmail(r.need("email"));
            if (u == null || !Accounts.resetCodeOk(r.need("email"), r.need("code"))) {
                throw fail(400, 10003, "the link is wrong or expired");
            }
            Accounts.checkPassword(r.need("password"));
            u.addProperty("_pw", r.need("password"));
            return page("New password", p("Your password is changed; log in with it in the app."));
        });
        web("GET", "web/email/verify", r -> {
            JsonObject u = Accounts.byEmail(r.need("email"));
            if (u == null || !Accounts.mailCodeOk(r.need("email"), r.need("code"))) {
                throw fail(400, 10003, "the link is wrong or expired");
            }
            u.addProperty("_mail_ok", true);
            return page("E-mail", p("Your e-mail address is verified."));
        });
    }

    private static String history(String title, List<JsonObject> l) {
        StringBuilder b = new StringBuilder();
        for (JsonObject o : l) {
            b.append(p(str(o, "created_at") + " " + str(o, "order_sn") + " " + dbl(o, "amount") + " " + str(o, "currency")
                    + " " + (num(o, "status") == 1 ? "done" : "pending")));
        }
        return page(title, b.length() == 0 ? p("Nothing yet.") : b.toString());
    }

    private static Redirect back(Req r, String path) {
        return new Redirect("/" + path + "?access_token=" + enc(r.token()));
    }

    static String h(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static String p(String s) {
        return "<p>" + h(s) + "</p>";
    }

    private static String img(String url) {
        return url.isEmpty() ? "" : "<img style='max-width:100%' src='" + h(url) + "'>";
    }

    private static String link(String path, String text, Req r) {
        String t = r.token();
        return "<p><a href='/" + path + (t == null ? "" : "?access_token=" + enc(t)) + "'>" + h(text) + "</a></p>";
    }

    /** A link the app's WebView handles itself (WebActivityPresenter). */
    private static String app(String command, String text) {
        return "<p><a href='selsanix://" + h(command) + "'>" + h(text) + "</a></p>";
    }

    private static String field(String name, String label) {
        return "<p><input name='" + name + "' placeholder='" + h(label) + "'></p>";
    }

    private static String form(Req r, String action, String fields, String button) {
        String t = r.token();
        return "<form method='post' action='/" + action + "'>" + (t == null ? "" : "<input type='hidden' name='access_token' value='"
                + h(t) + "'>") + fields + (button.isEmpty() ? "" : "<button>" + h(button) + "</button>") + "</form>";
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'><title>"
                + h(title) + "</title></head><body><h2>" + h(title) + "</h2>" + body + "</body></html>";
    }

    private Web() {
    }
}
