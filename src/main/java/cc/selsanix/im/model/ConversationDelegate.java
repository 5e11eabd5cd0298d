package cc.selsanix.im.model;

/**
 * The chat screen, as the message providers see it: a tap inside a message that the screen acts
 * on, such as action 3 "topic" (buy a chat about a topic).
 */
public interface ConversationDelegate {
    void onAction(int action, String key, Object data);
}
