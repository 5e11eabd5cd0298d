/*
 * Loads pages of order records into an OrderRecordFragment. loadOrders chooses one of two
 * endpoints by type, builds a query with the token, status, last_id and an optional
 * filter_user_id, and subscribes to the JSON array response. A last_id above zero is treated as a
 * next page and goes to onLoadMoreData; zero or less goes to onRefreshData. Failures deliver null
 * to the same method. Non-empty pages are also saved through DataHelper.
 */
package cc.selsanix.presenter;

import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.database.DataHelper;
import cc.selsanix.datacenter.model.OrderChat;
import cc.selsanix.fragment.OrderRecordFragment;
import cc.selsanix.http.HttpResponseJSONArrayCompatSubscriber;
import cc.selsanix.http.ListResultCompat;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.utils.JsonUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscription;

public class OrderRecordFragmentPresenter {
    private BaseActivity baseActivity;
    private OrderRecordFragment fragment;

    public OrderRecordFragmentPresenter(BaseActivity baseActivity, OrderRecordFragment fragment) {
        this.baseActivity = baseActivity;
        this.fragment = fragment;
    }

    /**
     * Type 1 uses ORDER_RECORD_URL and any other type uses OTHER_ORDER_RECORD_URL, with the same
     * query for both. filter_user_id is appended only when non-null. For example, status 2,
     * last_id 0 and filter 7 end with "&status=2&last_id=0&filter_user_id=7".
     */
    public void loadOrders(int type, final int last_id, int status, String filter_user_id) {
        String url = null;
        if (1 == type) {
            url = HttpConstants.ORDER_RECORD_URL + "?access_token="
                    + baseActivity.getApp().getTokenInfo().getAccessToken() +
                    "&status=" + status + "&last_id=" + last_id ;

        } else {
            url = HttpConstants.OTHER_ORDER_RECORD_URL + "?access_token="
                    + baseActivity.getApp().getTokenInfo().getAccessToken() +
                    "&status=" + status + "&last_id=" + last_id;
        }

        if (filter_user_id != null) {
            url += "&filter_user_id=" + filter_user_id;
        }

        Subscription subscribe = NetworkManager.getInstance()
                .compatAsyncHttpGetJSONArray(url,
                        new HttpResponseJSONArrayCompatSubscriber<ListResultCompat>() {

                            @Override
                            public void onSuccess(int status, String response, JSONArray result) {
                                // Records whether the fragment already received the list. A later
                                // exception, for example while saving, then does not also report a
                                // failure and send null after real data.
                                boolean delivered = false;
                                try {
                                    List<OrderChat> orderChats = JsonUtils.parseList(result.toString(), OrderChat.class);
                                    delivered = true;
                                    // Uses the same last_id rule as onFailure, so success and
                                    // failure reach the same fragment method.
                                    if (last_id > 0) {
                                        fragment.onLoadMoreData(orderChats);
                                    } else {
                                        fragment.onRefreshData(orderChats);
                                    }

                                    if (orderChats != null && orderChats.size() > 0) {
                                        // 保存订单聊天的信息
                                        DataHelper.getInstance().saveOrderChats(orderChats);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (!delivered) {
                                        // A parse failure is routed through onFailure, so the
                                        // fragment still receives null on the matching path.
                                        onFailure(status, e, null);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                                if (last_id > 0) {
                                    fragment.onLoadMoreData(null);
                                } else {
                                    fragment.onRefreshData(null);
                                }
                            }
                        });
        // Kept in the host activity's subscriptions collection.
        baseActivity.subscriptions.add(subscribe);
    }
}
