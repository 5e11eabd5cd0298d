/*
 * Conversations and their messages live only in this device's list and the JSON store kept by
 * TIMManager, so getMessage and getLastMsgs read that list alone and never fetch older history
 * from a server, unlike the Tencent IM SDK, whose getMessage can also pull roaming messages from
 * its cloud.
 */
package com.tencent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import stubs.relay.Relay;

/**
 * Stand-in for the Tencent IM SDK class TIMConversation, which is not served: the messages with
 * one peer (or group), kept by TIMManager; sending posts the message to the backend relay.
 */
public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;
    final List<TIMMessage> messages = new ArrayList<TIMMessage>();

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    public void setReadMessage() {
        TIMManager manager = TIMManager.getInstance();
        synchronized (manager) {
            for (TIMMessage m : messages) {
                m.read = true;
            }
            manager.save();
        }
    }

    public long getUnreadMessageNum() {
        synchronized (TIMManager.getInstance()) {
            long unread = 0;
            for (TIMMessage m : messages) {
                if (!m.isRead()) {
                    unread++;
                }
            }
            return unread;
        }
    }

    /** The latest count messages, newest first. */
    public List<TIMMessage> getLastMsgs(long count) {
        return before(null, (int) count);
    }

    /** Up to count messages older than last (all, if last is null), newest first. */
    public void getMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> cb) {
        TIMManager.done(cb, before(last, count), 0, null);
    }

    private List<TIMMessage> before(TIMMessage last, int count) {
        synchronized (TIMManager.getInstance()) {
            List<TIMMessage> result = new ArrayList<TIMMessage>();
            int end = last == null ? messages.size() : messages.indexOf(last);
            for (int i = end - 1; i >= 0 && result.size() < count; i--) {
                result.add(messages.get(i));
            }
            return result;
        }
    }

    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> cb) {
        final TIMManager manager = TIMManager.getInstance();
        final String from;
        final String payload;
        synchronized (manager) {
            from = manager.getLoginUser();
            if (from == null) {
                msg.status = TIMMessageStatus.SendFail;
                TIMManager.done(cb, msg, -1, "not logged in");
                return;
            }
            // The message id comes from TIMManager's local counter, where the Tencent IM SDK takes
            // message identity from its server.
            msg.set(this, manager.newId(), from, true, System.currentTimeMillis() / 1000);
            msg.read = true;
            msg.status = TIMMessageStatus.Sending;
            messages.add(msg);
            try {
                payload = msg.toJson(true).put("conv", type.name()).put("peer", peer).toString();
            } catch (Exception e) {
                msg.status = TIMMessageStatus.SendFail;
                TIMManager.done(cb, msg, -2, String.valueOf(e.getMessage()));
                return;
            }
            manager.save();
        }
        Relay.background(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    Relay.send("im", from, peer, payload);
                } catch (IOException e) {
                    error = String.valueOf(e.getMessage());
                }
                synchronized (manager) {
                    msg.status = error == null ? TIMMessageStatus.SendSucc : TIMMessageStatus.SendFail;
                    manager.save();
                }
                TIMManager.done(cb, msg, -2, error);
            }
        });
    }

    long lastTime() {
        synchronized (TIMManager.getInstance()) {
            return messages.isEmpty() ? 0 : messages.get(messages.size() - 1).timestamp();
        }
    }
}
