/*
 * Wraps an IM SDK message as the app's chat element model and chooses the subclass for it.
 * fromMessage takes the message's first non-custom element, or the last custom one when all are
 * custom. It maps that element's SDK type to a subclass; for custom data it uses the
 * "message_type" string of the UTF-8 JSON, and the payload must carry version 2. Subclasses get
 * the parsed JSON in the constructor, which calls parseContent, and they report a bad payload by
 * throwing a RuntimeException wrapping MessageDecodeErrorException. fromMessage turns that, and
 * any other runtime failure, into an UnknownMessageElement; accessors delegate to the wrapped
 * message, and equality goes by message id.
 */
package cc.selsanix.im.model;

import android.text.TextUtils;

import cc.selsanix.R;
import cc.selsanix.app.SelsaNixApp;

import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMUserProfile;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageElement {


    /**
     * Each constant holds the message_type string written into and matched against custom JSON
     * payloads. fromMessage compares against getDescription, so changing a string stops messages
     * already sent with the old one from being recognized.
     */
    public enum CustomElemType {

        VCARD("LL:VCard"),
        TOPIC("LL:Topic"),
        ADDFRIENDREQUEST("LL:AddFriendRequest"),
        ADDFRIENDSUCCEEDED("LL:AddFriendSucceeded"),
        LLTIPS("LL:Tips"),
        LLREWARDTIPS("LL:RewardTips"),
        ORDEROPERATION("LL:OrderOperation"),
        ORDERSTATUSTIPS("LL:OrderStatusTips"),
        NEWFANS("LL:NewFans"),
        REWARDMONEYOP("LL:RewardMoneyOperation"),
        TOPICLIKE("LL:TopicLike"),
        LLREWARDOPERATION("LL:RewardOperation"), // 打赏
        COURSEORDEROPERATION("LL:CourseOrderOperation"), // 课程订单
        NEWAUTH("LL:NewAuth"), // new auth tips
        ;

        private String description;

        CustomElemType(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * The kind each element is created with; fromMessage uses UNKNOWN for anything it cannot map.
     */
    public enum MessageElementType {
        TEXT,
        SOUND,
        IMAGE,
        VIDEO,
        FILE,
        FACE,
        LOCATION,
        GROUPTIPS,
        PROFILETIPS,
        SNSTIPS,
        GROUPSYSTEM,
        VCARD,
        TOPIC,
        ADDFRIENDREQUEST,
        ADDFRIENDSUCCEEDED,
        LLTIPS,
        ORDEROPERATION,
        ORDERSTATUSTIPS,
        TOPICLIKE,
        NEWFANS,
        LLREWARDTIPS,
        LLREWARDOPERATION,
        COURSEORDER,
        NEWAUTH,
        UNKNOWN,
        INVALID
    }

    /**
     * Thrown by checkVersion only as the cause of a RuntimeException; fromMessage unwraps it and
     * passes its message, null for versions above 2, to UnknownMessageElement.
     */
    public static class MessageVersionCompatibilityException extends Exception {

        public MessageVersionCompatibilityException() {
        }

        public MessageVersionCompatibilityException(String message) {
            super(message);
        }
    }

    /**
     * The text comes from a string resource, so SelsaNixApp.instance must exist when this is
     * thrown.
     */
    public static class MessageDecodeErrorException extends Exception {

        public MessageDecodeErrorException() {
            super(SelsaNixApp.instance.getString(R.string.message_decode_error));
        }
    }

    TIMMessage message;
    TIMElem elem;
    MessageElementType type;
    /**
     * The whole decoded payload, including message_type and version; subclasses read
     * message_content from it in parseContent.
     */
    JSONObject messageContent;

    private MessageElement parentElement;
    private boolean handle;

    public MessageElement(MessageElementType type, TIMMessage message) {
        this(type, message, null);
    }

    /**
     * parseContent runs inside this constructor, before a subclass's field initializers and
     * constructor body. Fields that parseContent assigns must therefore have no initializers, or
     * the initializers would overwrite the parsed values.
     */
    public MessageElement(MessageElementType type, TIMMessage message, JSONObject jsonObj) {
        this.type = type;
        this.setMessage(message);

        // Without JSON, as for the SDK's built-in types, no parsing happens.
        if (jsonObj != null) {
            this.messageContent = jsonObj;
            parseContent();
        }
    }

    public boolean isParentElement() {
        // True only when this element was set as its own parent; a null parent gives false.
        return this == this.parentElement;
    }

    public MessageElement getParentElement() {
        return parentElement;
    }

    public void setParentElement(MessageElement parentElement) {
        this.parentElement = parentElement;
    }

    public boolean isHidden() {
        return false;
    }

    /**
     * Marks a request message as answered.
     */
    public void setHandle(boolean handle) {
        this.handle = handle;
    }

    /**
     * The custom element of a message type of this app: {"message_type", "version": 2,
     * "message_content": content}, with desc as its plain text.
     */
    static TIMCustomElem buildCustomElem(CustomElemType type, JSONObject content, String desc) {
        TIMCustomElem customElem = new TIMCustomElem();
        try {
            JSONObject message = new JSONObject().put("message_type", type.getDescription()).put("version", 2).put("message_content", content);
            customElem.setData(message.toString().getBytes("UTF-8"));
        } catch (JSONException | UnsupportedEncodingException e) {
            // JSON and encoding failures surface as IllegalArgumentException instead of a null
            // result.
            throw new IllegalArgumentException(e);
        }
        customElem.setDesc(desc);
        return customElem;
    }

    public TIMMessage getMessage2() {
        return message;
    }

    public TIMElem getElem() {
        return elem;
    }

    public void setMessage(TIMMessage message) {
        this.message = message;
        // Re-deriving elem here keeps it matched to the wrapped message. It is null when the
        // message has no elements or reading them throws.
        this.elem = findElem(message);//尝试获取消息实体
    }

    public MessageElementType getType2() {
        return type;
    }

    protected void parseContent() {
    }

    public TIMMessageStatus getStatus() {
        return message.status();
    }

    public TIMConversationType getConversationType() {
        return message.getConversation().getType();
    }

    public String getPeer() {
        return message.getConversation().getPeer();
    }

    public String getSender() {
        return message.getSender();
    }

    public TIMUserProfile getSenderProfile() {
        return message.getSenderProfile();
    }

    public long getTimeStamp() {
        return message.timestamp();
    }

    public boolean remove() {
        return message.remove();
    }

    public boolean isSelf() {
        return message.isSelf();
    }

    public boolean isRead() {
        return message.isRead();
    }

    public String getDescription() {
        return "";
    }

    /**
     * Returns true only for version 2. A missing version reads as 0 and, like 1, throws with the
     * compatibility text, while 3 or higher throws with no message. Both are wrapped in
     * RuntimeException so that fromMessage catches them together with other decode errors.
     */
    public static boolean checkVersion(JSONObject jsonObject) {
        boolean needTranscoder = false;
        int version = jsonObject.optInt("version");
        if (version == 2) {
            needTranscoder = true;
        } else if (version < 2) {
            throw new RuntimeException(new MessageVersionCompatibilityException(SelsaNixApp.instance.getString(R.string.message_version_compatibility_exception)));
        } else if (version > 2) {
            throw new RuntimeException(new MessageVersionCompatibilityException());
        }

        return needTranscoder;
    }

    public static MessageElement fromMessage(TIMMessage timMessage) {
        MessageElement element = null;
        // A message with no elements becomes unknown before any element is read.
        if (timMessage.getElementCount() <= 0) {
            element = new UnknownMessageElement(MessageElementType.UNKNOWN, timMessage);
            return element;
        }

        // Same choice as the elem field: the first non-custom element, else the last custom one.
        TIMElem elem = findElem(timMessage);
        if (elem == null) {
            element = new UnknownMessageElement(MessageElementType.UNKNOWN, timMessage);
            return element;
        }

        String messageType = null;

        switch (elem.getType()) {


            case Text:
                element = new TextMessageElement(MessageElementType.TEXT, timMessage);
                break;
            case Sound:
                element = new SoundMessageElement(MessageElementType.SOUND, timMessage);
                break;
            case Image:
                element = new ImageMessageElement(MessageElementType.IMAGE, timMessage);
                break;
            case GroupTips:
                element = new GroupTipsMessageElement(MessageElementType.GROUPTIPS, timMessage);
                break;
            case Custom:

                TIMCustomElem customElem = (TIMCustomElem) elem;
                byte[] data = customElem.getData();
                JSONObject jsonObject;
                try {
                    // Invalid JSON, or a missing "message_type" key, makes getString or the
                    // constructor throw JSONException, which is handled below as an unknown
                    // element.
                    String dataStr = new String(data, "UTF-8");

                    jsonObject = new JSONObject(dataStr);

                    messageType = jsonObject.getString("message_type");
                } catch (UnsupportedEncodingException e) {
                    element = new UnknownMessageElement(MessageElementType.UNKNOWN, timMessage);
                    break;
                } catch (JSONException e) {
                    e.printStackTrace();
                    element = new UnknownMessageElement(MessageElementType.UNKNOWN, timMessage);
                    break;
                }

                // An empty message_type string is treated the same as a missing one.
                if (TextUtils.isEmpty(messageType)) {
                    element = new UnknownMessageElement(MessageElementType.UNKNOWN, timMessage);
                    break;
                }
                try {
                    // The version is checked before dispatch, so a wrong version gives an unknown
                    // element whatever its type.
                    checkVersion(jsonObject);
                    if (CustomElemType.VCARD.getDescription().equals(messageType)) {
                        element = new VCardMessageElement(MessageElementType.VCARD, timMessage, jsonObject);
                    } else if (CustomElemType.ADDFRIENDREQUEST.getDescription().equals(messageType)) {
                        element = new AddFriendRequestMessageElement(MessageElementType.ADDFRIENDREQUEST, timMessage, jsonObject);
                    } else if (CustomElemType.ADDFRIENDSUCCEEDED.getDescription().equals(messageType)) {
                        element = new AddFriendSucceededMessageElement(MessageElementType.ADDFRIENDSUCCEEDED, timMessage, jsonObject);
                    } else if (CustomElemType.TOPIC.getDescription().equals(messageType)) {
                        element = new TopicMessageElement(MessageElementType.TOPIC, timMessage, jsonObject);
                    } else if (CustomElemType.LLTIPS.getDescription().equals(messageType)) {
                        element = new LLTipsMessageElement(MessageElementType.LLTIPS, timMessage, jsonObject);
                    } else if (CustomElemType.LLREWARDTIPS.getDescription().equals(messageType)) {
                        element = new LLRewardTipsMessageElement(MessageElementType.LLREWARDTIPS, timMessage, jsonObject);
                    } else if (CustomElemType.ORDEROPERATION.getDescription().equals(messageType)) {
                        element = new OrderOperationMessageElement(MessageElementType.ORDEROPERATION, timMessage, jsonObject);
                    } else if (CustomElemType.ORDERSTATUSTIPS.getDescription().equals(messageType)) {
                        element = new OrderStatusTipsMessageElement(MessageElementType.ORDERSTATUSTIPS, timMessage, jsonObject);
                    } else if (CustomElemType.TOPICLIKE.getDescription().equals(messageType)) {
                        element = new TopicLikeMessageElement(MessageElementType.TOPICLIKE, timMessage, jsonObject);
                    } else if (CustomElemType.LLREWARDOPERATION.getDescription().equals(messageType)) {
                        element = new PresentMesageElement(MessageElementType.LLREWARDOPERATION, timMessage, jsonObject);
                    } else if (CustomElemType.COURSEORDEROPERATION.getDescription().equals(messageType)) {
                        element = new CourseOrderMesageElement(MessageElementType.COURSEORDER, timMessage, jsonObject);
                    } else if (CustomElemType.NEWAUTH.getDescription().equals(messageType)) {
                        element = new NewAuthMessageElement(MessageElementType.NEWAUTH, timMessage, jsonObject);
                    } else {
                        element = new UnknownMessageElement(MessageElementType.UNKNOWN, timMessage);
                    }
                } catch (RuntimeException e) {
                    if (e.getCause() instanceof MessageVersionCompatibilityException) {
                        element = new UnknownMessageElement(MessageElementType.UNKNOWN, timMessage, e.getCause().getMessage());
                    } else if (e.getCause() instanceof MessageDecodeErrorException) {
                        element = new UnknownMessageElement(MessageElementType.UNKNOWN, timMessage, e.getCause().getMessage());
                    } else {
                        element = new UnknownMessageElement(MessageElementType.UNKNOWN, timMessage);
                    }
                }
                break;
            default:
                element = new UnknownMessageElement(MessageElementType.UNKNOWN, timMessage);
                break;
        }
        return element;
    }

    /**
     * Any exception while reading elements, such as a failed cast, makes the result null, so
     * callers treat the message as unknown.
     */
    public static TIMElem findElem(TIMMessage message) {
        TIMElem elem = null;
        try {
            int count = (int) message.getElementCount();
            for (int i = 0; i < count; i++) {
                elem = message.getElement(i);
                if (!TIMElemType.Custom.equals(elem.getType())) {
                    return elem;
                }
                // custom elements are skipped; the last one is returned if no other element is found
                TIMCustomElem customElem = (TIMCustomElem) elem;
                if (customElem.getData() != null && customElem.getData().length == 0) {
                }
            }
        } catch (Exception e) {
            elem = null;
        }
        return elem;
    }

    @Override
    public boolean equals(Object o) {
        // Equal when both messages have the same id, with TextUtils.equals counting two null ids
        // as equal. hashCode hashes the same id and uses 0 for null, which keeps the two
        // consistent for sets and list lookups.
        return o instanceof MessageElement && TextUtils.equals(this.message.getMsgId(), ((MessageElement) o).getMessage2().getMsgId());
    }

    @Override
    public int hashCode() {
        String msgId = message.getMsgId();
        return msgId == null ? 0 : msgId.hashCode();
    }
}
