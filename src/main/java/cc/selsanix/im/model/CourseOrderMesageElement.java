/*
 * Message element for a course order change. parseContent reads the object under
 * message_content.op_content and lets Gson map it onto OrderCourse, which getCourseOrder returns.
 */
package cc.selsanix.im.model;

import cc.selsanix.datacenter.model.OrderCourse;

import com.google.gson.Gson;
import com.tencent.TIMMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A course order changed: message_content {"op", "op_content": <the order>}. The payment screen
 * waits for one with pay_status 1.
 */
public class CourseOrderMesageElement extends MessageElement {
    private OrderCourse courseOrder;

    public CourseOrderMesageElement(MessageElementType type, TIMMessage message, JSONObject jsonObject) {
        super(type, message, jsonObject);
    }

    @Override
    protected void parseContent() {
        try {
            // The object is turned back into text so that Gson, not org.json, does the field
            // mapping. A missing key raises JSONException and fails the decode.
            String order = messageContent.getJSONObject("message_content").getJSONObject("op_content").toString();
            courseOrder = new Gson().fromJson(order, OrderCourse.class);
        } catch (JSONException e) {
            throw new RuntimeException(new MessageDecodeErrorException());
        }
    }

    public OrderCourse getCourseOrder() {
        return courseOrder;
    }
}
