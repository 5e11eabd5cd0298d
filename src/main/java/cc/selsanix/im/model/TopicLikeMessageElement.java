/*
 * Models a custom notification saying that someone liked a topic. parseContent reads the sender's
 * account and the topic id from the JSON payload. The user and topic objects are filled in later
 * through setters. Until a user is set, both texts fall back to the custom element's description.
 */
package cc.selsanix.im.model;

import cc.selsanix.R;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.datacenter.model.Topic;
import cc.selsanix.datacenter.model.User;

import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicLikeMessageElement extends MessageElement {

    @Override
    public TIMElem getElem() {
        return getCustomElem();
    }

    private String fromAccount;
    private int topic_id;
    private User user;
    private Topic topic;

    public TIMCustomElem getCustomElem() {
        return (TIMCustomElem)super.getElem();
    }

    public TopicLikeMessageElement(MessageElementType messageElementType, TIMMessage message, JSONObject content) {
        super(messageElementType, message, content);
    }

    @Override
    protected void parseContent() {
        try {
            // Expects message_content to hold a string "from_account" and an int "topic_id". A
            // missing key or a wrong type causes a RuntimeException that wraps
            // MessageDecodeErrorException.
            fromAccount = messageContent.getJSONObject("message_content").getString("from_account");
            topic_id = messageContent.getJSONObject("message_content").getInt("topic_id");
        } catch (JSONException je) {
            je.printStackTrace();
            throw new RuntimeException(new MessageDecodeErrorException());
        }
    }

    public String getContent() {
        // Before setUser is called, the raw description is returned; after that, the topic_like
        // template is filled with the user's full name.
        if (user == null)
            return "" + getCustomElem().getDesc();
        else
            return SelsaNixApp.instance.getString(R.string.topic_like, user.getFull_name());
    }

    @Override
    public String getDescription() {
        // Uses the same fallback as getContent, but with the topic_like_description template.
        if (user == null)
            return "" + getCustomElem().getDesc();
        else
            return SelsaNixApp.instance.getString(R.string.topic_like_description, user.getFull_name());
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public int getTopic_id() {
        return topic_id;
    }

    public Topic getTopic() {
        return topic;
    }

    public void  setUser(User user) {
        this.user = user;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }
}
