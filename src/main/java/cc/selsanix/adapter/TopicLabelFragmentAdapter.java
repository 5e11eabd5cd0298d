/*
 * Renders a mixed RecyclerView list of topic labels. Each TopicLabel with a positive id becomes a
 * full label row showing the title with a leading "#", the join count and the post count. Any
 * other entry becomes a section header row that shows only the title. getItemViewType and
 * onBindViewHolder both read the same list at the same position, so the row kind and the data
 * bound to it always come from one entry. Counts are shortened by numFormat before they are placed
 * into the string resources.
 */
package cc.selsanix.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.datacenter.model.TopicLabel;
import cc.selsanix.utils.ToolsUtils;

import java.util.List;

public class TopicLabelFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private LayoutInflater inflater;
    private BaseActivity context;
    private List<TopicLabel> data;
    /**
     * View type codes returned by getItemViewType; onBindViewHolder compares against the literal
     * 1, which is the value of TOPIC_LABEL.
     */
    private static final int TOPIC_LABEL = 1;
    private static final int LABEL_NAME = 2;


    /**
     * The list is kept by reference, not copied, so the caller's list and this adapter's rows are
     * the same data.
     */
    public TopicLabelFragmentAdapter(BaseActivity context , List<TopicLabel> data){
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder itemHolder = null;
        if(viewType == TOPIC_LABEL){
            View view = inflater.inflate(R.layout.topic_label_item , parent , false);
            itemHolder = new TopicLabelFragmentAdapter.ListItemView(view);
        }else {
            View view = inflater.inflate(R.layout.topic_label_item_tab , parent , false);
            itemHolder = new LabelNameHolder(view);

        }
        return itemHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TopicLabel topicLabel = data.get(position);
        // The literal 1 matches TOPIC_LABEL; header rows (LABEL_NAME) take the else branch and are
        // cast to LabelNameHolder.
        if(getItemViewType(position) == 1){
            ListItemView listItemView = (ListItemView)holder;
            listItemView.label_name.setText("#"+topicLabel.getTopic_poly_multi().getTopic_poly_title());
            listItemView.join_num.setText(context.getString(R.string.join_num , numFormat(topicLabel.getJoin_num())));
            listItemView.topic_num.setText(context.getString(R.string.topic_num , numFormat(topicLabel.getTotal_post_num())));
        }else {
            LabelNameHolder labelNameHolder = (LabelNameHolder)holder;
            // A header at position 0 hides its divider so the list does not open with a separator
            // line; headers further down show it.
            if(position == 0){
                labelNameHolder.line.setVisibility(View.GONE);
            }else{
                labelNameHolder.line.setVisibility(View.VISIBLE);
            }
            labelNameHolder.tab_name.setText(topicLabel.getTopic_poly_multi().getTopic_poly_title());
        }

    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        TopicLabel topicLabel = data.get(position);
        // A positive id marks a real topic label and anything else a header, e.g. id 5 gives
        // TOPIC_LABEL while id 0 or -1 gives LABEL_NAME.
        return topicLabel.getId() > 0?TOPIC_LABEL:LABEL_NAME;
    }

    class ListItemView extends RecyclerView.ViewHolder {
        public TextView label_name;
        public TextView join_num;
        public TextView topic_num;
        public View topic_label_root;
        public ListItemView(View v){
            super(v);
            label_name = (TextView) v.findViewById(R.id.label_name);
            join_num = (TextView) v.findViewById(R.id.join_num);
            topic_num = (TextView) v.findViewById(R.id.topic_num);
            topic_label_root = v.findViewById(R.id.topic_label_root);
            // Fake bold is applied to the paint once when the holder is created; because holders
            // are reused, every label row keeps it.
            label_name.getPaint().setFakeBoldText(true);
        }
    }
    class LabelNameHolder extends RecyclerView.ViewHolder{
        public TextView tab_name;
        public View line;
        public LabelNameHolder(View view){
            super(view);
            tab_name = (TextView)view.findViewById(R.id.tab_name);
            line = view.findViewById(R.id.line);
        }
    }

    /**
     * Below 1000 the plain number is returned, below 10000 the value in thousands with "K",
     * otherwise the value in ten-thousands with "W": 999 gives "999", 2500 gives
     * formatDecimal(2.5)+"K", 123456 gives formatDecimal(12.3456)+"W", with rounding left to
     * ToolsUtils.formatDecimal.
     */
    private String numFormat(int num) {
        if (num < 1000) {
            return num + "";
        } else if (num < 10000) {
            return ToolsUtils.formatDecimal(num / 1000.0) + "" + "K";
        } else {
            return ToolsUtils.formatDecimal(num / 10000.0) + "" + "W";
        }
    }
}
