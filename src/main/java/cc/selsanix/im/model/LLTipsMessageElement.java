/*
 * Decodes and builds "LL:Tips" custom messages, which their provider shows as centered text.
 * Decoding runs from the superclass constructor through parseContent, which reads
 * message_content.op and op_content and chooses the tips source by op. For "update_order" the text
 * is looked up per current user in op_content.content, and the sender's own copy can be hidden.
 * For "call_end", op_content maps to CallEndTips, and any other op leaves no tips. buildCustomElem
 * goes the other way, wrapping a tips object into a version 2 payload for sending.
 */
package cc.selsanix.im.model;

import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.datacenter.model.CallEndTips;
import cc.selsanix.datacenter.model.LLTips;

import com.google.gson.Gson;
import com.tencent.TIMCustomElem;
import com.tencent.TIMMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class LLTipsMessageElement extends MessageElement {

    private static final String tipsElemType = MessageElement.CustomElemType.LLTIPS.getDescription();

    private LLTips tips;
    private String op;
    private JSONObject opContent;
    private int selfHidden;


    public LLTipsMessageElement(MessageElementType type, TIMMessage message, JSONObject jsonObject) {
        super(type, message, jsonObject);
    }

    @Override
    public boolean isHidden() {
        // True only for the sender's own copy when self_hidden was 1; only "update_order" sets
        // selfHidden, so other ops leave it at 0.
        return isSelf() && selfHidden == 1;
    }

    @Override
    protected void parseContent() {
        Gson gson = new Gson();
        try {
            JSONObject messageContentObj = messageContent.getJSONObject("message_content");
            op = messageContentObj.getString("op");
            opContent = messageContentObj.getJSONObject("op_content");

            switch (op) {

                case "update_order": // 更新订单
                    // optInt returns 0 when self_hidden is absent, which keeps the tip visible.
                    selfHidden = messageContentObj.optInt("self_hidden");
                    // The anonymous LLTips resolves its text on every call, using whoever is the
                    // current user at that moment. For example, content {"42":"Order updated"}
                    // gives that text to user 42. Any other user gets "", because the
                    // JSONException is caught.
                    tips = new LLTips() {
                        @Override
                        public String getTips() {
                            try {
                                return opContent.getJSONObject("content").getString(SelsaNixApp.instance.getCurrentUser().getUser_id());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return "";
                        }
                    };
                    break;
                case "call_end": // 通话结束
                    // Gson errors are not caught by the JSONException handler below. They reach
                    // fromMessage as a plain RuntimeException, which yields an unknown element
                    // without the decode-error text.
                    tips = gson.fromJson(opContent.toString(), CallEndTips.class);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The wrapped MessageDecodeErrorException lets fromMessage tell a bad payload apart
            // and show its message.
            throw new RuntimeException(new MessageDecodeErrorException());
        }
    }

    /**
     * Builds {"message_type":"LL:Tips","version":2,"message_content":{"op":op,"op_content":<tips as JSON>}}.
     * tipsClass decides which fields Gson writes. Returns null on any failure.
     */
    public static TIMCustomElem buildCustomElem(LLTips tips, Class tipsClass, String op) {

        TIMCustomElem customElem = null;
        try {
            Gson gson = new Gson();
            // The Gson output is parsed back into a JSONObject so it nests as an object under
            // op_content, not as a quoted string.
            String jsonStr = gson.toJson(tips, tipsClass);
            JSONObject jsonObject = new JSONObject(jsonStr);

            JSONObject content = new JSONObject();
            content.put("op", op);
            content.put("op_content", jsonObject);

            JSONObject messageJSON = new JSONObject();
            // tipsElemType is the LLTIPS description, so fromMessage maps the sent message back to
            // LLTipsMessageElement. Version 2 is the only version checkVersion accepts.
            messageJSON.put("message_type", tipsElemType);
            messageJSON.put("version", 2);
            messageJSON.put("message_content", content);
            String messageStr = messageJSON.toString();

            // Encoded as UTF-8, the charset fromMessage decodes custom data with.
            byte[] data = messageStr.getBytes("UTF-8");
            customElem = new TIMCustomElem();
            customElem.setData(data);

            // The tips text becomes the element's plain-text desc alongside the JSON data.
            customElem.setDesc(tips.getTips());

        } catch (Exception e) {
            // Every failure, from serialization through encoding, is logged and turned into a null
            // result, so callers must check for null.
            e.printStackTrace();
            customElem = null;
        }
        return customElem;
    }

    @Override
    public String getDescription() {
        // Never null: with no tips or a null text, the result is "".
        return this.getTips() == null ? "" : this.getTips();
    }

    public String getTips() {
        return tips == null ? null : tips.getTips();
    }

}
