package io.rong.imkit.model;

import io.rong.imlib.model.Message;

/** Stand-in for the RongCloud IMKit class UIMessage, which is not served: a message as a chat row shows it. */
public class UIMessage extends Message {
    public UIMessage(Message m) {
        super(m.getConversationType(), m.getTargetId(), m.getSenderUserId(), m.getMessageId(), m.getMessageDirection(), m.getContent());
    }
}
