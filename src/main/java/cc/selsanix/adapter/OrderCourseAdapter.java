/*
 * Shows a list of course orders in a RecyclerView, one row per OrderCourse, with the order's
 * profile, course title, price, the amount for the signed-in user, the cover image and a status
 * label. onBindViewHolder first hides the three action buttons and then shows only those that the
 * pay status and buyer role call for. Each bind creates a MyOnClick tied to that row's order.
 * Tapping the user line opens a one-to-one conversation with the other party, and the action
 * buttons open the order detail screen with the order attached.
 */
package cc.selsanix.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.ConversationActivity;
import cc.selsanix.activity.CourseOrderDetailActivity;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.component.CircleImageView;
import cc.selsanix.datacenter.model.OrderCourse;
import cc.selsanix.utils.MobclickAgentEvent;
import cc.selsanix.utils.ToolsUtils;
import cc.selsanix.utils.UserUtil;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class OrderCourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    /**
     * Replaced in the constructor by the caller's list, which is kept by reference and not copied,
     * so rows reflect edits to that list once the adapter is notified.
     */
    private List<OrderCourse> data = new ArrayList<OrderCourse>();
    private BaseActivity baseActivity;

    public OrderCourseAdapter(BaseActivity activity, List<OrderCourse> data){
        this.baseActivity = activity;
        this.data = data;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still lets the row take the parent's layout params.
        return new ListItemView(inflater.inflate(
                R.layout.order_course_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // If any getter in the chain returns null, such as a missing profile or course, the
        // NullPointerException is caught below and logged, and the row keeps whatever was set
        // before the failure.
        try {
            final OrderCourse order = data.get(position);
            ListItemView itemView = (ListItemView) holder;
            // Rows are recycled, so all three buttons are hidden before the status switch shows
            // the needed ones; without this, a reused row would keep buttons from an earlier
            // order.
            itemView.share.setVisibility(View.GONE);
            itemView.refuse.setVisibility(View.GONE);
            itemView.consumption.setVisibility(View.GONE);
            // A fresh listener per bind captures this row's order, so a recycled row never opens
            // the previous order.
            MyOnClick myOnClick = new MyOnClick(order);
            itemView.user_info_line.setOnClickListener(myOnClick);
            itemView.share.setOnClickListener(myOnClick);
            itemView.refuse.setOnClickListener(myOnClick);
            itemView.consumption.setOnClickListener(myOnClick);
            //头像
            itemView.avatar.setImageResource(R.mipmap.default_head);
            // The default head is set just before this so a recycled row does not flash the old
            // avatar while loading; the same image is the error fallback.
            Glide.with(baseActivity.getApplicationContext()).load(order.getProfile().getAvatar_small()).error(R.mipmap.default_head).into(itemView.avatar);

            //昵称
            itemView.user_name.setText(order.getProfile().getFull_name());

            //标题
            itemView.title.setText(order.getCourse().getTitle());

            //金额
            itemView.amount.setText(UserUtil.getCurrencySymbol(order.getCourse().getCurrency()) +ToolsUtils.formatAmount(order.getCourse().getAmount()));

            //实际到账金额
            if(order.getBuyer_user_id().equals(baseActivity.getDataCenter().getCurrentUser().getUser_id())){
                // The buyer sees the initiative currency and amount, and anyone else sees the
                // passive pair. The text is the total_amount1 label, then the currency symbol,
                // then the formatted amount.
                itemView.real_amount.setText(baseActivity.getString(R.string.total_amount1) + UserUtil.getCurrencySymbol(order.getCurrency_initative()) + ToolsUtils.formatAmount(order.getAmount_initative()));
            }else {
                itemView.real_amount.setText(baseActivity.getString(R.string.total_amount1) + UserUtil.getCurrencySymbol(order.getCurrency_passive()) + ToolsUtils.formatAmount(order.getAmount_passive()));
            }
            //图片
            Glide.with(baseActivity.getApplicationContext()).load(order.getCourse().getCover_url()).error(R.mipmap.default_head).into(itemView.cover_url);

            //状态
            switch (order.getPay_status()){
                // Status 1 marks the order as to be consumed. Only the buyer gets the consume
                // button, plus the refund button unless the course type is 3.
                case 1:
                    if(order.getBuyer_user_id().equals(baseActivity.getDataCenter().getCurrentUser().getUser_id())) {
                        itemView.consumption.setVisibility(View.VISIBLE);
                        // The long literal 3L is compared with the course type, so type 3 courses
                        // never show the refund button in status 1 or 2.
                        if(3L != order.getCourse().getType()){
                            itemView.refuse.setVisibility(View.VISIBLE);
                        }
                    }
                    itemView.order_status_label.setTextColor(baseActivity.getResources().getColor(R.color.text_color_cc));
                    itemView.order_status_label.setText(baseActivity.getString(R.string.to_be_consumed));
                    break;
                // Status 2 is pending confirmation. The buyer can only get the refund button,
                // again not for type 3, and never the consume button.
                case 2:
                    //等待中
                    if(order.getBuyer_user_id().equals(baseActivity.getDataCenter().getCurrentUser().getUser_id())){
                        if(3L != order.getCourse().getType()){
                            itemView.refuse.setVisibility(View.VISIBLE);
                        }
                    }
                    itemView.order_status_label.setTextColor(baseActivity.getResources().getColor(R.color.text_color_cc));
                    itemView.order_status_label.setText(baseActivity.getString(R.string.pending_confirmation));
                    break;
                // Statuses 3 and 5 show no buttons and use text_color_55 instead of text_color_cc.
                case 3:
                    //完成状态
                    itemView.order_status_label.setTextColor(baseActivity.getResources().getColor(R.color.text_color_55));
                    itemView.order_status_label.setText(baseActivity.getString(R.string.used));
                    break;
                // Unlike statuses 1 and 2, status 4 shows the refund button to every viewer, with
                // no buyer or course-type check.
                case 4:
                    //退款中
                    itemView.refuse.setVisibility(View.VISIBLE);
                    itemView.order_status_label.setTextColor(baseActivity.getResources().getColor(R.color.text_color_55));
                    itemView.order_status_label.setText(baseActivity.getString(R.string.refunding));
                    break;
                case 5:
                    //退款完成
                    itemView.order_status_label.setTextColor(baseActivity.getResources().getColor(R.color.text_color_55));
                    itemView.order_status_label.setText(baseActivity.getString(R.string.backed_money));
                    break;
            }

        }catch (Exception e){
            Timber.e(e,"OrderCourseAdapter");
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Looks up each child view once per inflated row; the casts assume the order_course_item
     * layout uses these widget types for these ids.
     */
    public class ListItemView extends RecyclerView.ViewHolder {
        public LinearLayout user_info_line;
        public CircleImageView avatar;
        public TextView user_name;//昵称
        public TextView order_status_label;//状态
        public TextView title;//课程标题
        public TextView amount;//金额
        public TextView real_amount;//实际到账
        public ImageView cover_url;//图片
        public Button share;//分享
        public Button refuse;//退款
        public Button consumption;//消费
        public View course_info_lin;//课程

        public ListItemView(View listView) {
            super(listView);
            user_info_line = (LinearLayout) listView.findViewById(R.id.user_info_line);
            avatar = (CircleImageView) listView.findViewById(R.id.avatar);
            user_name = (TextView) listView.findViewById(R.id.user_name);
            order_status_label = (TextView) listView.findViewById(R.id.order_status_label);
            title = (TextView) listView.findViewById(R.id.title);
            amount = (TextView) listView.findViewById(R.id.amount);
            real_amount = (TextView) listView.findViewById(R.id.real_amount);
            cover_url = (ImageView) listView.findViewById(R.id.cover_url);
            share = (Button) listView.findViewById(R.id.share);
            refuse = (Button) listView.findViewById(R.id.refuse);
            consumption = (Button) listView.findViewById(R.id.consumption);
            course_info_lin = listView.findViewById(R.id.course_info_lin);
        }
    }

    /**
     * Holds the order of the row it was built for; onClick picks the action from the clicked
     * view's id.
     */
    public class MyOnClick implements View.OnClickListener{
        private OrderCourse orderCourse;

        public MyOnClick(OrderCourse orderCourse) {
            this.orderCourse = orderCourse;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.user_info_line:
                    // The analytics event is sent before the conversation screen opens.
                    MobclickAgentEvent.onEvent(baseActivity, "course_order_avatar");
                    Intent intent = new Intent(baseActivity, ConversationActivity.class);
                    intent.putExtra("conversation_type", "C2C");
                    // The peer is always the other party. If the current user id equals the buyer
                    // id, the seller is opened; otherwise the buyer is. For example, with buyer
                    // "A", seller "B" and current user "A", the peer is "B".
                    if(orderCourse.getBuyer_user_id().equals(baseActivity.getDataCenter().getCurrentUser().getUser_id())) {
                        intent.putExtra("peer", orderCourse.getSeller_user_id());
                    }else {
                        intent.putExtra("peer", orderCourse.getBuyer_user_id());
                    }
                    baseActivity.openActivity(intent);
                    break;
                case R.id.share:
                    //分享逻辑问题
                    break;
                // Refund and consume fall through to the same detail screen; the order travels
                // under "order_model", so OrderCourse must be a type putExtra accepts.
                case R.id.refuse:
                case R.id.consumption:
                    Intent intent1 = new Intent(baseActivity, CourseOrderDetailActivity.class);
                    intent1.putExtra("order_model",orderCourse);
                    baseActivity.openActivity(intent1);
                    break;
                // Any other clicked id also opens the detail screen for this order.
                default:
                    Intent intent2 = new Intent(baseActivity, CourseOrderDetailActivity.class);
                    intent2.putExtra("order_model",orderCourse);
                    baseActivity.openActivity(intent2);
            }
        }
    }
}
