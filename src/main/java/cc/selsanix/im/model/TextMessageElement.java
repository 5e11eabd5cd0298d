/*
 * Wraps a message whose element is a TIMTextElem and uses its text as the description.
 */
package cc.selsanix.im.model;

import com.tencent.TIMElem;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

public class TextMessageElement extends MessageElement {

    @Override
    public TIMElem getElem() {
        return getTextElem();
    }

    public TextMessageElement(MessageElementType messageElementType, TIMMessage message) {
        super(messageElementType, message);
    }

    public TIMTextElem getTextElem() {
        // The cast requires the base element to be a text element, or a ClassCastException is
        // thrown.
        return (TIMTextElem)super.getElem();
    }

    public String getText() {
        return getTextElem().getText();
    }

    @Override
    public String getDescription() {
        return getText();
    }

}
