package cc.selsanix.im.model;

import com.tencent.TIMMessage;

/**
 * A group event (join, quit, ...) that the group system adds to a group chat.
 */
public class GroupTipsMessageElement extends MessageElement {
    public GroupTipsMessageElement(MessageElementType type, TIMMessage message) {
        super(type, message);
    }
}
