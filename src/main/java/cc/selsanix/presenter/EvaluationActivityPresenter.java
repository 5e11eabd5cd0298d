/*
 * Each method builds a URL with the access token from the activity's app, sends the request
 * through NetworkManager, and adds the returned subscription to the activity's subscriptions. The
 * answers go back to EvaluationActivity: reasons are refreshed, a stored evaluation is shown, or
 * the screen closes after posting.
 */
package cc.selsanix.presenter;

import cc.selsanix.R;
import cc.selsanix.activity.EvaluationActivity;
import cc.selsanix.app.CrashData;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.datacenter.model.Evaluate;
import cc.selsanix.datacenter.model.Label;
import cc.selsanix.datacenter.model.OrderChat;
import cc.selsanix.fragment.OrderRecordFragment;
import cc.selsanix.http.HttpCallBack;
import cc.selsanix.http.HttpResponseJSONArrayCompatSubscriber;
import cc.selsanix.http.ListResultCompat;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.utils.JsonUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the evaluation reasons (labels type 3, each with the star level it belongs to) and the
 * current user's stored evaluation of an order, and posts an order's evaluation.
 */
public class EvaluationActivityPresenter {
    private EvaluationActivity activity;

    public EvaluationActivityPresenter(EvaluationActivity activity) {
        this.activity = activity;
    }

    /**
     * The token is read at each call, so the login current at that moment is the one sent.
     */
    private String token() {
        return activity.getApp().getTokenInfo().getAccessToken();
    }

    public void loadLabels() {
        // type=3 selects the evaluation-reason labels.
        String url = HttpConstants.LABELS + "?access_token=" + token() + "&type=3";
        activity.subscriptions.add(NetworkManager.getInstance().compatAsyncHttpGetJSONArray(url, new HttpResponseJSONArrayCompatSubscriber<ListResultCompat>() {
            @Override
            public void onSuccess(int statusCode, String message, JSONArray data) {
                try {
                    // The labels are appended to the shared CrashData.labels rather than replacing
                    // it, and refreshReasons reads them from there.
                    CrashData.labels.addAll(JsonUtils.parseList(data.toString(), Label.class));
                    activity.refreshReasons();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
            }
        }));
    }

    public void loadEvaluation(String orderSn) {
        String url = HttpConstants.ORDER_EVALUATE_URL + "?access_token=" + token() + "&order_sn=" + orderSn;
        activity.subscriptions.add(NetworkManager.getInstance().compatAsyncHttpGetJSONArray(url, new HttpResponseJSONArrayCompatSubscriber<ListResultCompat>() {
            @Override
            public void onSuccess(int statusCode, String message, JSONArray data) {
                try {
                    // The order's evaluations of both sides: the one the current user made is shown.
                    String me = activity.getApp().getCurrentUser().getUser_id();
                    // An entry with no appraiser profile is skipped. Each entry whose appraiser id
                    // equals the current user id is passed to showEvaluate.
                    for (Evaluate evaluate : JsonUtils.parseList(data.toString(), Evaluate.class)) {
                        if (evaluate.getAppraiser_profile() != null && me.equals(evaluate.getAppraiser_profile().getUser_id())) {
                            activity.showEvaluate(evaluate);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
            }
        }));
    }

    public void sendEvaluation(OrderChat order, int score, int[] reasonIds, String comment) {
        Map<String, String> params = new HashMap<>();
        // The order number, score and comment are sent as form fields.
        params.put("order_sn", order.getOrder_sn());
        params.put("score", String.valueOf(score));
        params.put("comment", comment);
        // Reason ids become indexed keys: [4, 7] gives reason[0]=4 and reason[1]=7. A null array
        // sends no reasons.
        if (reasonIds != null) {
            for (int i = 0; i < reasonIds.length; i++) {
                params.put("reason[" + i + "]", String.valueOf(reasonIds[i]));
            }
        }
        // The token goes in the query string and the fields in the post body.
        activity.subscriptions.add(NetworkManager.getInstance().compatAsyncHttpPostText(HttpConstants.ORDER_EVALUATE_URL + "?access_token=" + token(), params, new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                activity.hideLoading();
                activity.showToast(activity.getString(R.string.onlineSuccess));
                // UpdateEvaluationEvent is posted before finish, so the order records can show the
                // new evaluation.
                EventBus.getDefault().post(new OrderRecordFragment.UpdateEvaluationEvent());
                activity.finish();
            }

            @Override
            public void onFailure(int statusCode, String response) {
                activity.hideLoading();
                try {
                    // If the body is not JSON or has no "message", the raw body is shown as the
                    // error text.
                    response = new JSONObject(response).getString("message");
                } catch (Exception e) {
                }
                activity.showMessageDialog(activity.getString(R.string.tip), response, null);
            }
        }));
    }
}
