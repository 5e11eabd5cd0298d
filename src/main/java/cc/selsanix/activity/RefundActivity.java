/*
 * Shows a cached practice order and lets the user ask for its refund. The order is looked up by
 * its number in AppState.dataCenter, once to fill the info text and again on click to build a
 * refund message. LeanTeachSender sends that message to the user in extra "user_id". Its callback
 * shows a toast and ends the screen with RESULT_OK.
 */
package cc.selsanix.activity;

import android.view.View;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.app.AppState;
import cc.selsanix.common.Constants;
import cc.selsanix.datacenter.model.LeanTeachMessage;
import cc.selsanix.datacenter.model.OrderTraining;
import cc.selsanix.utils.FileReadUtil;
import cc.selsanix.utils.LeanTeachSender;

/**
 * Refund of a practice order (extra "order_sn", with the other party in "user_id"). With
 * "editFlag" the refund can be asked for; "show_type" 1 (mine) or 2 (the other party's) only
 * shows the order.
 */
public class RefundActivity extends BaseActivity {
    /**
     * The order number from extra "order_sn"; it is read in initData and used by both initView and
     * onClick.
     */
    private String orderSn;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
    }

    @Override
    public void initData() {
        orderSn = getIntent().getStringExtra("order_sn");
    }

    @Override
    public void initView() {
        setTitleText(getString(R.string.refund));
        // Without a cached order only the number is shown; otherwise the number, amount, training
        // time and creation time are shown, one per line.
        OrderTraining order = AppState.dataCenter.findOrder(orderSn);
        ((TextView) findViewById(R.id.info)).setText(order == null ? orderSn
                : orderSn + "\n" + order.getAmount() + "\n" + order.getTraining_time() + "\n" + order.getCreated_at());
        // The shared order-detail layout carries a send-code button this screen does not use.
        findViewById(R.id.send_code).setVisibility(View.GONE);
        View refund = findViewById(R.id.refund);
        // The refund button shows only when the caller sets "editFlag"; otherwise the screen is
        // read-only.
        refund.setVisibility(getIntent().getBooleanExtra("editFlag", false) ? View.VISIBLE : View.GONE);
        refund.setOnClickListener(this);
    }

    /**
     * Asks for the refund of the order: the order moves to refund and the other party is told.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.refund) {
            OrderTraining order = AppState.dataCenter.findOrder(orderSn);
            // Training time is hours as text, and it gives both the hourly price and the minutes.
            // For amount "30" and time "1.5" the message holds price "20.0" and minutes "90".
            // Minutes are truncated, so 1.26 h gives 75.
            float hours = Float.parseFloat(order.getTraining_time());
            LeanTeachMessage message = new LeanTeachMessage(Constants.LeanTeachType.LLRequestTypeRefund.getValue(), "",
                    FileReadUtil.getLanguageInfo(this, order.getLanguage_id()).getFullName(), order.getLanguage_id(),
                    "" + Float.parseFloat(order.getAmount()) / hours, order.getAmount(), "" + (long) (hours * 60), orderSn,
                    order.getOriginator_user_id());
            LeanTeachSender.send(this, message, getIntent().getStringExtra("user_id"), new Runnable() {
                @Override
                public void run() {
                    showToast(getString(R.string.refunding));
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
    }
}
