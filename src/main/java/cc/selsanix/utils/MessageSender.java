package cc.selsanix.utils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

/**
 * Sends a message of the older (RongCloud) chat to one user.
 */
public class MessageSender {

    public static void send(String targetId, MessageContent content) {
        send(targetId, content, null);
    }

    /**
     * callBack (may be null) hears whether it was sent.
     */
    public static void send(String targetId, MessageContent content, RongIMClient.SendMessageCallback callBack) {
        RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE, targetId, content,
                null, null, callBack);
    }
}
