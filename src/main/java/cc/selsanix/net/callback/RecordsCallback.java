/*
 * Parses the response into a list of OrderTraining and passes it to the activity that asked,
 * chosen by its type.
 */
package cc.selsanix.net.callback;

import cc.selsanix.activity.PracticeActivity;
import cc.selsanix.activity.SparringActivity;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.datacenter.model.OrderTraining;
import cc.selsanix.net.handler.ScreenResponseHandler;
import cc.selsanix.utils.GsonManager;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The latest practice orders (a JSON array) go to the student's or the teacher's screen.
 */
public class RecordsCallback extends ScreenResponseHandler<BaseActivity> {
    public RecordsCallback(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected void onResult(String body) {
        // Gson needs the TypeToken to build a generic List<OrderTraining>.
        List<OrderTraining> orders = GsonManager.getInstance().createGson()
                .fromJson(body, new TypeToken<List<OrderTraining>>() { }.getType());
        // PracticeActivity receives the list through setRecords and SparringActivity through
        // setOrders. Any other BaseActivity ignores the parsed list.
        if (activity instanceof PracticeActivity) {
            ((PracticeActivity) activity).setRecords(orders);
        } else if (activity instanceof SparringActivity) {
            ((SparringActivity) activity).setOrders(orders);
        }
    }
}
