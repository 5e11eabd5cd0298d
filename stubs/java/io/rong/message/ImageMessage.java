package io.rong.message;

import android.net.Uri;
import android.os.Parcel;
import android.util.Base64;

import org.json.JSONObject;

import io.rong.imkit.RongContext;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import stubs.relay.Relay;

/**
 * Stand-in for the RongCloud message class ImageMessage, which is not served: an image; it is
 * sent with the bytes of its local file or content (base64), which a receiver keeps.
 */
@MessageTag(value = "ImageMessage", flag = 3)
public class ImageMessage extends MessageContent {
    private String thumbUri;
    private String localUri;
    private byte[] data;

    private ImageMessage() {
    }

    public static ImageMessage obtain(Uri thumbUri, Uri localUri) {
        ImageMessage message = new ImageMessage();
        message.thumbUri = String.valueOf(thumbUri);
        message.localUri = String.valueOf(localUri);
        return message;
    }

    public ImageMessage(byte[] json) {
        try {
            JSONObject o = new JSONObject(new String(json, "UTF-8"));
            thumbUri = o.optString("thumbUri");
            localUri = o.optString("localUri");
            data = Base64.decode(o.optString("data"), Base64.NO_WRAP);
        } catch (Exception ignored) {
        }
    }

    @Override
    public byte[] encode() {
        try {
            if (data == null) {
                // The whole image is read through the content resolver and sent inline as base64,
                // whereas RongCloud's ImageMessage uploads the image and sends a remote URI with a
                // small thumbnail.
                data = Relay.readAll(RongContext.getInstance().getContentResolver().openInputStream(Uri.parse(localUri)));
            }
            return new JSONObject().put("thumbUri", thumbUri).put("localUri", localUri)
                    .put("data", Base64.encodeToString(data, Base64.NO_WRAP)).toString().getBytes("UTF-8");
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
        dest.writeByteArray(encode());
    }

    public static final Creator<ImageMessage> CREATOR = new Creator<ImageMessage>() {
        @Override
        public ImageMessage createFromParcel(Parcel in) {
            return new ImageMessage(in.createByteArray());
        }

        @Override
        public ImageMessage[] newArray(int size) {
            return new ImageMessage[size];
        }
    };
}
