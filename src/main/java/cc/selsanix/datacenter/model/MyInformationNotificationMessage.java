/*
 * Carries a notification text and an optional extra string inside a chat message. encode writes
 * only the non-empty values as UTF-8 JSON, and the byte constructor reads back whichever keys are
 * present. Parcel transport writes message then extra and reads them back in that order.
 */
package cc.selsanix.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sea_monster.common.ParcelUtils;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.message.utils.RLog;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "LL:InfoNtf", flag = 1)
public class MyInformationNotificationMessage extends MessageContent {

    private String message;
    protected String extra;

    protected MyInformationNotificationMessage() {
    }

    /**
     * Keys absent from the JSON leave their fields null, and malformed JSON is logged and leaves
     * both fields null. Because encode drops empty values, a message of "" is sent as {} and
     * arrives as null.
     */
    public MyInformationNotificationMessage(byte[] data) {

        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
        }

        try {

            JSONObject jsonObj = new JSONObject(jsonStr);

            if (jsonObj.has("message"))
                setMessage(jsonObj.optString("message"));
            if (jsonObj.has("extra"))
                setExtra(jsonObj.optString("extra"));

        } catch (JSONException e) {
            RLog.e(this, "JSONException", e.getMessage());
        }
    }

    /**
     * Order must match writeToParcel: message first, extra second.
     */
    public MyInformationNotificationMessage(Parcel in) {
        setMessage(ParcelUtils.readFromParcel(in));
        setExtra(ParcelUtils.readFromParcel(in));
    }

    /**
     * Gives the same result as the String constructor, with extra left null.
     */
    public static MyInformationNotificationMessage obtain(String message) {
        MyInformationNotificationMessage model = new MyInformationNotificationMessage();
        model.setMessage(message);
        return model;
    }

    public MyInformationNotificationMessage(String message) {
        setMessage(message);
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();

        try {
            // TextUtils.isEmpty treats null and "" alike, so neither value produces a key.
            if (!TextUtils.isEmpty(getMessage()))
                jsonObj.put("message", getMessage());
            if (!TextUtils.isEmpty(getExtra()))
                jsonObj.put("extra", getExtra());
        } catch (JSONException e) {
            RLog.e(this, "JSONException", e.getMessage());
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Reached only if the UTF-8 charset is unsupported; callers then get null instead of
        // bytes.
        return null;
    }

    public String getExtra() {
        return extra;
    }

    public String getMessage() {
        return message;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getMessage());
        ParcelUtils.writeToParcel(dest, getExtra());
    }

    public static final Parcelable.Creator<MyInformationNotificationMessage> CREATOR = new Creator<MyInformationNotificationMessage>() {
        @Override
        public MyInformationNotificationMessage createFromParcel(Parcel source) {
            return new MyInformationNotificationMessage(source);
        }

        @Override
        public MyInformationNotificationMessage[] newArray(int size) {
            return new MyInformationNotificationMessage[size];
        }
    };
}
