package io.rong.imlib.model;

/** Stand-in for the RongCloud IMLib class Message, which is not served: a received or sent message. */
public class Message {
    /**
     * Only these six fields exist, set by the constructor with no setters; RongCloud's Message
     * also has send and receive times, status and extra, with setters.
     */
    private Conversation.ConversationType conversationType;
    private String targetId;
    private String senderUserId;
    private int messageId;
    private MessageDirection messageDirection;
    private MessageContent content;

    public Message() {
    }

    public Message(Conversation.ConversationType type, String targetId, String senderUserId, int messageId,
                   MessageDirection direction, MessageContent content) {
        this.conversationType = type;
        this.targetId = targetId;
        this.senderUserId = senderUserId;
        this.messageId = messageId;
        this.messageDirection = direction;
        this.content = content;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public int getMessageId() {
        return messageId;
    }

    public MessageDirection getMessageDirection() {
        return messageDirection;
    }

    public MessageContent getContent() {
        return content;
    }

    public enum MessageDirection {
        SEND, RECEIVE
    }
}
