/*
 * Fills the rows of the chat-order record list from a list of OrderChat objects. The adapter keeps
 * the caller's list by reference, so the caller's changes appear after notifyDataSetChanged. Each
 * row shows the order number, the content of the order's topic, the amount with its currency, and
 * the creation time.
 */
package cc.selsanix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.datacenter.model.OrderChat;
import cc.selsanix.fragment.OrderRecordFragment;

import java.util.List;

/**
 * Rows of the chat-order records: order number, the topic of the order, amount and date.
 */
public class OrderListAdapter extends LvAdapter {
    private BaseActivity context;
    private List<OrderChat> data;

    public OrderListAdapter(BaseActivity context, List<OrderChat> data, OrderRecordFragment fragment) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // The list must be non-null, because there is no empty fallback here, unlike the other
        // adapters.
        return data.size();
    }

    @Override
    public OrderChat getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.order_list_item, parent, false);
        }
        OrderChat order = getItem(position);
        ((TextView) convertView.findViewById(R.id.order_sn)).setText(order.getOrder_sn());
        ((TextView) convertView.findViewById(R.id.content)).setText(order.getTopic() == null ? "" : order.getTopic().getContent());
        ((TextView) convertView.findViewById(R.id.amount)).setText(order.getAmount() + " " + order.getCurrency());
        ((TextView) convertView.findViewById(R.id.time)).setText(order.getCreated_at());
        return convertView;
    }
}
