/*
 * All bookkeeping is local here: message ids come from the nextId counter saved with the store,
 * the read position in the relay is lastSeq, and forcing an older session offline is decided on
 * the device from relay sequence numbers, whereas in the Tencent IM SDK the server assigns message
 * identity and tells the older login it was kicked.
 */
package com.tencent;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.relay.Relay;

/**
 * Stand-in for the Tencent IM SDK class TIMManager, which is not served. A user logs in; his
 * conversations, messages and blacklist are kept in files/tim/&lt;user&gt;.json; a message sent
 * to a peer goes through the backend relay (channel "im"), and a poll thread, running while a
 * user is logged in, brings the messages sent to him into his conversations and hands them to
 * the message listeners on the main thread. Each login announces its session to the user's own
 * relay items; a later session of the same user (another device) puts this one offline, and the
 * user status listeners hear of it.
 */
public class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();

    private Context context;
    private String user;
    private final List<TIMConversation> conversations = new ArrayList<TIMConversation>();
    final Set<String> blackList = new LinkedHashSet<String>();
    private final List<TIMMessageListener> messageListeners = new CopyOnWriteArrayList<TIMMessageListener>();
    private final List<TIMConnListener> connListeners = new CopyOnWriteArrayList<TIMConnListener>();
    private final List<TIMUserStatusListener> statusListeners = new CopyOnWriteArrayList<TIMUserStatusListener>();
    private String session;
    private long sessionSeq;
    private TIMNetworkStatus status = TIMNetworkStatus.TIM_NETWORK_STATUS_DISCONNECTED;
    private long lastSeq;
    private long nextId = 1;
    private Relay.Poller poller;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Logs in as identifier (userSig is not checked here) and starts receiving. */
    public synchronized void login(String identifier, String userSig, final TIMCallBack cb) {
        if (user != null) {
            logout(null);
        }
        user = identifier;
        load();
        poller = new Relay.Poller("im", identifier, lastSeq, new Relay.ItemListener() {
            @Override
            public void onItem(JSONObject item) {
                receive(item);
            }

            @Override
            public void onPolled(boolean reachable) {
                setStatus(reachable);
            }
        });
        poller.start();
        announce(identifier, session = identifier + "-" + System.nanoTime());
        done(cb, 0, null);
    }

    /** Sends this login's session to the user's own relay items; its seq marks the later ones. */
    private void announce(final String identifier, final String mine) {
        sessionSeq = 0;
        Relay.background(new Runnable() {
            @Override
            public void run() {
                try {
                    long seq = Relay.send("im", identifier, identifier, new JSONObject().put("session", mine).toString());
                    synchronized (TIMManager.this) {
                        if (mine.equals(session)) {
                            sessionSeq = seq;
                        }
                    }
                } catch (Exception ignored) {
                    // unreachable backend: no other device can be told apart
                }
            }
        });
    }

    public synchronized void logout(TIMCallBack cb) {
        if (poller != null) {
            poller.halt();
            poller = null;
        }
        user = null;
        conversations.clear();
        blackList.clear();
        setStatus(false);
        done(cb, 0, null);
    }

    public synchronized String getLoginUser() {
        return user;
    }

    public synchronized TIMConversation getConversation(TIMConversationType type, String peer) {
        for (TIMConversation c : conversations) {
            if (c.getType() == type && c.getPeer().equals(peer)) {
                return c;
            }
        }
        TIMConversation c = new TIMConversation(type, peer);
        conversations.add(c);
        return c;
    }

    /** The conversations that hold messages (one only asked for by getConversation is not listed). */
    public synchronized long getConversationCount() {
        return listed().size();
    }

    /** Listed conversations ordered by their latest message, newest first. */
    public synchronized TIMConversation getConversationByIndex(long index) {
        return listed().get((int) index);
    }

    private List<TIMConversation> listed() {
        List<TIMConversation> sorted = new ArrayList<TIMConversation>();
        for (TIMConversation c : conversations) {
            if (!c.messages.isEmpty()) {
                sorted.add(c);
            }
        }
        Collections.sort(sorted, new Comparator<TIMConversation>() {
            @Override
            public int compare(TIMConversation a, TIMConversation b) {
                return Long.compare(b.lastTime(), a.lastTime());
            }
        });
        return sorted;
    }

    public synchronized boolean deleteConversation(TIMConversationType type, String peer) {
        boolean removed = conversations.remove(getConversation(type, peer));
        save();
        return removed;
    }

    public void addMessageListener(TIMMessageListener listener) {
        messageListeners.add(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        messageListeners.remove(listener);
    }

    public void addUserStatusListener(TIMUserStatusListener listener) {
        statusListeners.add(listener);
    }

    public void addConnectionListener(TIMConnListener listener) {
        connListeners.add(listener);
    }

    public TIMNetworkStatus getNetworkStatus() {
        return status;
    }

    private void setStatus(boolean connected) {
        TIMNetworkStatus now = connected ? TIMNetworkStatus.TIM_NETWORK_STATUS_CONNECTED
                : TIMNetworkStatus.TIM_NETWORK_STATUS_DISCONNECTED;
        if (now == status) {
            return;
        }
        status = now;
        Relay.onMain(new Runnable() {
            @Override
            public void run() {
                for (TIMConnListener l : connListeners) {
                    if (status == TIMNetworkStatus.TIM_NETWORK_STATUS_CONNECTED) {
                        l.onConnected();
                    } else {
                        l.onDisconnected(-1, "backend not reachable");
                    }
                }
            }
        });
    }

    /** One relay item: a message from item.from, unless he is on the blacklist; or a session. */
    private void receive(JSONObject item) {
        final List<TIMMessage> received = new ArrayList<TIMMessage>();
        boolean kicked = false;
        synchronized (this) {
            if (user == null) {
                return;
            }
            lastSeq = Math.max(lastSeq, item.optLong("seq"));
            String from = item.optString("from");
            try {
                JSONObject payload = new JSONObject(item.optString("payload"));
                if (payload.has("session")) {
                    // The device puts itself offline only once its own announcement's seq is known
                    // and a later session item with another session name arrives; e.g. with
                    // sessionSeq 12, an item of seq 15 from another device kicks this login, while
                    // an older item of seq 10, or any item while sessionSeq is still 0, does not.
                    kicked = sessionSeq > 0 && item.optLong("seq") > sessionSeq && !payload.optString("session").equals(session);
                } else if (!blackList.contains(from)) {
                    TIMConversationType type = TIMConversationType.valueOf(payload.optString("conv", "C2C"));
                    String peer = type == TIMConversationType.C2C ? from : payload.optString("peer", from);
                    TIMConversation conversation = getConversation(type, peer);
                    TIMMessage message = TIMMessage.fromJson(payload, mediaDir());
                    message.set(conversation, newId(), from, false, payload.optLong("time"));
                    message.status = TIMMessageStatus.SendSucc;
                    conversation.messages.add(message);
                    received.add(message);
                }
            } catch (Exception ignored) {
                // a payload that is no message is skipped
            }
            save();
        }
        if (kicked) {
            logout(null);
            Relay.onMain(new Runnable() {
                @Override
                public void run() {
                    for (TIMUserStatusListener l : statusListeners) {
                        l.onForceOffline();
                    }
                }
            });
        }
        if (!received.isEmpty()) {
            Relay.onMain(new Runnable() {
                @Override
                public void run() {
                    for (TIMMessageListener l : messageListeners) {
                        l.onNewMessages(received);
                    }
                }
            });
        }
    }

    synchronized String newId() {
        return String.valueOf(nextId++);
    }

    File mediaDir() {
        File dir = new File(context.getFilesDir(), "tim/media");
        dir.mkdirs();
        return dir;
    }

    private File storeFile() {
        return new File(context.getFilesDir(), "tim/" + user + ".json");
    }

    synchronized void save() {
        if (user == null || context == null) {
            return;
        }
        try {
            JSONObject store = new JSONObject();
            store.put("seq", lastSeq);
            store.put("next", nextId);
            store.put("black", new JSONArray(blackList));
            JSONArray convs = new JSONArray();
            for (TIMConversation c : conversations) {
                JSONObject conv = new JSONObject();
                conv.put("type", c.getType().name());
                conv.put("peer", c.getPeer());
                JSONArray msgs = new JSONArray();
                for (TIMMessage m : c.messages) {
                    msgs.put(m.toJson(false));
                }
                conv.put("msgs", msgs);
                convs.put(conv);
            }
            store.put("convs", convs);
            File file = storeFile();
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            out.write(store.toString().getBytes("UTF-8"));
            out.close();
        } catch (Exception ignored) {
        }
    }

    private void load() {
        conversations.clear();
        blackList.clear();
        lastSeq = 0;
        nextId = 1;
        File file = storeFile();
        if (!file.exists()) {
            return;
        }
        try {
            JSONObject store = new JSONObject(new String(Relay.readAll(new FileInputStream(file)), "UTF-8"));
            lastSeq = store.optLong("seq");
            nextId = store.optLong("next", 1);
            JSONArray black = store.optJSONArray("black");
            for (int i = 0; black != null && i < black.length(); i++) {
                blackList.add(black.getString(i));
            }
            JSONArray convs = store.getJSONArray("convs");
            for (int i = 0; i < convs.length(); i++) {
                JSONObject conv = convs.getJSONObject(i);
                TIMConversation c = getConversation(TIMConversationType.valueOf(conv.getString("type")), conv.getString("peer"));
                JSONArray msgs = conv.getJSONArray("msgs");
                for (int j = 0; j < msgs.length(); j++) {
                    JSONObject m = msgs.getJSONObject(j);
                    TIMMessage message = TIMMessage.fromJson(m, mediaDir());
                    message.set(c, m.getString("id"), m.getString("sender"), m.getBoolean("self"), m.getLong("time"));
                    message.read = m.optBoolean("read");
                    message.status = TIMMessageStatus.valueOf(m.getString("status"));
                    c.messages.add(message);
                }
            }
        } catch (Exception ignored) {
        }
    }

    static void done(final TIMCallBack cb, final int code, final String desc) {
        if (cb == null) {
            return;
        }
        Relay.onMain(new Runnable() {
            @Override
            public void run() {
                if (desc == null) {
                    cb.onSuccess();
                } else {
                    cb.onError(code, desc);
                }
            }
        });
    }

    static <T> void done(final TIMValueCallBack<T> cb, final T value, final int code, final String desc) {
        if (cb == null) {
            return;
        }
        Relay.onMain(new Runnable() {
            @Override
            public void run() {
                if (desc == null) {
                    cb.onSuccess(value);
                } else {
                    cb.onError(code, desc);
                }
            }
        });
    }
}
