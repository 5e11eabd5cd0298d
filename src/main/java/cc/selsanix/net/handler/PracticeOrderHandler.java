package cc.selsanix.net.handler;

import cc.selsanix.activity.SendPracticeActivity;
import cc.selsanix.activity.SendSparringActivity;
import cc.selsanix.activity.base.BaseActivity;

import org.json.JSONObject;

/**
 * Answer of a new practice order ({"order_sn": ...}): the request message to the other user
 * follows, a learn request from a student or a teach offer from a teacher, and the screen closes
 * back to the chat, which shows it.
 */
public class PracticeOrderHandler extends ScreenResponseHandler<BaseActivity> {
    public PracticeOrderHandler(BaseActivity activity) {
        super(activity);
    }

    /** The screen keeps the price it sends; the order answer carries only its number. */
    public void setPrice(float price) {
    }

    @Override
    protected void onResult(String body) throws Exception {
        String orderSn = new JSONObject(body).getString("order_sn");
        if (activity instanceof SendPracticeActivity) {
            ((SendPracticeActivity) activity).sendLearnRequest(orderSn);
        } else if (activity instanceof SendSparringActivity) {
            ((SendSparringActivity) activity).sendTeachRequest(orderSn);
        }
        activity.finish();
    }
}
