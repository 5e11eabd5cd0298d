package com.tencent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tencent IM SDK class TIMMessage, which is not served: a list of elements with
 * its sender, time (seconds), read mark and send status; kept by TIMManager.
 */
public class TIMMessage {
    private final List<TIMElem> elems = new ArrayList<TIMElem>();
    private TIMConversation conversation;
    private String msgId;
    private String sender;
    private boolean self;
    private long time;
    boolean read;
    TIMMessageStatus status = TIMMessageStatus.Sending;

    public int addElement(TIMElem elem) {
        elems.add(elem);
        return 0;
    }

    public long getElementCount() {
        return elems.size();
    }

    public TIMElem getElement(int i) {
        return elems.get(i);
    }

    public TIMMessageStatus status() {
        return status;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public String getSender() {
        return sender;
    }

    public TIMUserProfile getSenderProfile() {
        return new TIMUserProfile(sender);
    }

    public long timestamp() {
        return time;
    }

    public boolean remove() {
        TIMManager manager = TIMManager.getInstance();
        synchronized (manager) {
            boolean removed = conversation != null && conversation.messages.remove(this);
            if (removed) {
                status = TIMMessageStatus.HasDeleted;
                manager.save();
            }
            return removed;
        }
    }

    public boolean isSelf() {
        return self;
    }

    public boolean isRead() {
        return self || read;
    }

    public String getMsgId() {
        return msgId;
    }

    void set(TIMConversation conversation, String msgId, String sender, boolean self, long time) {
        this.conversation = conversation;
        this.msgId = msgId;
        this.sender = sender;
        this.self = self;
        this.time = time;
    }

    /** forRelay: media elements carry their file contents instead of a local path. */
    JSONObject toJson(boolean forRelay) throws Exception {
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        for (TIMElem e : elems) {
            JSONObject elem = new JSONObject().put("type", e.getType().name());
            e.write(elem, forRelay);
            array.put(elem);
        }
        json.put("elems", array).put("time", time);
        if (!forRelay) {
            json.put("id", msgId).put("sender", sender).put("self", self).put("read", read).put("status", status.name());
        }
        return json;
    }

    static TIMMessage fromJson(JSONObject json, File mediaDir) throws Exception {
        TIMMessage message = new TIMMessage();
        JSONArray array = json.getJSONArray("elems");
        for (int i = 0; i < array.length(); i++) {
            message.addElement(TIMElem.read(array.getJSONObject(i), mediaDir));
        }
        return message;
    }
}
