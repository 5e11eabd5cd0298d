package com.umeng.fb.model;

/**
 * Stand-in for the Umeng feedback class Reply, which is not served: one message of a feedback
 * conversation; type "user_reply" or "dev_reply", status "not_sent", "sending" or "sent".
 */
public class Reply {
    public String type;
    public String content;
    public String status;
    public long created_at;

    public Reply(String type, String content, String status, long createdAt) {
        this.type = type;
        this.content = content;
        this.status = status;
        this.created_at = createdAt;
    }
}
