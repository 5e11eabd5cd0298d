package cc.selsanix.im.model;

import com.tencent.TIMMessage;

/**
 * A message this version cannot show; the text, when given, says why.
 */
public class UnknownMessageElement extends MessageElement {
    private String text;

    public UnknownMessageElement(MessageElementType type, TIMMessage message) {
        super(type, message);
    }

    public UnknownMessageElement(MessageElementType type, TIMMessage message, String text) {
        super(type, message);
        this.text = text;
    }

    @Override
    public String getDescription() {
        return text == null ? "" : text;
    }
}
