/*
 * Decodes a custom message whose message_content carries a text string, with parsing run from the
 * superclass constructor.
 */
package cc.selsanix.im.model;

import com.tencent.TIMMessage;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class NewAuthMessageElement extends MessageElement {
    private String text;

    NewAuthMessageElement(MessageElementType type, TIMMessage message, JSONObject jsonObject) {
        super(type, message, jsonObject);
    }

    @Override
    protected void parseContent() {
        try {
            JSONObject messageContentObj = this.messageContent.getJSONObject("message_content");
            // optString falls back to "", so a missing text gives an empty message; only a missing
            // message_content counts as a decode error.
            this.text = messageContentObj.optString("text", "");
        } catch (JSONException e) {
            e.printStackTrace();
            Timber.e(e, "MessageDecodeErrorException");
            throw new RuntimeException(new MessageDecodeErrorException());
        }
    }

    String getText() {
        return text;
    }
}
