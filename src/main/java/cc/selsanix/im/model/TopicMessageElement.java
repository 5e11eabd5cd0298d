/*
 * Models a shared-topic custom message. create builds the outgoing element by putting the topic
 * fields under "topic" and handing them, with content as the description, to buildCustomElem. On
 * receipt, parseContent maps message_content.topic onto a ShareTopic with Gson. The getters return
 * 0 or null until shareTopic has been parsed.
 */
package cc.selsanix.im.model;

import cc.selsanix.R;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.datacenter.model.ShareTopic;

import com.google.gson.Gson;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicMessageElement extends MessageElement {

    private static final String topicTypeName = CustomElemType.TOPIC.getDescription();
    private ShareTopic shareTopic;

    @Override
    public TIMElem getElem() {
        return getCustomElem();
    }

    public int getShow_type() {
        // Returns 0 when nothing has been parsed, and the provider treats that value as having no
        // image.
        return shareTopic != null ? shareTopic.getShow_type() : 0;
    }

    public String getContent() {
        return shareTopic != null ? shareTopic.getContent() : null;
    }

    public String getImage_url() {
        return shareTopic != null ? shareTopic.getImage_url() : null;
    }

    public String getCover_url() {
        return shareTopic != null ? shareTopic.getCover_url() : null;
    }


    public TopicMessageElement(MessageElementType messageElementType, TIMMessage message, JSONObject content) {
        super(messageElementType, message, content);
    }

    /**
     * A topic shared into a chat; parseContent reads back the same "topic" object.
     */
    public static TIMElem create(int topicId, int showType, String content, String imageUrl, String coverUrl) {
        try {
            JSONObject topic = new JSONObject().put("id", topicId).put("show_type", showType).put("content", content)
                    .put("image_url", imageUrl).put("cover_url", coverUrl);
            return buildCustomElem(CustomElemType.TOPIC, new JSONObject().put("topic", topic), content);
        } catch (JSONException e) {
            // The checked JSONException is wrapped in an unchecked IllegalArgumentException, so
            // callers do not have to handle it.
            throw new IllegalArgumentException(e);
        }
    }

    public TIMCustomElem getCustomElem() {
        return (TIMCustomElem)super.getElem();
    }

    @Override
    protected void parseContent() {
        Gson gson = new Gson();
        try {
            // The JSONObject is turned into a string so that Gson can map its fields onto
            // ShareTopic. A missing "message_content" or "topic" causes a RuntimeException that
            // wraps MessageDecodeErrorException.
            shareTopic = gson.fromJson(messageContent.getJSONObject("message_content").getJSONObject("topic").toString(), ShareTopic.class);
        } catch (JSONException je) {
            je.printStackTrace();
            throw new RuntimeException(new MessageDecodeErrorException());
        }
    }

    @Override
    public String getDescription() {
        // The description is a fixed string, whatever the topic holds.
        return SelsaNixApp.instance.getString(R.string.topic_message_description);
    }

}
