/*
 * Decodes a reward tips custom message whose payload holds message_content.op and
 * message_content.op_content. Parsing runs from the superclass constructor. op_content is kept so
 * the provider can read the per-user text through getContent. For op "reward_open", Gson also maps
 * op_content to RewardTips, whose text becomes the description.
 */
package cc.selsanix.im.model;

import cc.selsanix.datacenter.model.LLTips;
import cc.selsanix.datacenter.model.RewardTips;

import com.google.gson.Gson;
import com.tencent.TIMMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class LLRewardTipsMessageElement extends MessageElement {

    private static final String tipsElemType = MessageElement.CustomElemType.LLTIPS.getDescription();

    private LLTips tips;
    private String op;
    private JSONObject opContent;
    private int selfHidden;


    public LLRewardTipsMessageElement(MessageElementType type, TIMMessage message, JSONObject jsonObject) {
        super(type, message, jsonObject);
    }

    @Override
    public boolean isHidden() {
        return isSelf() && selfHidden == 1;
    }

    @Override
    protected void parseContent() {
        Gson gson = new Gson();
        try {
            // A missing message_content, op or op_content throws JSONException. This becomes a
            // RuntimeException wrapping MessageDecodeErrorException, which fromMessage turns into
            // an unknown element carrying the decode-error text.
            JSONObject messageContentObj = messageContent.getJSONObject("message_content");
            op = messageContentObj.getString("op");
            opContent = messageContentObj.getJSONObject("op_content");

            switch (op) {

                case "reward_open":
                    // A Gson failure is only logged and leaves tips null, so the element still
                    // builds and its description is "".
                    try {
                        tips = gson.fromJson(opContent.toString(), RewardTips.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException(new MessageDecodeErrorException());
        }
    }

    @Override
    public String getDescription() {
        // Never null: with no tips object, or with a null tips text, the result is "".
        return this.getTips() == null ? "" : this.getTips();
    }

    public String getTips() {
        return tips == null ? null : tips.getTips();
    }

    /**
     * Throws JSONException when op_content has no "content" value. The provider parses the result
     * as a JSON object keyed by user id, and it catches that exception and hides the row.
     */
    public String getContent() throws JSONException {
        return opContent.getString("content");
    }

}
