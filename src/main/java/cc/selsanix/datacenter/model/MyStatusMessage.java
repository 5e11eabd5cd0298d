/*
 * Chat message content carrying a status string and an action string. It is built either from
 * UTF-8 JSON bytes or from a Parcel. The byte constructor and encode convert to and from JSON,
 * while the Parcel constructor and writeToParcel move both strings in a fixed order.
 */
package cc.selsanix.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sea_monster.common.ParcelUtils;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A status signal between two clients, {"status": ..., "action": ...} ("matching": the sender was
 * matched with the receiver, who waited; action is the sender's side). It is neither stored nor counted as
 * unread (flag 0); it is registered so that incoming ones decode.
 */
@MessageTag(value = "LL:Status", flag = 0)
public class MyStatusMessage extends MessageContent {

    private String status;
    private String action;

    public MyStatusMessage(byte[] data) {
        try {
            // optString returns an empty string rather than null for a missing key. On a bad
            // encoding or bad JSON, the exception is printed and both fields stay null.
            JSONObject json = new JSONObject(new String(data, "UTF-8"));
            status = json.optString("status");
            action = json.optString("action");
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
    }

    public String getStatus() {
        return status;
    }

    public String getAction() {
        return action;
    }

    public MyStatusMessage(Parcel in) {
        // Reads status before action, the same order writeToParcel writes them. Swapping the order
        // on either side swaps the two values.
        status = ParcelUtils.readFromParcel(in);
        action = ParcelUtils.readFromParcel(in);
    }

    @Override
    public byte[] encode() {
        try {
            // Returns the JSON as UTF-8 bytes, or null if building it throws.
            return new JSONObject().put("status", status).toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, status);
        ParcelUtils.writeToParcel(dest, action);
    }

    public static final Parcelable.Creator<MyStatusMessage> CREATOR = new Creator<MyStatusMessage>() {
        @Override
        public MyStatusMessage createFromParcel(Parcel source) {
            return new MyStatusMessage(source);
        }

        @Override
        public MyStatusMessage[] newArray(int size) {
            return new MyStatusMessage[size];
        }
    };
}
