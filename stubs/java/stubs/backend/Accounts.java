/*
 * Stand-in for the app's own backend (which can't be had): accounts, tokens, SMS and e-mail codes,
 * registration, login, binding and passwords. See Backend.java for the contract.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubs.backend.Backend.*;

final class Accounts {
    static final Map<Integer, JsonObject> USERS = new LinkedHashMap<>();
    private static final Map<String, Object[]> TOKENS = new HashMap<>(); // token -> {user id, expiry}
    private static final Map<String, Integer> REFRESH = new HashMap<>();
    private static final Map<String, Object[]> CODES = new HashMap<>(); // "sms:86-138.." / "mail:a@b" -> {code, time}
    static final Map<String, String> LAST_SMS = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final long TOKEN_SECONDS = 7 * 24 * 3600;
    private static final long CODE_MILLIS = 30 * 60 * 1000;
    private static final long ONLINE_MILLIS = 5 * 60 * 1000;

    static void routes() {
        api("POST", "login/phone", r -> accountLogin(r));
        api("POST", "oauth/access_token", r -> accountLogin(r));
        raw("POST", "v1/oauth/access_token", r -> accountLogin(r));
        api("POST", "oauth/refresh_token", r -> {
            Integer uid = REFRESH.remove(r.need("refresh_token"));
            if (uid == null) {
                throw fail(401, 401, "refresh token invalid");
            }
            return token(USERS.get(uid));
        });
        api("POST", "login/third_party", r -> {
            JsonObject u = byThird(r.need("type"), r.need("account"));
            if (u == null || str(u, "phone").isEmpty()) {
                throw fail(400, 20601, "no phone bound to this account");
            }
            return token(u);
        });
        api("POST", "login/bind_phone", r -> bindPhone(r));
        api("POST", "register/phone", r -> {
            String account = phoneAccount(r.need("account"));
            checkSms(account, r.need("phone_code"));
            if (byPhone(account) != null) {
                throw fail(409, 10007, "this phone number is already registered");
            }
            String pw = decode(r.need("password"));
            checkPassword(pw);
            JsonObject u = create(r.s("full_name", ""), "", r.s("active_code", ""));
            setPhone(u, account);
            u.addProperty("_pw", pw);
            Practice.setLanguages(u, r);
            return token(u);
        });
        api("POST", "register/email", r -> {
            JsonObject u = registerEmail(r, r.need("account"), decode(r.need("password")));
            return Users.user(u, u);
        });
        raw("POST", "v1/register", r -> {
            JsonObject u = registerEmail(r, r.need("email"), r.need("password"));
            u.addProperty("birthday", r.s("birthday", ""));
            u.addProperty("country", r.s("country", ""));
            u.addProperty("gender", r.i("gender", 0));
            if (r.files.containsKey("avatar")) {
                Users.setAvatar(u, Uploads.store(r, "uploads/image", "avatar"));
            }
            return Users.user(u, u);
        });
        raw("POST", "v1/register/third_party", r -> {
            String type = r.need("type");
            String account = r.need("account");
            if (byThird(type, account) != null) {
                throw fail(409, 10007, "this account is already registered");
            }
            JsonObject u = create(r.s("full_name", ""), avatarFrom(r.s("remote_avatar")), r.s("active_code", ""));
            link(u, type, account);
            return Users.user(u, u);
        });
        api("POST", "email/send_verify", r -> {
            mailCode(r, r.s("account") != null ? r.need("account") : r.need("email"));
            return null;
        });
        api("POST", "password/modify", r -> {
            JsonObject u = r.me();
            if (u.has("_pw") && !pwOk(u, r.need("old_password"))) {
                throw fail(400, 10004, "the old password is wrong");
            }
            String pw = decode(r.need("new_password"));
            checkPassword(pw);
            u.addProperty("_pw", pw);
            return null;
        });
        api("POST", "password/telephone", r -> {
            String account = phoneAccount(r.need("account"));
            checkSms(account, r.need("phone_code"));
            JsonObject u = byPhone(account);
            if (u == null) {
                throw notFound("account");
            }
            if (r.s("password") != null) {
                String pw = decode(r.need("password"));
                checkPassword(pw);
                u.addProperty("_pw", pw);
            }
            return obj("account", account, "valid", true);
        });
        api("POST", "password/email", r -> {
            String email = r.need("account").toLowerCase();
            if (byEmail(email) == null) {
                throw notFound("account");
            }
            String code = issue("reset:" + email, 6);
            mail(email, "reset your password", r.base() + "web/password/reset?email=" + enc(email) + "&code=" + code);
            return null;
        });
        api("GET", "setting/account_status", r -> {
            JsonObject u = r.me();
            JsonObject third = u.has("_third") ? u.getAsJsonObject("_third") : new JsonObject();
            return obj("phone", str(u, "phone"), "areacode", str(u, "areacode"), "email", str(u, "email"),
                    "is_set_password", u.has("_pw") ? 1 : 0, "wechat", third.has("3") ? 1 : 0,
                    "facebook", third.size() - (third.has("3") ? 1 : 0) > 0 ? 1 : 0);
        });
        api("GET", "setting/isset_password", r -> obj("is_set", r.me().has("_pw") ? 1 : 0));
        api("POST", "setting/set_password", r -> {
            JsonObject u = r.me();
            if (u.has("_pw")) {
                throw fail(409, 10007, "a password is already set; change it instead");
            }
            String pw = decode(r.need("password"));
            checkPassword(pw);
            u.addProperty("_pw", pw);
            return Users.user(u, u);
        });
        api("POST", "setting/verify_password", r -> {
            if (!pwOk(r.me(), r.need("password"))) {
                throw fail(400, 10004, "wrong password");
            }
            return obj("valid", true);
        });
        api("POST", "setting/modify_account", r -> modifyAccount(r));
    }

    // ---- lookups ----

    static JsonObject byToken(String t) {
        Object[] e = t == null ? null : TOKENS.get(t);
        if (e == null || (Long) e[1] < millis()) {
            return null;
        }
        return USERS.get((Integer) e[0]);
    }

    static JsonObject byId(String id) {
        try {
            return USERS.get(Integer.parseInt(id.trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static JsonObject need(String id) {
        JsonObject u = id == null ? null : byId(id);
        if (u == null) {
            throw notFound("user " + id);
        }
        return u;
    }

    private static JsonObject first(java.util.function.Predicate<JsonObject> p) {
        List<JsonObject> l = filter(USERS.values(), p);
        return l.isEmpty() ? null : l.get(0);
    }

    static JsonObject byPhone(String account) {
        return first(u -> account.equals(str(u, "_account")));
    }

    static JsonObject byEmail(String email) {
        return first(u -> email.equalsIgnoreCase(str(u, "email")));
    }

    static JsonObject byThird(String type, String account) {
        return first(u -> u.has("_third") && account.equals(str(u.getAsJsonObject("_third"), type)));
    }

    /** "+86-138 0000" / "86-1380000" -> "86-1380000". */
    static String phoneAccount(String a) {
        String s = a.replace("+", "").replace(" ", "");
        if (!s.contains("-") || s.startsWith("-") || s.endsWith("-")) {
            throw bad("the phone account must be <country code>-<number>");
        }
        return s;
    }

    // ---- users, tokens, codes ----

    static JsonObject create(String name, String avatar, String invitation) {
        return create(id(), name, avatar, invitation);
    }

    static JsonObject create(int id, String name, String avatar, String invitation) {
        JsonObject u = obj("id", id, "user_id", id, "full_name", name, "gender", 0, "birthday", "", "country", "",
                "constellation", 0, "intro", "", "email", "", "phone", "", "areacode", "", "currency", "",
                "timezone", "", "company", "", "job", "", "school", "", "specialty", "", "identity", 0,
                "auth_identity", 0, "auth_name", "", "is_assistant", 0, "voice", "", "voice_length", 0,
                "created_at", now(), "sw_user_id", "" + id);
        u.add("user_language", new JsonArray());
        u.add("user_tag", new JsonArray());
        u.addProperty("_balance", 0.0);
        u.addProperty("_avail", 1);
        u.addProperty("_invite", invitation);
        Users.setAvatar(u, avatar);
        USERS.put(id, u);
        return u;
    }

    static void setPhone(JsonObject u, String account) {
        u.addProperty("_account", account);
        u.addProperty("areacode", account.substring(0, account.indexOf('-')));
        u.addProperty("phone", account.substring(account.indexOf('-') + 1));
    }

    private static void link(JsonObject u, String type, String account) {
        if (!u.has("_third")) {
            u.add("_third", new JsonObject());
        }
        u.getAsJsonObject("_third").addProperty(type, account);
    }

    static JsonObject token(JsonObject u) {
        String access = random(32);
        String refresh = random(32);
        TOKENS.put(access, new Object[]{num(u, "id"), millis() + TOKEN_SECONDS * 1000});
        REFRESH.put(refresh, num(u, "id"));
        u.addProperty("_seen", millis());
        return obj("access_token", access, "refresh_token", refresh, "expires_in", TOKEN_SECONDS,
                "token_type", "bearer", "user_id", num(u, "id"), "sw_token", random(16));
    }

    static String random(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(RANDOM.nextInt(36)));
        }
        return sb.toString();
    }

    private static String issue(String key, int digits) {
        String code = String.valueOf((int) Math.pow(10, digits - 1) + RANDOM.nextInt(9 * (int) Math.pow(10, digits - 1)));
        CODES.put(key, new Object[]{code, millis()});
        return code;
    }

    private static boolean codeOk(String key, String code) {
        Object[] c = CODES.get(key);
        return c != null && c[0].equals(code.trim()) && millis() - (Long) c[1] < CODE_MILLIS;
    }

    /** Issues a 4-digit SMS code for "<zone>-<number>"; no message is sent, the code is printed. */
    static String sendSms(String zone, String phone) {
        String account = phoneAccount(zone + "-" + phone);
        String code = issue("sms:" + account, 4);
        LAST_SMS.put(account, code);
        System.out.println("[backend] SMS code for +" + account + ": " + code);
        return code;
    }

    static void checkSms(String account, String code) {
        if (!codeOk("sms:" + account, code)) {
            throw fail(400, 10003, "the verification code is wrong or expired");
        }
    }

    static void mailCode(Req r, String email) {
        String code = issue("mail:" + email.toLowerCase(), 6);
        mail(email, "verify your e-mail (code " + code + ")",
                r.base() + "web/email/verify?email=" + enc(email) + "&code=" + code);
    }

    static boolean mailCodeOk(String email, String code) {
        return code != null && codeOk("mail:" + email.toLowerCase(), code);
    }

    static boolean resetCodeOk(String email, String code) {
        return code != null && codeOk("reset:" + email.toLowerCase(), code);
    }

    /** No mail is sent: the message is printed. */
    static void mail(String to, String subject, String text) {
        System.out.println("[backend] mail to " + to + ": " + subject + " - " + text);
    }

    static boolean pwOk(JsonObject u, String given) {
        String pw = str(u, "_pw");
        return !pw.isEmpty() && given != null && (pw.equals(given) || pw.equals(decode(given)));
    }

    static void checkPassword(String pw) {
        if (pw == null || pw.length() < 6) {
            throw bad("the password needs at least 6 characters");
        }
    }

    static String avatarFrom(String remote) {
        if (remote == null) {
            return "";
        }
        if (remote.trim().startsWith("{")) {
            try {
                for (Map.Entry<String, com.google.gson.JsonElement> e : com.google.gson.JsonParser.parseString(remote).getAsJsonObject().entrySet()) {
                    if (e.getValue().isJsonPrimitive() && e.getValue().getAsString().startsWith("http")) {
                        return e.getValue().getAsString();
                    }
                }
            } catch (RuntimeException ignored) {
                return "";
            }
        }
        return remote.startsWith("http") ? remote : "";
    }

    // ---- online status ----

    static void seen(Req r) {
        JsonObject u = r.user();
        if (u != null) {
            u.addProperty("_seen", millis());
        }
    }

    static void heartbeat(String userId) {
        JsonObject u = byId(userId);
        if (u != null) {
            u.addProperty("_seen", millis());
        }
    }

    /** -1 offline, 0 busy, 1 online. */
    static int online(JsonObject u) {
        long seen = u.has("_seen") ? u.get("_seen").getAsLong() : 0;
        return millis() - seen > ONLINE_MILLIS ? -1 : num(u, "_avail");
    }

    // ---- the flows ----

    /** Password grant (account + password) or SMS-code login (phone_code) by phone ("1") or e-mail ("2"). */
    private static JsonObject accountLogin(Req r) {
        if ("refresh_token".equals(r.s("grant_type"))) {
            Integer uid = REFRESH.remove(r.need("refresh_token"));
            if (uid == null) {
                throw fail(401, 401, "refresh token invalid");
            }
            return token(USERS.get(uid));
        }
        String account = r.s("account", r.s("username", ""));
        if (account.isEmpty()) {
            throw bad("account is required");
        }
        boolean email = "2".equals(r.s("type")) || account.contains("@");
        if (r.s("phone_code") != null && !email) {
            String phone = phoneAccount(account);
            checkSms(phone, r.need("phone_code"));
            JsonObject u = byPhone(phone);
            if (u == null) {
                u = create("", "", "");
                setPhone(u, phone);
            }
            return token(u);
        }
        JsonObject u = email ? byEmail(account) : byPhone(phoneAccount(account));
        if (u == null) {
            throw fail(404, 10002, "no account " + account);
        }
        if (!pwOk(u, r.need("password"))) {
            throw fail(400, 10004, u.has("_pw") ? "wrong password" : "no password is set for this account; log in with a code");
        }
        if (email && str(u, "phone").isEmpty() && r.path.startsWith("api/")) {
            throw fail(400, 20601, "no phone bound to this account");
        }
        return token(u);
    }

    private static JsonObject registerEmail(Req r, String email, String pw) {
        email = email.trim().toLowerCase();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw bad("not an e-mail address");
        }
        if (byEmail(email) != null) {
            throw fail(409, 10007, "this e-mail is already registered");
        }
        checkPassword(pw);
        JsonObject u = create(r.s("full_name", ""), "", r.s("active_code", r.s("code", "")));
        u.addProperty("email", email);
        u.addProperty("_pw", pw);
        Practice.setLanguages(u, r);
        mailCode(r, email);
        return u;
    }

    private static JsonObject bindPhone(Req r) {
        String phone = phoneAccount(r.need("phone_account"));
        checkSms(phone, r.need("phone_code"));
        String type = r.need("type");
        String account = decode(r.need("third_party_account"));
        boolean unbind = "1".equals(r.s("is_unbind"));
        JsonObject target = "2".equals(type) ? byEmail(account) : byThird(type, account);
        if ("2".equals(type) && target == null) {
            throw notFound("account " + account);
        }
        JsonObject owner = byPhone(phone);
        JsonObject u;
        if (owner != null && target != null && owner != target) {
            if (!unbind) {
                throw fail(409, 20602, "this phone number is bound to another account");
            }
            owner.remove("_account");
            owner.addProperty("phone", "");
            owner.addProperty("areacode", "");
            setPhone(target, phone);
            u = target;
        } else if (owner != null) {
            String linked = owner.has("_third") ? str(owner.getAsJsonObject("_third"), type) : "";
            if (!"2".equals(type) && !linked.isEmpty() && !linked.equals(account) && !unbind) {
                throw fail(409, 20602, "this phone number is bound to another account");
            }
            u = owner;
        } else if (target != null) {
            setPhone(target, phone);
            u = target;
        } else {
            u = create(r.s("full_name", ""), avatarFrom(r.s("remote_avatar")), "");
            setPhone(u, phone);
        }
        if (!"2".equals(type)) {
            link(u, type, account);
        }
        if (str(u, "full_name").isEmpty()) {
            u.addProperty("full_name", r.s("full_name", ""));
        }
        return token(u);
    }

    private static JsonObject modifyAccount(Req r) {
        JsonObject u = r.me();
        if (r.s("password") != null && u.has("_pw") && !pwOk(u, r.s("password"))) {
            throw fail(400, 10004, "wrong password");
        }
        if ("1".equals(r.s("type", "1"))) {
            String phone = phoneAccount(r.need("account"));
            checkSms(phone, r.need("phone_code"));
            JsonObject other = byPhone(phone);
            if (other != null && other != u) {
                throw fail(409, 20602, "this phone number is bound to another account");
            }
            setPhone(u, phone);
        } else {
            String email = r.need("account").toLowerCase();
            JsonObject other = byEmail(email);
            if (other != null && other != u) {
                throw fail(409, 10007, "this e-mail belongs to another account");
            }
            u.addProperty("email", email);
            u.addProperty("_mail_ok", false);
            mailCode(r, email);
        }
        return Users.user(u, u);
    }

    private Accounts() {
    }
}
