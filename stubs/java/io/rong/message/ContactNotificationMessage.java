package io.rong.message;

import android.os.Parcel;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/** Stand-in for the RongCloud message class ContactNotificationMessage, which is not served: a friend request from a user. */
@MessageTag(value = "ContactNotification", flag = 1)
public class ContactNotificationMessage extends MessageContent {
    /**
     * Only sourceUserId is kept and encoded; RongCloud's ContactNotificationMessage also carries
     * operation, targetUserId, message and extra.
     */
    private String sourceUserId;

    public ContactNotificationMessage(byte[] data) {
        try {
            sourceUserId = new JSONObject(new String(data, "UTF-8")).optString("sourceUserId");
        } catch (Exception ignored) {
        }
    }

    private ContactNotificationMessage(Parcel in) {
        sourceUserId = in.readString();
    }

    public String getSourceUserId() {
        return sourceUserId;
    }

    @Override
    public byte[] encode() {
        try {
            return new JSONObject().put("sourceUserId", sourceUserId).toString().getBytes("UTF-8");
        } catch (Exception e) {
            return new byte[0];
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sourceUserId);
    }

    public static final Creator<ContactNotificationMessage> CREATOR = new Creator<ContactNotificationMessage>() {
        @Override
        public ContactNotificationMessage createFromParcel(Parcel in) {
            return new ContactNotificationMessage(in);
        }

        @Override
        public ContactNotificationMessage[] newArray(int size) {
            return new ContactNotificationMessage[size];
        }
    };
}
