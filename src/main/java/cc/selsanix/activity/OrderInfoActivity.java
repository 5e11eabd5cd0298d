package cc.selsanix.activity;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.datacenter.model.Evaluate;
import cc.selsanix.datacenter.model.OrderChat;
import cc.selsanix.datacenter.model.OrderTraining;
import cc.selsanix.presenter.OrderInfoPresenter;

import java.util.List;

/**
 * One order with its evaluations: a practice order (extra "ORDER", OrderTraining) or a chat
 * order (extra "order", OrderChat).
 */
public class OrderInfoActivity extends BaseActivity {
    private ArrayAdapter<String> evaluations;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        setTitleText(getString(R.string.order_detail));
        findViewById(R.id.submit).setVisibility(View.GONE);
        String orderSn;
        String text;
        OrderTraining training = (OrderTraining) getIntent().getSerializableExtra("ORDER");
        if (training != null) {
            orderSn = training.getOrder_sn();
            text = orderSn + "\n" + training.getAmount() + "\n" + training.getTraining_time() + "\n" + training.getCreated_at();
        } else {
            OrderChat chat = getIntent().getParcelableExtra("order");
            orderSn = chat.getOrder_sn();
            text = orderSn + "\n" + chat.getCurrency() + " " + chat.getAmount() + "\n" + chat.getChat_time() + "\n" + chat.getCreated_at();
        }
        TextView header = new TextView(this);
        header.setPadding(30, 30, 30, 30);
        header.setText(text);
        ListView listView = (ListView) findViewById(R.id.list);
        listView.addHeaderView(header, null, false);
        evaluations = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(evaluations);
        new OrderInfoPresenter(this).loadEvaluations(orderSn);
    }

    public void showEvaluates(List<Evaluate> evaluates) {
        evaluations.clear();
        for (Evaluate evaluate : evaluates) {
            String name = evaluate.getAppraiser_profile() == null ? "" : evaluate.getAppraiser_profile().getFull_name() + ": ";
            evaluations.add(name + evaluate.getScore() + "\n" + evaluate.getComment());
        }
    }

    @Override
    public void onClick(View v) {
    }
}
