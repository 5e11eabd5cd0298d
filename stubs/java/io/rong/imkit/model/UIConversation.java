/*
 * Every field is fixed at construction except the title and content. The content starts as null
 * until setConversationContent is called, so a row bound before that shows no content.
 */
package io.rong.imkit.model;

import android.net.Uri;
import android.text.Spannable;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

/** Stand-in for the RongCloud IMKit class UIConversation, which is not served: a conversation as a list row shows it. */
public class UIConversation {
    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final String senderId;
    private final MessageContent messageContent;
    private final int unReadMessageCount;
    private final Uri iconUrl;
    private final boolean top;
    private String title;
    private Spannable content;

    public UIConversation(Conversation.ConversationType type, String targetId, String senderId, MessageContent content,
                          int unReadMessageCount, Uri iconUrl, boolean top, String title) {
        this.conversationType = type;
        this.targetId = targetId;
        this.senderId = senderId;
        this.messageContent = content;
        this.unReadMessageCount = unReadMessageCount;
        this.iconUrl = iconUrl;
        this.top = top;
        this.title = title;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public MessageContent getMessageContent() {
        return messageContent;
    }

    public Spannable getConversationContent() {
        return content;
    }

    public void setConversationContent(Spannable content) {
        this.content = content;
    }

    public String getUIConversationTitle() {
        return title;
    }

    public void setUIConversationTitle(String title) {
        this.title = title;
    }

    public boolean isTop() {
        return top;
    }

    public Uri getIconUrl() {
        return iconUrl;
    }

    public int getUnReadMessageCount() {
        return unReadMessageCount;
    }

    public String getConversationTargetId() {
        return targetId;
    }

    public String getConversationSenderId() {
        return senderId;
    }
}
