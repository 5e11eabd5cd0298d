/*
 * Carries an order offer inside a chat message: a type, title, language and language id, unit and
 * total price, minutes, order number, free-form extra text and the originating user id, all held
 * as strings. Outgoing messages are built with the field constructor or setters, and encode turns
 * them into UTF-8 JSON that writes ids and minutes as integers and prices as doubles. Incoming
 * bytes go through decode, which reads every present key back as a string. Parcel transport uses a
 * fixed field order that writeToParcel and the Parcel constructor must keep in step, ending with
 * the user info held by the base class.
 */
package cc.selsanix.datacenter.model;

import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import cc.selsanix.utils.StringUtil;

import com.sea_monster.common.ParcelUtils;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import org.json.JSONObject;

@MessageTag(value = "LL:LTmsg", flag = 3)
public class LeanTeachMessage extends MessageContent {
    private String type;
    private String title;
    private String language;
    private String language_id;
    private String unit_price;
    private String total_price;
    private String minutes;
    private String order_num;
    private String extra;
    private String originator_user_id;
    /**
     * Raw payload kept only by the byte-array constructors; decode reads from it, and encode
     * builds fresh JSON from the fields instead of returning it.
     */
    private byte[] data;
    private Message message;


    /**
     * Builds an outgoing offer; extra is not a parameter and stays null until setExtra is called,
     * so encode leaves the "extra" key out.
     */
    public LeanTeachMessage(String type, String title, String language, String language_id,
                            String unit_price, String total_price, String minutes, String order_num, String originator_user_id) {
        this.type = type;
        this.title = title;
        this.language = language;
        this.language_id = language_id;
        this.unit_price = unit_price;
        this.total_price = total_price;
        this.minutes = minutes;
        this.order_num = order_num;
        this.originator_user_id = originator_user_id;

    }

    /**
     * Fills the fields from a received JSON payload; keys missing from the payload leave their
     * fields null.
     */
    public LeanTeachMessage(byte[] data) {
        this.data = data;
        decode();
    }


    public LeanTeachMessage(byte[] data, Message message) {
        this.data = data;
        this.message = message;
        decode();
    }

    /**
     * Leaves every field null, so callers must fill the message through the setters.
     */
    public LeanTeachMessage() {

    }

    /**
     * Reads values in exactly the order writeToParcel writes them, extra first and user info last;
     * reordering either side shifts every value into the wrong field.
     */
    public LeanTeachMessage(Parcel in) {
        setExtra(ParcelUtils.readFromParcel(in));
        setType(ParcelUtils.readFromParcel(in));
        setTitle(ParcelUtils.readFromParcel(in));
        setLanguage(ParcelUtils.readFromParcel(in));
        setLanguage_id(ParcelUtils.readFromParcel(in));
        setUnit_price(ParcelUtils.readFromParcel(in));
        setTotal_price(ParcelUtils.readFromParcel(in));
        setMinutes(ParcelUtils.readFromParcel(in));
        setOrder_num(ParcelUtils.readFromParcel(in));
        setOriginator_user_id(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }


    /**
     * Only keys present in the JSON overwrite fields, so absent keys keep whatever the field
     * already held. getString also accepts numbers and returns their text, so a payload from
     * encode with "language_id":7 and "unit_price":9.99 yields "7" and "9.99". Any failure, such
     * as malformed JSON, is swallowed without logging and leaves the fields as they were.
     */
    private void decode() {
        try {
            // A null or zero-length payload skips parsing and leaves every field untouched.
            if (data != null && data.length > 0) {
                String jsonStr = new String(data, 0, data.length, "UTF-8");
                JSONObject jsonObj = new JSONObject(jsonStr);
                if (jsonObj.has("type")) {
                    type = jsonObj.getString("type");
                }
                if (jsonObj.has("title")) {
                    title = jsonObj.getString("title");
                }
                if (jsonObj.has("language")) {
                    language = jsonObj.getString("language");
                }
                if (jsonObj.has("language_id")) {
                    language_id = jsonObj.getString("language_id");
                }
                if (jsonObj.has("unit_price")) {
                    unit_price = jsonObj.getString("unit_price");
                }
                if (jsonObj.has("total_price")) {
                    total_price = jsonObj.getString("total_price");
                }
                if (jsonObj.has("minutes")) {
                    minutes = jsonObj.getString("minutes");
                }
                if (jsonObj.has("order_num")) {
                    order_num = jsonObj.getString("order_num");
                }
                if (jsonObj.has("extra")) {
                    extra = jsonObj.getString("extra");
                }
                if (jsonObj.has("originator_user_id")) {
                    originator_user_id = jsonObj.getString("originator_user_id");
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public byte[] encode() {
        // Logs the originator id on every encode; String.valueOf turns a null id into the text
        // "null" instead of throwing.
        Log.i("LeanTeachMessage", String.valueOf(originator_user_id));
        JSONObject jsonObj = new JSONObject();
        try {
            byte[] result;
            // type is put without the emptiness check the optional keys below get, so an empty
            // type is still written.
            jsonObj.put("type", type);
            if (!StringUtil.isEmpty(title)) {
                jsonObj.put("title", title);
            }
            if (!StringUtil.isEmpty(language)) {
                jsonObj.put("language", language);
            }
            // language_id and originator_user_id are optional, but when set they must be integer
            // text: "12" becomes the number 12, while "12a" throws and the whole encode returns an
            // empty array.
            if (!StringUtil.isEmpty(language_id)) {
                jsonObj.put("language_id", Integer.parseInt(language_id));
            }
            if (!StringUtil.isEmpty(originator_user_id)) {
                jsonObj.put("originator_user_id", Integer.parseInt(originator_user_id));
            }
            // These three fields are required. A null or non-numeric value throws, and the catch
            // below then returns an empty array instead of JSON. Prices are parsed as double, so
            // "9.99" goes out as the number 9.99.
            jsonObj.put("unit_price", Double.parseDouble(unit_price));
            jsonObj.put("total_price", Double.parseDouble(total_price));
            jsonObj.put("minutes", Integer.parseInt(minutes));
            // order_num and extra stay strings in the JSON, unlike the numeric fields above.
            if (!StringUtil.isEmpty(order_num)) {
                jsonObj.put("order_num", order_num);
            }
            if (!StringUtil.isEmpty(extra)) {
                jsonObj.put("extra", extra);
            }
            // UTF-8 matches the charset decode uses to read the bytes back.
            result = jsonObj.toString().getBytes("UTF-8");
            return result;
        } catch (Exception e) {
            // Any failure discards the partly built object and yields a zero-length payload, which
            // decode in turn treats as empty and skips.
            return new byte[0];
        }
    }

    public String getExtra() {
        return extra;
    }

    public String getLanguage() {
        return language;
    }

    public String getLanguage_id() {
        return language_id;
    }

    public String getMinutes() {
        return minutes;
    }

    public String getOrder_num() {
        return order_num;
    }

    public String getOriginator_user_id() {
        return originator_user_id;
    }

    public String getTitle() {
        return title;
    }

    public String getTotal_price() {
        return total_price;
    }

    public String getType() {
        return type;
    }

    public String getUnit_price() {
        return unit_price;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLanguage_id(String language_id) {
        this.language_id = language_id;
    }

    public void setMinutes(String minutes) {
        this.minutes = minutes;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    public void setOriginator_user_id(String originator_user_id) {
        this.originator_user_id = originator_user_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnit_price(String unit_price) {
        this.unit_price = unit_price;
    }

    @Override
    public String toString() {
        // Lists every message field except originator_user_id and the user info from the base
        // class.
        return "LeanTeachMessage{" +
                "type='" + type + '\'' +
                ", title='" + title + '\'' +
                ", language='" + language + '\'' +
                ", language_id='" + language_id + '\'' +
                ", unit_price='" + unit_price + '\'' +
                ", total_price='" + total_price + '\'' +
                ", minutes='" + minutes + '\'' +
                ", order_num='" + order_num + '\'' +
                ", extra='" + extra + '\'' +
                '}';
    }

    /**
     * Parcelable entry point; createFromParcel delegates to the Parcel constructor, so the field
     * order lives only in that constructor and writeToParcel.
     */
    public static final Parcelable.Creator<LeanTeachMessage> CREATOR = new Creator<LeanTeachMessage>() {
        @Override
        public LeanTeachMessage createFromParcel(Parcel source) {
            return new LeanTeachMessage(source);
        }

        @Override
        public LeanTeachMessage[] newArray(int size) {
            return new LeanTeachMessage[size];
        }
    };

    /**
     * Writes in the same order the Parcel constructor reads; a field added here needs a matching
     * read there at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getExtra());
        ParcelUtils.writeToParcel(dest, type);
        ParcelUtils.writeToParcel(dest, title);
        ParcelUtils.writeToParcel(dest, language);
        ParcelUtils.writeToParcel(dest, language_id);
        ParcelUtils.writeToParcel(dest, unit_price);
        ParcelUtils.writeToParcel(dest, total_price);
        ParcelUtils.writeToParcel(dest, minutes);
        ParcelUtils.writeToParcel(dest, order_num);
        ParcelUtils.writeToParcel(dest, originator_user_id);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }
}
