/*
 * Stand-in for the app's own backend (which can't be had): the relay that the library replacements
 * use (IM, call and feedback messages, SMS codes, online config; see DECISIONS.md), and the app
 * services around it: online config, hot fix patches, server/IP and heartbeat addresses.
 * See Backend.java.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubs.backend.Backend.*;

final class Relay {
    static final List<JsonObject> ITEMS = new ArrayList<>();
    static final Map<String, String> CONFIG = new LinkedHashMap<>();
    static final List<JsonObject> PATCHES = new ArrayList<>();
    private static int seq;

    static void routes() {
        env("POST", "relay/send", r -> obj("seq", num(send(r.need("channel"), r.need("from"), r.need("to"), r.s("payload", "{}")), "seq")));
        env("GET", "relay/poll", r -> {
            JsonArray items = new JsonArray();
            int after = r.i("after", 0);
            for (JsonObject i : ITEMS) {
                boolean toMe = str(i, "to").equals(r.need("user"))
                        || (Users.MEMBERS.containsKey(str(i, "to") + ":" + r.need("user")) && !str(i, "from").equals(r.need("user")));
                if (num(i, "seq") > after && toMe && (r.s("channel", "").isEmpty() || str(i, "channel").equals(r.s("channel")))) {
                    items.add(i);
                }
            }
            return obj("items", items);
        });
        env("POST", "relay/sms/send", r -> {
            Accounts.sendSms(r.need("zone"), r.need("phone"));
            return obj("sent", true);
        });
        env("GET", "relay/sms/last", r -> {
            String code = Accounts.LAST_SMS.get(Accounts.phoneAccount(r.need("zone") + "-" + r.need("phone")));
            if (code == null) {
                throw notFound("SMS code");
            }
            return obj("code", code);
        });
        env("GET", "relay/config", r -> CONFIG);
        env("POST", "relay/config", r -> {
            CONFIG.put(r.need("key"), r.s("value", ""));
            return CONFIG;
        });
        api("GET", "app/config_params", r -> CONFIG);

        // hot fix: the newest patch for the package and app version above the patch the app has
        api("GET", "app/android_hotfix", r -> {
            JsonObject best = null;
            for (JsonObject p : PATCHES) {
                if (str(p, "package_name").equals(r.s("package_name", "")) && str(p, "app_version_code").equals(r.s("app_version_code", ""))
                        && num(p, "patch_version") > r.i("patch_version", 0) && (best == null || num(p, "patch_version") > num(best, "patch_version"))) {
                    best = p;
                }
            }
            return best;
        });
        api("POST", "app/android_hotfix", r -> {
            JsonObject p = obj("id", id(), "package_name", r.need("package_name"), "app_version_code", r.need("app_version_code"),
                    "patch_version", r.i("patch_version", 1), "patch_url", r.need("patch_url"), "created_at", now());
            PATCHES.add(p);
            return p;
        });

        // this server's addresses: the UDP heartbeat listens on the HTTP port
        api("GET", "server/ip_list", r -> {
            JsonArray l = new JsonArray();
            l.add(obj("host", host(r), "port", port(r)));
            return obj("ip_list", l);
        });
        api("GET", "server/udp", r -> {
            r.me();
            return obj("udp", obj("host", host(r), "port", port(r)));
        });
    }

    static JsonObject send(String channel, String from, String to, String payload) {
        JsonObject i = obj("seq", ++seq, "channel", channel, "from", from, "to", to, "payload", payload, "time", millis());
        ITEMS.add(i);
        return i;
    }

    /**
     * An IM notice of the server to a user, as the IM stand-in carries a message: one custom element
     * {"message_type": type, "version": 2, "message_content": content} with desc as its plain text,
     * in the user's conversation with from (a user, or a notice account such as 9998 likes,
     * 9997 fans, 10000 system).
     */
    static void notice(String from, String to, String type, JsonObject content, String desc) {
        im(from, to, "C2C", to, desc, obj("message_type", type, "version", 2, "message_content", content).toString());
    }

    /**
     * The older IM's friend request (a RongCloud ContactNotification), in a system conversation with the asking user;
     * it carries the message_type and version that the app reads of every custom element (it shows none of this type).
     */
    static void contactNotice(String from, String to) {
        im(from, to, "System", from, "ContactNotification",
                obj("message_type", "ContactNotification", "version", 2, "sourceUserId", from).toString());
    }

    private static void im(String from, String to, String conv, String peer, String desc, String data) {
        JsonObject elem = obj("type", "Custom", "desc", desc,
                "data", java.util.Base64.getEncoder().encodeToString(data.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        JsonArray elems = new JsonArray();
        elems.add(elem);
        JsonObject payload = obj("time", millis() / 1000, "conv", conv, "peer", peer);
        payload.add("elems", elems);
        send("im", from, to, payload.toString());
    }

    private static String host(Req r) {
        return r.host.contains(":") ? r.host.substring(0, r.host.lastIndexOf(':')) : r.host;
    }

    private static int port(Req r) {
        return r.host.contains(":") ? Integer.parseInt(r.host.substring(r.host.lastIndexOf(':') + 1)) : 80;
    }

    private Relay() {
    }
}
