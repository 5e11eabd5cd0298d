package cc.selsanix.im.model;

import com.tencent.TIMMessage;
import com.tencent.TIMSoundElem;

/**
 * A voice message. listenStatus 0 means a received clip not heard yet; the chat screen sets it
 * from the unlistened_sound_message table, and it starts as heard.
 */
public class SoundMessageElement extends MessageElement {
    private int listenStatus = 1;

    public SoundMessageElement(MessageElementType type, TIMMessage message) {
        super(type, message);
    }

    public int getListenStatus() {
        return listenStatus;
    }

    public void setListenStatus(int listenStatus) {
        this.listenStatus = listenStatus;
    }

    public String getUuid() {
        return ((TIMSoundElem) getElem()).getUuid();
    }
}
