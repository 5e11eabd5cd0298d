package cc.selsanix.im.model;

import com.tencent.TIMMessage;

import org.json.JSONObject;

/**
 * A notice that a friend request was accepted.
 */
public class AddFriendSucceededMessageElement extends MessageElement {
    public AddFriendSucceededMessageElement(MessageElementType type, TIMMessage message, JSONObject jsonObject) {
        super(type, message, jsonObject);
    }
}
