package io.rong.imlib.model;

/**
 * Stand-in for the RongCloud IMLib class Conversation, which is not served: a conversation with
 * one target; its type's name is the lower-case constant (a URI key, read back by valueOf).
 */
public class Conversation {
    private final ConversationType conversationType;
    private final String targetId;

    public Conversation(ConversationType conversationType, String targetId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public enum ConversationType {
        PRIVATE, DISCUSSION, GROUP, CHATROOM, CUSTOMER_SERVICE, SYSTEM, PUBLIC_SERVICE, APP_PUBLIC_SERVICE;

        public String getName() {
            return name().toLowerCase(java.util.Locale.US);
        }
    }
}
