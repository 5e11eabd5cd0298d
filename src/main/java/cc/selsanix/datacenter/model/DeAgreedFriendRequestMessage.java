/*
 * Rong IM message tagged "RC:AgreeReq" that carries a friend id and a text, plus optional sender
 * user info. It can be built from the two fields directly, from the UTF-8 JSON bytes that encode
 * produces, or from a Parcel filled by writeToParcel. The JSON uses the keys friendId, message and
 * an optional user object. The Parcel holds friendId, message and user info in that fixed order,
 * which the Parcel constructor must read back in exactly the same order.
 */
package cc.selsanix.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.sea_monster.common.ParcelUtils;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同意添加好友消息。
 */
@MessageTag("RC:AgreeReq")
public class DeAgreedFriendRequestMessage extends MessageContent {

    public DeAgreedFriendRequestMessage(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);

            // getString throws when a key is missing; the throw skips every later step, so a
            // missing friendId leaves both fields null.
            setFriendId(jsonObj.getString("friendId"));
            setMessage(jsonObj.getString("message"));

            // The user key is optional, matching encode, which writes it only when user info is
            // set.
            if (jsonObj.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }

        } catch (JSONException e) {
            // Parse failures are only logged, not thrown, so the object can come out partly
            // filled.
            Log.e("JSONException", e.getMessage());
        }
    }

    public DeAgreedFriendRequestMessage(String friendId, String message) {
        this.friendId = friendId;
        this.message = message;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("friendId", friendId);
            jsonObj.put("message", message);

            // Leaves the user key out when there is no user info, so the decoder's has("user")
            // check skips it.
            if (getJSONUserInfo() != null) {
                jsonObj.putOpt("user", getJSONUserInfo());
            }
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Null is reached only if UTF-8 encoding fails after the JSON has been built.
        return null;
    }

    @Override
    public int describeContents() {
        // Zero means the Parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // same order as read in the Parcel constructor
        ParcelUtils.writeToParcel(dest, this.friendId);
        ParcelUtils.writeToParcel(dest, this.message);
        ParcelUtils.writeToParcel(dest, this.getUserInfo());
    }

    /**
     * Must read the three values in the order writeToParcel writes them, or fields come back
     * swapped.
     */
    public DeAgreedFriendRequestMessage(Parcel in) {
        setFriendId(ParcelUtils.readFromParcel(in));
        setMessage(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    /**
     * Android uses this to rebuild instances, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<DeAgreedFriendRequestMessage> CREATOR = new Parcelable.Creator<DeAgreedFriendRequestMessage>() {
        @Override
        public DeAgreedFriendRequestMessage createFromParcel(Parcel source) {
            return new DeAgreedFriendRequestMessage(source);
        }

        @Override
        public DeAgreedFriendRequestMessage[] newArray(int size) {
            return new DeAgreedFriendRequestMessage[size];
        }
    };

    public String getFriendId() {
        return friendId;
    }

    public String getMessage() {
        return message;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    private String message;
    private String friendId;

}
