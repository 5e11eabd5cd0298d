/*
 * Message element for a friend request, decoded from the custom message JSON by parseContent. The
 * text it shows switches from the sent text to a localized line naming the requester once setUser
 * supplies the requester's profile.
 */
package cc.selsanix.im.model;

import cc.selsanix.R;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.datacenter.model.User;

import com.tencent.TIMMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A friend request: message_content {"user_id": requester, "message": text}. Once the requester's
 * profile is set, the text names them.
 */
public class AddFriendRequestMessageElement extends MessageElement {
    private String userId;
    private String message;
    private User user;

    public AddFriendRequestMessageElement(MessageElementType type, TIMMessage message, JSONObject jsonObject) {
        super(type, message, jsonObject);
    }

    @Override
    protected void parseContent() {
        try {
            JSONObject content = messageContent.getJSONObject("message_content");
            // user_id is required: a missing key raises JSONException, which is rethrown as a
            // decode error. message is optional and becomes an empty string when absent.
            userId = content.getString("user_id");
            message = content.optString("message");
        } catch (JSONException e) {
            throw new RuntimeException(new MessageDecodeErrorException());
        }
    }

    public String getUserId() {
        return userId;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getMessage() {
        // With a user set, the stored text is ignored and the string resource is filled with the
        // requester's full name. Setting null brings the raw text back.
        return user == null ? message : SelsaNixApp.instance.getString(R.string.add_friend_req_msg, user.getFull_name());
    }

    @Override
    public String getDescription() {
        return getMessage();
    }
}
