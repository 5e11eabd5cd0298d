package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.SyncListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.relay.Relay;

/**
 * Stand-in for the Umeng feedback class Conversation, which is not served: a feedback thread kept
 * in the preferences "umeng_fb". Sync sends the user's unsent replies through the backend relay
 * (channel "feedback", from the conversation id to "feedback") and brings in the developers'
 * replies (relay items to the conversation id; payload {"content"}).
 */
public class Conversation {
    private static final Map<String, Conversation> CONVERSATIONS = new HashMap<String, Conversation>();
    private final String id;
    private final SharedPreferences prefs;
    private final List<Reply> replies = new ArrayList<Reply>();

    private Conversation(Context context, String id) {
        this.id = id;
        this.prefs = context.getApplicationContext().getSharedPreferences("umeng_fb", Context.MODE_PRIVATE);
        try {
            JSONArray saved = new JSONArray(prefs.getString("conv_" + id, "[]"));
            for (int i = 0; i < saved.length(); i++) {
                JSONObject r = saved.getJSONObject(i);
                String status = r.optString("status");
                replies.add(new Reply(r.optString("type"), r.optString("content"),
                        "sending".equals(status) ? "not_sent" : status, r.optLong("created_at")));
            }
        } catch (Exception ignored) {
        }
    }

    public static synchronized Conversation get(Context context, String id) {
        if (!CONVERSATIONS.containsKey(id)) {
            CONVERSATIONS.put(id, new Conversation(context, id));
        }
        return CONVERSATIONS.get(id);
    }

    public String getId() {
        return id;
    }

    public List<Reply> getReplyList() {
        return replies;
    }

    public synchronized void addUserReply(String content) {
        replies.add(new Reply("user_reply", content, "not_sent", System.currentTimeMillis()));
        save();
    }

    public synchronized void sync(final SyncListener listener) {
        final List<Reply> pending = new ArrayList<Reply>();
        for (Reply r : replies) {
            if ("not_sent".equals(r.status)) {
                r.status = "sending";
                pending.add(r);
            }
        }
        final long after = prefs.getLong("seq_" + id, 0);
        Relay.background(new Runnable() {
            @Override
            public void run() {
                final List<Reply> sent = new ArrayList<Reply>();
                for (Reply r : pending) {
                    try {
                        Relay.send("feedback", id, "feedback", new JSONObject().put("type", r.type)
                                .put("content", r.content).put("created_at", r.created_at).toString());
                        sent.add(r);
                    } catch (Exception ignored) {
                    }
                }
                final List<Reply> received = new ArrayList<Reply>();
                long seq = after;
                try {
                    JSONArray items = Relay.poll("feedback", id, after);
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject payload = new JSONObject(items.getJSONObject(i).optString("payload"));
                        seq = Math.max(seq, items.getJSONObject(i).optLong("seq"));
                        received.add(new Reply("dev_reply", payload.optString("content"), "sent",
                                payload.optLong("created_at", System.currentTimeMillis())));
                    }
                } catch (Exception ignored) {
                }
                final long last = seq;
                Relay.onMain(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (Conversation.this) {
                            for (Reply r : pending) {
                                r.status = sent.contains(r) ? "sent" : "not_sent";
                            }
                            replies.addAll(received);
                            prefs.edit().putLong("seq_" + id, last).apply();
                            save();
                        }
                        if (listener != null) {
                            listener.onSendUserReply(sent);
                            listener.onReceiveDevReply(received);
                        }
                    }
                });
            }
        });
    }

    private void save() {
        JSONArray array = new JSONArray();
        try {
            for (Reply r : replies) {
                array.put(new JSONObject().put("type", r.type).put("content", r.content).put("status", r.status)
                        .put("created_at", r.created_at));
            }
        } catch (Exception ignored) {
        }
        prefs.edit().putString("conv_" + id, array.toString()).apply();
    }
}
