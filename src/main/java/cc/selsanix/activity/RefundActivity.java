package cc.selsanix.activity;

import android.view.View;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.app.AppState;
import cc.selsanix.datacenter.model.OrderTraining;
import cc.selsanix.http.ApiException;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.NetworkManager;

import com.google.gson.JsonElement;

/**
 * Refund of a practice order (extra "order_sn", with the other party in "user_id"). With
 * "editFlag" the refund can be asked for; "show_type" 1 (mine) or 2 (the other party's) only
 * shows the order.
 */
public class RefundActivity extends BaseActivity {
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
        OrderTraining order = AppState.dataCenter.findOrder(orderSn);
        ((TextView) findViewById(R.id.info)).setText(order == null ? orderSn
                : orderSn + "\n" + order.getAmount() + "\n" + order.getTraining_time() + "\n" + order.getCreated_at());
        findViewById(R.id.send_code).setVisibility(View.GONE);
        View refund = findViewById(R.id.refund);
        refund.setVisibility(getIntent().getBooleanExtra("editFlag", false) ? View.VISIBLE : View.GONE);
        refund.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.refund) {
            subscriptions.add(NetworkManager.getInstance().applyForBack(orderSn, showLoadingAction, dismissLoadingAction)
                    .subscribe(new HttpResponseSubscriber<JsonElement>() {
                        @Override
                        public void onSuccess(JsonElement result) {
                            showToast(getString(R.string.refunding));
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onFailure(ApiException e) {
                            showToast(e.getMessage());
                        }
                    }));
        }
    }
}
