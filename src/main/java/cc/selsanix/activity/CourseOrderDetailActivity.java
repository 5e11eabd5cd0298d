package cc.selsanix.activity;

import android.view.View;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.datacenter.model.OrderCourse;
import cc.selsanix.http.ApiException;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.utils.ToolsUtils;
import cc.selsanix.utils.UserUtil;

import com.google.gson.JsonElement;

/**
 * One course order (extra "order_model"): its course, amount and state. The buyer can have the
 * consume code sent while it is unused, and ask for a refund as the order list allows.
 */
public class CourseOrderDetailActivity extends BaseActivity {
    private OrderCourse order;
    private TextView infoText;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
    }

    @Override
    public void initData() {
        order = (OrderCourse) getIntent().getSerializableExtra("order_model");
    }

    @Override
    public void initView() {
        setTitleText(getString(R.string.order_detail));
        infoText = (TextView) findViewById(R.id.info);
        findViewById(R.id.send_code).setOnClickListener(this);
        findViewById(R.id.refund).setOnClickListener(this);
        showOrder();
        load();
    }

    private void load() {
        subscriptions.add(NetworkManager.getInstance().getOrderCourseInfo(order.getOrder_sn(), null, null)
                .subscribe(new HttpResponseSubscriber<OrderCourse>() {
                    @Override
                    public void onSuccess(OrderCourse result) {
                        order = result;
                        showOrder();
                    }
                }));
    }

    private void showOrder() {
        boolean buyer = order.getBuyer_user_id().equals(getApp().getCurrentUser().getUser_id());
        int[] states = {R.string.to_be_consumed, R.string.pending_confirmation, R.string.used, R.string.refunding, R.string.backed_money};
        String state = order.getPay_status() >= 1 && order.getPay_status() <= 5 ? getString(states[order.getPay_status() - 1]) : "";
        infoText.setText(order.getCourse().getTitle() + "\n"
                + (buyer ? UserUtil.getCurrencySymbol(order.getCurrency_initative()) + ToolsUtils.formatAmount(order.getAmount_initative())
                : UserUtil.getCurrencySymbol(order.getCurrency_passive()) + ToolsUtils.formatAmount(order.getAmount_passive()))
                + "\n" + state + "\n" + order.getOrder_sn());
        findViewById(R.id.send_code).setVisibility(buyer && order.getPay_status() == 1 ? View.VISIBLE : View.GONE);
        boolean refundable = buyer && (order.getPay_status() == 1 || order.getPay_status() == 2) && order.getCourse().getType() != 3;
        findViewById(R.id.refund).setVisibility(refundable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.send_code) {
            request(NetworkManager.getInstance().sendConsumeCode(order.getOrder_sn(), showLoadingAction, dismissLoadingAction));
        } else if (v.getId() == R.id.refund) {
            request(NetworkManager.getInstance().applyForBack(order.getOrder_sn(), showLoadingAction, dismissLoadingAction));
        }
    }

    private void request(rx.Observable<JsonElement> call) {
        subscriptions.add(call.subscribe(new HttpResponseSubscriber<JsonElement>() {
            @Override
            public void onSuccess(JsonElement result) {
                showToast(getString(R.string.onlineSuccess));
                load();
            }

            @Override
            public void onFailure(ApiException e) {
                showToast(e.getMessage());
            }
        }));
    }
}
