package cc.selsanix.im.model;

import com.tencent.TIMElem;
import com.tencent.TIMMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A present (money reward) sent in a chat: message_content {"op", "op_content": {"reward_id",
 * "content"}}; content is the sender's wish.
 */
public class PresentMesageElement extends MessageElement {
    private String rewardId;
    private String content;

    public PresentMesageElement(MessageElementType type, TIMMessage message, JSONObject jsonObject) {
        super(type, message, jsonObject);
    }

    /** The message of present rewardId that the sender sends the receiver with his wish. */
    public static TIMElem create(String rewardId, String content) {
        try {
            JSONObject opContent = new JSONObject().put("reward_id", rewardId).put("content", content);
            return buildCustomElem(CustomElemType.LLREWARDOPERATION, new JSONObject().put("op", "give").put("op_content", opContent), content);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    protected void parseContent() {
        try {
            JSONObject opContent = messageContent.getJSONObject("message_content").getJSONObject("op_content");
            rewardId = opContent.getString("reward_id");
            content = opContent.optString("content");
        } catch (JSONException e) {
            throw new RuntimeException(new MessageDecodeErrorException());
        }
    }

    public String getRewardId() {
        return rewardId;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String getDescription() {
        return content;
    }
}
