package cc.selsanix.im.model;

import com.tencent.TIMElem;
import com.tencent.TIMMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's card shared into a chat: message_content {"type", "nickname", "avatar", "user_id"}.
 */
public class VCardMessageElement extends MessageElement {
    private String nickname;

    public VCardMessageElement(MessageElementType type, TIMMessage message, JSONObject jsonObject) {
        super(type, message, jsonObject);
    }

    /**
     * type is "friend" or "group", the kind of chat the card is sent to.
     */
    public static TIMElem create(String type, String nickname, String avatarUrl, String userId) {
        try {
            JSONObject content = new JSONObject().put("type", type).put("nickname", nickname)
                    .put("avatar", avatarUrl).put("user_id", userId);
            return buildCustomElem(CustomElemType.VCARD, content, nickname);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    protected void parseContent() {
        try {
            nickname = messageContent.getJSONObject("message_content").getString("nickname");
        } catch (JSONException e) {
            throw new RuntimeException(new MessageDecodeErrorException());
        }
    }

    @Override
    public String getDescription() {
        return nickname;
    }
}
