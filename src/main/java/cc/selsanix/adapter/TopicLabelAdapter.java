/*
 * Shows topic labels as search result rows in a RecyclerView, with each row's text, colour and
 * extras chosen by the label's type. Type 0 puts the add_new_topic_label string before the title
 * and colours it yellow, type 1 also shows the post count and icon, and types 2 and 3 show the
 * plain title.
 */
package cc.selsanix.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.datacenter.model.TopicLabel;

import java.util.List;

public class TopicLabelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kept by reference, not copied, so the caller's changes to the list show after a notify.
     */
    private List<TopicLabel> data;
    private LayoutInflater inflater;
    private BaseActivity activity;

    public TopicLabelAdapter(BaseActivity activity, List<TopicLabel> data){
        this.data = data;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.topic_label_search_item,parent,false);
        return new ListItemView(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each bind casts to ListItemView, the only holder type onCreateViewHolder creates.
        ListItemView listItemView = (ListItemView) holder;
        // The icon and post count are hidden on every bind because rows are reused. Only type 1
        // shows them again.
        listItemView.icon.setVisibility(View.GONE);
        listItemView.total_post_num.setVisibility(View.GONE);
        TopicLabel topicLabel = data.get(position);
        // Any exception thrown while reading the label is swallowed, leaving the row with its
        // extras hidden and the text from any earlier bind.
        try {
            // Type values other than 0 to 3 match no case and also leave the earlier text in
            // place.
            switch (topicLabel.getType()) {
                case 0:
                    String topicPolyTitle = activity.getString(R.string.add_new_topic_label) + " #" + topicLabel.getTopic_poly_multi().getTopic_poly_title();
                    listItemView.textView.setText(topicPolyTitle);
                    listItemView.textView.setTextColor(activity.getResources().getColor(R.color.ll_color_yellow));
                    break;
                case 1:
                    listItemView.textView.setText(topicLabel.getTopic_poly_multi().getTopic_poly_title());
                    listItemView.textView.setTextColor(activity.getResources().getColor(R.color.text_color));
                    // The post count is followed directly by the topic string, so 12 shows as 12
                    // and then that string.
                    listItemView.total_post_num.setText(topicLabel.getTotal_post_num() + activity.getString(R.string.topic));
                    listItemView.icon.setVisibility(View.VISIBLE);
                    listItemView.total_post_num.setVisibility(View.VISIBLE);
                    break;
                case 2:
                case 3:
                    listItemView.textView.setText(topicLabel.getTopic_poly_multi().getTopic_poly_title());
                    listItemView.textView.setTextColor(activity.getResources().getColor(R.color.text_color));
                    break;
            }
        } catch (Exception ignore) {

        }
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the label text, post count and icon views found once when the holder is created.
     */
    class ListItemView extends RecyclerView.ViewHolder {
        public TextView textView;
        public TextView total_post_num;
        public ImageView icon;

        public ListItemView(View view) {
            super(view);
            this.textView = (TextView) view.findViewById(R.id.label);
            this.total_post_num = (TextView) view.findViewById(R.id.total_post_num);
            this.icon = (ImageView) view.findViewById(R.id.icon);
        }
    }

}
