/*
 * Runs a checkout screen with two flows, chosen by the launching intent's action. With
 * "buy_course" it pays an existing course order through NetworkManager.payCourse, can draw on the
 * wallet balance, and then polls the order state. Otherwise it tops up payAmount, either through
 * PaymentPresenter or by handing off to PayActivity or FenQiLeActivity. Results come back through
 * the presenter's wallet listener, onActivityResult, the two EventBus handlers and finishPayment.
 * The EventBus registration in onCreate and the unregister in onDestroy bound the time those
 * handlers can fire.
 */
package cc.selsanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.datacenter.model.OrderCourse;
import cc.selsanix.datacenter.model.PayCourseEventBusResult;
import cc.selsanix.datacenter.model.Topic;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.event.WebEvent;
import cc.selsanix.http.ApiException;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.im.model.CourseOrderMesageElement;
import cc.selsanix.im.model.MessageElement;
import cc.selsanix.presenter.PaymentPresenter;
import cc.selsanix.utils.DataCallBack;
import cc.selsanix.utils.MessageManager;
import cc.selsanix.utils.MobclickAgentEvent;
import cc.selsanix.utils.ProfileManager;
import cc.selsanix.utils.StringUtil;
import cc.selsanix.utils.UserUtil;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import rx.Subscription;

public class PaymentActivity extends BaseActivity {

    private TextView mName;
    private CheckBox balanceCheckbox;
    private RelativeLayout alipayLayout;
    private CheckBox alipayCheckbox;
    private RelativeLayout wechatLayout;
    private CheckBox wechatCheckbox;
    private RelativeLayout fenqileLayout;
    private CheckBox fenqileCheckbox;
    private RelativeLayout paypalLayout;
    private CheckBox paypalCheckbox;
    private TextView totalText;
    private TextView balanceText;
    private TextView rechargeText;
    private Button payButton;

    /**
     * Created and registered in onCreate, unregistered in onDestroy, and handed out through
     * getWxApi.
     */
    private IWXAPI wxApi;
    private String currencySymbol;
    /**
     * Course order number from the "order_sn" extra, set only in the buy_course flow. It is sent
     * to payCourse and checkBuyState, and matched against incoming order messages.
     */
    private String orderSn;
    /**
     * Order number returned by payCourse; used for the payment link and sent to checkBuyState
     * alongside orderSn.
     */
    private String newOrderSn;
    /**
     * Kept in a field so the checkBuyState callback can unsubscribe itself once the order reports
     * paid.
     */
    private Subscription stateSubscription;

    private Topic topic = null;
    /**
     * Wallet balance, first set by onWalletLoaded and refreshed from checkBuyState when an order
     * comes back unpaid. It is compared with cost to decide whether the balance alone can pay.
     */
    private double balance = 0;
    private double balanceLimit = 0;
    /**
     * Amount used by the top-up payment paths; it starts equal to cost and nothing else in this
     * class assigns it.
     */
    private double payAmount = 0;
    private double cost = 0;//储值金额
    private double orderAmount = 0;//总金额

    PaymentPresenter paymentPresenter = null;

    /**
     * True only when the action is "buy_course". It switches the pay button, WebEvent handling and
     * finishPayment between the course flow and the top-up flow.
     */
    private boolean buyCourse = false;
    /**
     * Written by the checkBuyState callback and read by the delayed runnable in checkOrderState;
     * while it stays 0 the runnable only hides the loading indicator.
     */
    private int orderState = 0;//订单状态(0处理中，1已支付，2未支付)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // This registration is what delivers WebEvent and NewMessagesEvent to the
        // onEventMainThread methods below; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initData() {

    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    public void initView() {
        buyCourse = "buy_course".equals(getIntent().getAction());
        // Needs a current user on the app instance; the symbol prefixes every amount shown on this
        // screen.
        currencySymbol = UserUtil.getCurrencySymbol(SelsaNixApp.instance.getCurrentUser().getCurrency());
        setToolbarTitle(getString(R.string.title_activity_payment));
        paymentPresenter = new PaymentPresenter(this);
        if (getIntent().hasExtra("topic")) {
            topic = getIntent().getParcelableExtra("topic");
        }
        // Missing extras default to 0. For example, cost 50 with order_amount 80 shows 80 as the
        // total and 50 as the recharge amount, each prefixed with currencySymbol.
        cost = getIntent().getDoubleExtra("cost", 0);
        payAmount = cost;
        orderAmount = getIntent().getDoubleExtra("order_amount", 0);
        mName = (TextView) findViewById(R.id.name);
        rechargeText = (TextView) findViewById(R.id.rechange);
        balanceCheckbox = (CheckBox) findViewById(R.id.balanceCheckbox);
        alipayLayout = (RelativeLayout) findViewById(R.id.alipay);
        totalText = (TextView) findViewById(R.id.total);
        balanceText = (TextView) findViewById(R.id.balance);
        alipayCheckbox = (CheckBox) findViewById(R.id.alipayCheckbox);
        wechatLayout = (RelativeLayout) findViewById(R.id.wechat);
        wechatCheckbox = (CheckBox) findViewById(R.id.wechatCheckbox);
        fenqileLayout = (RelativeLayout) findViewById(R.id.fenqile);
        fenqileCheckbox = (CheckBox) findViewById(R.id.fenqileCheckbox);
        paypalLayout = (RelativeLayout) findViewById(R.id.paypal);
        paypalCheckbox = (CheckBox) findViewById(R.id.paypalCheckbox);
        payButton = (Button) findViewById(R.id.payBtn);

        String userName = null;
        // The name is picked in this order: the "name" extra, then the topic's cached profile,
        // then an async load by the topic's user id. The async load stores the user on the topic
        // before showing it; with neither a name nor a topic, the view keeps its layout text.
        if (getIntent().hasExtra("name")) {
            userName = getIntent().getStringExtra("name");
        }
        if (userName != null) {
            mName.setText(userName);
        } else {
            if (topic != null && topic.getProfile() != null) {
                mName.setText(topic.getProfile().getFull_name());
            } else if (topic != null) {
                ProfileManager.getInstance().loadUser(topic.getUser_id() + "", new DataCallBack<User>() {
                    @Override
                    public void onSuccess(User user) {
                        topic.setProfile(user);
                        mName.setText(topic.getProfile().getFull_name());
                    }

                    @Override
                    public void onError(String message) {

                    }
                });
            }
        }

        totalText.setText(currencySymbol + orderAmount);
        rechargeText.setText(currencySymbol + cost);

        paymentPresenter.setWalletListener(new PaymentPresenter.MyWallPresenterListener() {
            @Override
            public void onWalletLoaded(double balance, double limit) {
                PaymentActivity.this.balance = balance;
                PaymentActivity.this.balanceLimit = limit;
                balanceText.setText(currencySymbol + PaymentActivity.this.balance);
                if (buyCourse && PaymentActivity.this.balance > cost) {
                    alipayCheckbox.setChecked(false);
                } else {
                    alipayCheckbox.setChecked(true);
                }
            }

            @Override
            public void onFailure(int status, String msg) {
            }
        });
        // Course flow only: balance payment is enabled in the presenter, the fenqile and paypal
        // rows are hidden, and the balance box is shown already checked.
        if (buyCourse) {
            orderSn = getIntent().getStringExtra("order_sn");
            paymentPresenter.setBalancePayEnabled(true);
            findViewById(R.id.fenqile).setVisibility(View.GONE);
            findViewById(R.id.paypal).setVisibility(View.GONE);
            balanceCheckbox.setVisibility(View.VISIBLE);
            balanceCheckbox.setChecked(true);
            balanceCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        rechargeText.setText(currencySymbol + cost);
                        alipayCheckbox.setChecked(false);
                    } else {
                        rechargeText.setText(currencySymbol + orderAmount);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.wechat:
                // Row taps read the box state before clearPayMethods wipes it and then set the
                // opposite. Tapping a selected row therefore leaves no method selected, and
                // tapping an unselected row makes it the only selection.
                boolean isChecked = wechatCheckbox.isChecked();
                clearPayMethods();
                if (isChecked) {
                    wechatCheckbox.setChecked(false);
                } else {
                    wechatCheckbox.setChecked(true);
                }
                break;
            case R.id.alipay:
                isChecked = alipayCheckbox.isChecked();
                clearPayMethods();
                if (isChecked) {
                    alipayCheckbox.setChecked(false);
                } else {
                    alipayCheckbox.setChecked(true);
                }
                break;
            case R.id.alipayCheckbox:
                // A tap on the box itself has already toggled it, so this reads the new state.
                // After every method is cleared, that state is put back, so the box ends up as the
                // only possible selection.
                isChecked = alipayCheckbox.isChecked();
                clearPayMethods();
                if (!isChecked) {
                    alipayCheckbox.setChecked(false);
                } else {
                    alipayCheckbox.setChecked(true);
                }
                break;
            case R.id.wechatCheckbox:
                isChecked = wechatCheckbox.isChecked();
                clearPayMethods();
                if (!isChecked) {
                    wechatCheckbox.setChecked(false);
                } else {
                    wechatCheckbox.setChecked(true);
                }
                break;
            case R.id.fenqile:
            // Fenqile and paypal taps always leave that one method selected; tapping an already
            // selected one does not deselect it.
            case R.id.fenqileCheckbox:
                clearPayMethods();
                fenqileCheckbox.setChecked(true);
                break;
            case R.id.paypal:
            case R.id.paypalCheckbox:
                clearPayMethods();
                paypalCheckbox.setChecked(true);
                break;
            case R.id.payBtn:
                MobclickAgentEvent.onEvent(this, "course_pay");
                if (buyCourse) {
                    // Method code sent to payCourse: 2 for alipay, 3 for wechat, 0 for neither.
                    // Alipay is tested first.
                    int type = 0;
                    if (alipayCheckbox.isChecked()) {
                        type = 2;
                    } else if (wechatCheckbox.isChecked()) {
                        type = 3;
                    }
                    boolean withBalance = balanceCheckbox.isChecked();
                    // 余额不足且未选择其他支付方式时提示
                    if (type == 0 && (!withBalance || balance < cost)) {
                        // With no external method, the balance must be checked and must cover
                        // cost. Type 0 with the balance checked, balance 30 and cost 50 shows this
                        // toast; with balance 50 the request goes ahead using the balance only.
                        showToast(getResources().getString(R.string.select_recharge_mode));
                        break;
                    }
                    final int type2 = type;
                    // The balance choice is sent as 1 or 0, and the base class's loading actions
                    // wrap the request.
                    Subscription subscription = NetworkManager.getInstance().payCourse(type, withBalance ? 1 : 0, orderSn, showLoadingAction, dismissLoadingAction).subscribe(new HttpResponseSubscriber<JsonElement>() {
                        @Override
                        public void onSuccess(JsonElement result) {
                            JsonObject object = result.getAsJsonObject();
                            newOrderSn = object.get("order_sn").getAsString();
                            // A link_url means an external payment is still needed, so the
                            // presenter opens it with the method type and the new order number.
                            // Without one, success is shown, result code 1002 is set and polling
                            // of the order starts.
                            if (object.has("link_url")) {
                                String linkUrl = object.get("link_url").getAsString();
                                paymentPresenter.openPayLink(type2, linkUrl, newOrderSn);
                            } else {
                                showToast(getResources().getString(R.string.buy_course_success));
                                setResult(1002);
                                checkOrderState();
                            }
                        }

                        @Override
                        public void onFailure(ApiException e) {
                            // A dialog appears only when the error carries a non-empty message.
                            if (e != null && !StringUtil.isEmpty(e.getMessage())) {
                                showDialog(getString(R.string.tip), e.getMessage(), null);
                            }
                        }
                    });
                    subscriptions.add(subscription);
                } else {
                    if (paypalCheckbox.isChecked()) {
                        // Top-up flow. Paypal and fenqile hand payAmount to their own screens as a
                        // float via its string form (12.5 becomes "12.5" and then 12.5f), both
                        // under request code 1.
                        Intent intent = new Intent(this, PayActivity.class);
                        intent.putExtra("amount", Float.parseFloat(payAmount + ""));
                        startActivityForResult(intent, 1);
                    } else if (fenqileCheckbox.isChecked()) {
                        Intent intent = new Intent(this, FenQiLeActivity.class);
                        intent.putExtra("amount", Float.parseFloat(payAmount + ""));
                        startActivityForResult(intent, 1);
                    } else {
                        // If no external method is checked, tapping pay does nothing in this flow.
                        if (alipayCheckbox.isChecked()) {
                            paymentPresenter.payWithAlipay(payAmount);
                        } else if (wechatCheckbox.isChecked()) {
                            paymentPresenter.payWithWechat(payAmount);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Starts a checkBuyState request and, separately, schedules a check 10 seconds later that acts
     * on whatever orderState has been recorded by then. State 1 posts the paid event; state 2
     * shows a tip, sets result 1002 and finishes; state 0 (no answer yet) only hides the loading
     * indicator.
     */
    private void checkOrderState() {
        showLoading("");
        alipayCheckbox.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (alipayCheckbox != null) {
                    dismissLoading();
                    if (orderState == 1) {
                        notifyCoursePaid();
                    } else if (orderState == 2) {
                        showToast(getResources().getString(R.string.order_buy_tip));
                        setResult(1002);
                        finish();
                    }
                }
            }
        }, 10000);
        stateSubscription = NetworkManager.getInstance().checkBuyState(orderSn, newOrderSn).subscribe(new HttpResponseSubscriber<JsonElement>() {
            @Override
            public void onSuccess(JsonElement result) {
                // Status 1 marks the order paid and ends the subscription. Any other status marks
                // it unpaid and shows the server's balance when one is returned.
                if (result.getAsJsonObject().get("status").getAsInt() == 1) {
                    orderState = 1;
                    stateSubscription.unsubscribe();
                } else {
                    orderState = 2;
                    //修改钱包余额
                    if (result.getAsJsonObject().has("balance")) {
                        balance = result.getAsJsonObject().get("balance").getAsDouble();
                        balanceText.setText(currencySymbol + balance);
                    }
                }
            }

            @Override
            public void onFailure(ApiException e) {
                super.onFailure(e);
                showToast(e.getMessage());
            }
        });
        subscriptions.add(stateSubscription);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // Request code 1 comes from PayActivity and FenQiLeActivity. Their "order" extra
            // becomes the presenter's order number and the pay state is reset to 0 before the
            // order is re-queried; a null intent skips all of this.
            case 1:
                if (intent != null) {
                    String strResult = intent.getStringExtra("order");
                    paymentPresenter.setOrder_sn(strResult);
                    paymentPresenter.setPayState(0);
                    paymentPresenter.refreshOrderState();
                }
                break;
            case PaymentPresenter.PAY_PAGE:
                paymentPresenter.refreshOrderState();
                break;
            default:
                break;
        }
    }

    /**
     * Leaves balanceCheckbox untouched, so the balance can still be sent together with one
     * external method.
     */
    public void clearPayMethods() {
        alipayCheckbox.setChecked(false);
        wechatCheckbox.setChecked(false);
        fenqileCheckbox.setChecked(false);
        paypalCheckbox.setChecked(false);
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        wxApi.unregisterApp();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(WebEvent event) {
        // Top-up flow only. Type 0 re-queries the order through the presenter, -1 and -2 show a
        // failure toast, and other types are ignored.
        if (event != null && !buyCourse) {
            switch (event.getType()) {
                case 0:
                    paymentPresenter.refreshOrderState();
                    break;
                case -1:
                case -2:
                    Toast.makeText(this, getString(R.string.pay_fail), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    public void onEventMainThread(MessageManager.NewMessagesEvent event) {
        // Posts the paid event at most once per batch, for the first course-order message whose
        // number equals orderSn and whose pay_status is 1. In the top-up flow orderSn is null, so
        // equals never matches.
        for (MessageElement element : event.list) {
            if (element instanceof CourseOrderMesageElement) {
                OrderCourse orderCourse = ((CourseOrderMesageElement) element).getCourseOrder();
                if (orderCourse.getOrder_sn().equals(orderSn) && orderCourse.getPay_status() == 1) {
                    notifyCoursePaid();
                    return;
                }
            }
        }
    }

    private void notifyCoursePaid() {
        PayCourseEventBusResult result = new PayCourseEventBusResult();
        // The event carries the seller id taken from the "sell_user_id" extra; it is null when the
        // extra is absent.
        result.setUserId(getIntent().getStringExtra("sell_user_id"));
        EventBus.getDefault().post(result);
    }

    public void finishPayment() {
        // The course flow falls back to polling the order. The top-up flow shows success, puts
        // result 0 into the launching intent and returns that intent with result code 2.
        if (buyCourse) {
            checkOrderState();
        } else {
            Toast.makeText(this, getString(R.string.pay_success), Toast.LENGTH_SHORT).show();
            getIntent().putExtra("result", 0);
            setResult(2, getIntent());
            finish();
        }
    }
}
