package cc.selsanix.im.model;

import com.tencent.TIMMessage;

import org.json.JSONObject;

/**
 * A notice that a chat order changed its state.
 */
public class OrderStatusTipsMessageElement extends MessageElement {
    public OrderStatusTipsMessageElement(MessageElementType type, TIMMessage message, JSONObject jsonObject) {
        super(type, message, jsonObject);
    }
}
