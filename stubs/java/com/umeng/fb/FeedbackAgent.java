package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import stubs.relay.Relay;

/**
 * Stand-in for the Umeng class FeedbackAgent, which is not served: the user's feedback
 * conversation (its id is made once and kept in the preferences "umeng_fb") and contact details,
 * which updateUserInfo sends through the backend relay (channel "feedback").
 */
public class FeedbackAgent {
    private final Context context;
    private final SharedPreferences prefs;

    public FeedbackAgent(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences("umeng_fb", Context.MODE_PRIVATE);
    }

    public UserInfo getUserInfo() {
        String saved = prefs.getString("user_info", null);
        if (saved == null) {
            return null;
        }
        UserInfo info = new UserInfo();
        try {
            JSONObject json = new JSONObject(saved);
            Map<String, String> contact = new HashMap<String, String>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                contact.put(key, json.getString(key));
            }
            info.setContact(contact);
        } catch (Exception ignored) {
        }
        return info;
    }

    public void setUserInfo(UserInfo info) {
        prefs.edit().putString("user_info", new JSONObject(info.getContact()).toString()).apply();
    }

    /** Sends the contact details; blocks, so it runs off the main thread. */
    public boolean updateUserInfo() {
        UserInfo info = getUserInfo();
        try {
            Relay.send("feedback", getDefaultConversation().getId(), "feedback", new JSONObject()
                    .put("type", "user_info").put("contact", new JSONObject(info == null ? new HashMap<String, String>() : info.getContact()))
                    .toString());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public Conversation getDefaultConversation() {
        String id = prefs.getString("default_conversation", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("default_conversation", id).apply();
        }
        return Conversation.get(context, id);
    }
}
