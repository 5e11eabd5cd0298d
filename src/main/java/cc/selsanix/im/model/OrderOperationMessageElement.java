package cc.selsanix.im.model;

import com.tencent.TIMMessage;

import org.json.JSONObject;

/**
 * A notice of an operation on a chat order.
 */
public class OrderOperationMessageElement extends MessageElement {
    public OrderOperationMessageElement(MessageElementType type, TIMMessage message, JSONObject jsonObject) {
        super(type, message, jsonObject);
    }
}
