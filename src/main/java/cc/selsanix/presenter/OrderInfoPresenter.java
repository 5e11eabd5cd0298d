/*
 * Loads the evaluations for one order and shows them on the order info screen. The request URL
 * carries the access token and order_sn. The JSON array response is parsed into Evaluate objects
 * and passed to OrderInfoActivity.showEvaluates.
 */
package cc.selsanix.presenter;

import cc.selsanix.activity.OrderInfoActivity;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.datacenter.model.Evaluate;
import cc.selsanix.http.HttpResponseJSONArrayCompatSubscriber;
import cc.selsanix.http.ListResultCompat;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.utils.JsonUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderInfoPresenter {
    private BaseActivity baseActivity;

    public OrderInfoPresenter(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    /**
     * Requires token info. The host must be an OrderInfoActivity; otherwise the cast throws, and
     * the exception is caught and printed.
     */
    public void loadEvaluations(String order_sn) {
        String url = HttpConstants.ORDER_EVALUATE_URL + "?access_token=" + baseActivity.getApp().getTokenInfo().getAccessToken() +
                "&order_sn=" + order_sn;
        NetworkManager.getInstance()
                .compatAsyncHttpGetJSONArray(url, new HttpResponseJSONArrayCompatSubscriber<ListResultCompat>() {
                    @Override
                    public void onSuccess(int statusCode, String responseString, JSONArray response) {
                        try {
                            List<Evaluate> evaluates = JsonUtils.parseList(response.toString(),
                                    Evaluate.class);
                            ((OrderInfoActivity)baseActivity).showEvaluates(evaluates);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {

                    }
                });

    }
}
