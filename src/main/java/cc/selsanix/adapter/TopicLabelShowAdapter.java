/*
 * Shows a topic's labels, each as its poly title with a "#" in front, and treats a null label list
 * as empty.
 */
package cc.selsanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.component.CustomAdapter;
import cc.selsanix.datacenter.model.TopicLabel;

import java.util.List;

/**
 * The labels of a topic as "#title" chips in a CustomListView. Keeps the caller's list, so
 * notifyDataSetChanged shows its changes.
 */
public class TopicLabelShowAdapter extends CustomAdapter {
    private Context context;
    private List<TopicLabel> labels;

    public TopicLabelShowAdapter(Context context, List<TopicLabel> labels) {
        super();
        this.context = context;
        this.labels = labels;
    }

    @Override
    public int getCount() {
        return labels == null ? 0 : labels.size();
    }

    @Override
    public Object getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The row is inflated without a parent, so the layout parameters of the layout's root
            // are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.user_charm_item, null);
        }
        TopicLabel label = labels.get(position);
        TextView text = (TextView) convertView.findViewById(R.id.adapter_text);
        // Reads the title through the label's poly object, so a poly title of "travel" shows as
        // "#travel".
        text.setText("#" + label.getTopic_poly_multi().getTopic_poly_title());
        return convertView;
    }
}
