/*
 * Each request appends its subscription to the activity's subscriptions and uses the access token
 * read fresh by token(). A top-up runs createRechargeOrder, then openPayLink, which records the
 * order number and resets payState before opening the pay page for a result. refreshOrderState
 * then reads order_sn and reports through finishPayment or a failure toast. setWalletListener is a
 * one-off wallet load whose result goes to the given listener.
 */
package cc.selsanix.presenter;

import android.content.Intent;

import cc.selsanix.R;
import cc.selsanix.activity.PaymentActivity;
import cc.selsanix.activity.WebActivity;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.http.ApiException;
import cc.selsanix.http.HttpCallBack;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.NetworkManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Wallet and payment-channel side of PaymentActivity: loads the balance, creates Alipay/WeChat
 * top-up orders, shows their pay pages and asks the server whether an order is paid. The Alipay and
 * WeChat payment apps are not part of this build, so an order's state is whatever the server reports.
 */
public class PaymentPresenter {
    /**
     * Request code passed to startActivityForResult for the pay page and returned with its result.
     */
    public static final int PAY_PAGE = 3;
    private PaymentActivity activity;
    private boolean balancePayEnabled;
    /**
     * Order number of the latest top-up. It is set by openPayLink or setOrder_sn and read by
     * refreshOrderState.
     */
    private String order_sn;
    /**
     * 0 while a pay page is open, then the server's status: 1 means paid, and 2 is used when the
     * answer cannot be read.
     */
    private int payState;

    public interface MyWallPresenterListener {
        void onWalletLoaded(double balance, double limit);

        void onFailure(int status, String msg);
    }

    public PaymentPresenter(PaymentActivity activity) {
        this.activity = activity;
    }

    private String token() {
        return activity.getApp().getTokenInfo().getAccessToken();
    }

    public void setWalletListener(final MyWallPresenterListener listener) {
        activity.subscriptions.add(NetworkManager.getInstance().getUserExtra().subscribe(new HttpResponseSubscriber<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> extra) {
                String limit = extra.get("limit");
                // balance must be present, while a missing limit counts as 0. A map with balance
                // "12.5" and no limit gives onWalletLoaded(12.5, 0.0).
                listener.onWalletLoaded(Double.parseDouble(extra.get("balance")), limit == null ? 0 : Double.parseDouble(limit));
            }

            @Override
            public void onFailure(ApiException e) {
                listener.onFailure(e.getCode(), e.getMessage());
            }
        }));
    }

    public void setBalancePayEnabled(boolean balancePayEnabled) {
        this.balancePayEnabled = balancePayEnabled;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }

    /**
     * Opens the pay page linkUrl of channel type (2 Alipay, 3 WeChat) for order orderSn; when the
     * user comes back from it (request PAY_PAGE), refreshOrderState asks the server for its state.
     */
    public void openPayLink(int type, String linkUrl, String orderSn) {
        order_sn = orderSn;
        payState = 0;
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("url", linkUrl);
        activity.startActivityForResult(intent, PAY_PAGE);
    }

    public void payWithAlipay(double amount) {
        createRechargeOrder(2, amount);
    }

    public void payWithWechat(double amount) {
        createRechargeOrder(3, amount);
    }

    private void createRechargeOrder(final int type, double amount) {
        Map<String, String> params = new HashMap<>();
        // The amount is sent in its Java string form, so 20.0 becomes "20.0". pay_type carries the
        // channel code, 2 or 3.
        params.put("amount", String.valueOf(amount));
        params.put("pay_type", String.valueOf(type));
        params.put("is_return_url", "1");
        activity.showLoadingDialog("");
        // The token travels in the query string, and the order fields travel in the form body.
        activity.subscriptions.add(NetworkManager.getInstance().compatAsyncHttpPostText(HttpConstants.RECHARGE_ORDER_URL + "?access_token=" + token(), params, new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                activity.dismissLoadingDialog();
                try {
                    JSONObject order = new JSONObject(response);
                    // order_sn is required: without it getString throws and the user sees the
                    // failure toast. A missing link_url becomes an empty string.
                    openPayLink(type, order.optString("link_url"), order.getString("order_sn"));
                } catch (Exception e) {
                    activity.showToast(activity.getString(R.string.pay_fail));
                }
            }

            @Override
            public void onFailure(int statusCode, String response) {
                activity.dismissLoadingDialog();
                activity.showToast(activity.getString(R.string.pay_fail));
            }
        }));
    }

    /** Asks the server whether order_sn is paid: paid finishes the payment, otherwise it failed. */
    public void refreshOrderState() {
        String url = HttpConstants.RECHARGE_STATE_URL + "?access_token=" + token() + "&order_sn=" + order_sn;
        activity.subscriptions.add(NetworkManager.getInstance().compatAsyncHttpGetText(url, new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                try {
                    // A body without a readable integer status counts as state 2.
                    payState = new JSONObject(response).getInt("status");
                } catch (Exception e) {
                    payState = 2;
                }
                // Only status 1 finishes the payment. Any other value, such as 0 or 2, shows the
                // failure toast.
                if (payState == 1) {
                    activity.finishPayment();
                } else {
                    activity.showToast(activity.getString(R.string.pay_fail));
                }
            }

            @Override
            public void onFailure(int statusCode, String response) {
                activity.showToast(activity.getString(R.string.pay_fail));
            }
        }));
    }
}
