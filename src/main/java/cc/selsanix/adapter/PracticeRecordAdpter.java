/*
 * Shows each OrderTraining as a row with the other party's name, avatar, country flag, amount,
 * creation time and a status label. The direction argument picks the other party: 1 shows the
 * teacher, and any other value shows the student, both looked up in AppState.userRepository.
 * setState works out the status label from the order status, the payment status and the logged-in
 * user's role in the order. getView keeps a recycled row only when it already shows the same
 * order_sn, and otherwise inflates and binds a fresh row, recording it in lmap by position.
 */
package cc.selsanix.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.app.AppState;
import cc.selsanix.common.Constants;
import cc.selsanix.component.CircleImageView;
import cc.selsanix.datacenter.model.OrderTraining;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.utils.AvatarLoadListener;
import cc.selsanix.utils.ImageUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PracticeRecordAdpter extends BaseAdapter {
    private final static String TAG = "PracticeRecordAdpter";
    private List<OrderTraining> data = new ArrayList<OrderTraining>();
    private int direction;
    private Context context;
    private LayoutInflater inflater;

    HashMap<Integer, View> lmap = new HashMap<Integer, View>();

    private AssetManager assetManager = null;

    /**
     * direction equal to 1 shows the teacher in each row, and any other value shows the student.
     */
    public PracticeRecordAdpter(Context context, List<OrderTraining> orderTrainings, int direction) {
        this.context = context;
        this.data = orderTrainings;
        this.inflater = LayoutInflater.from(context);
        this.assetManager = context.getAssets();
        this.direction = direction;

    }

    /**
     * AppState.loginUser and the order's status fields must be non-null, otherwise the exception
     * reaches getView's catch. For accepted orders the label depends on payment status and on
     * whether the current user is the teacher; for example, a Paid order reads not_delivered for
     * the teacher in the highlight color, and accepted for the student. Unmatched statuses leave
     * the view's text untouched. Colors are never reset here because each call gets a freshly
     * inflated row.
     */
    private void setState(OrderTraining orderTraining, TextView tv_state) {
        if (orderTraining.getOrder_status().equals(Constants.OrderStatus.Accept.getValue())) { //已经接受的预约
            if (orderTraining.getTeacher_user_id().equals(AppState.loginUser.getUser_id())) {//如果我是老师
                if (orderTraining.getPay_status().equals(Constants.PayStatus.Unpaid.getValue())) {
                    tv_state.setText(context.getString(R.string.unpaid));
                } else if (orderTraining.getPay_status().equals(Constants.PayStatus.Paid.getValue())) {
                    tv_state.setText(context.getString(R.string.not_delivered));
                    tv_state.setTextColor(Color.parseColor("#FC5F65"));
                } else if (orderTraining.getPay_status().equals(Constants.PayStatus.Delivered.getValue())) {
                    tv_state.setText(context.getString(R.string.waiting_clearing));
                } else if (orderTraining.getPay_status().equals(Constants.PayStatus.Settled.getValue())) {
                    tv_state.setText(context.getString(R.string.settled));
                } else if (orderTraining.getPay_status().equals(Constants.PayStatus.Refund.getValue())) {
                    tv_state.setText(context.getString(R.string.process_a_refund));
                    tv_state.setTextColor(Color.parseColor("#FC5F65"));
                } else if (orderTraining.getPay_status().equals(Constants.PayStatus.Refunded.getValue())) {
                    tv_state.setText(context.getString(R.string.refund_to_students));
                } else if (orderTraining.getPay_status().equals(Constants.PayStatus.Appeal.getValue())) {
                    tv_state.setText(context.getString(R.string.appeal));
                    tv_state.setTextColor(Color.parseColor("#FC5F65"));
                }
            } else {//如果我是学生
                if (orderTraining.getPay_status().equals(Constants.PayStatus.Unpaid.getValue())) {
                    tv_state.setText(context.getString(R.string.unpaid));
                } else if (orderTraining.getPay_status().equals(Constants.PayStatus.Paid.getValue())) {
                    tv_state.setText(context.getString(R.string.accepted));
                } else if (orderTraining.getPay_status().equals(Constants.PayStatus.Delivered.getValue())) {
                    tv_state.setText(context.getString(R.string.not_settled));
                    tv_state.setTextColor(Color.parseColor("#FC5F65"));
                } else if (orderTraining.getPay_status().equals(Constants.PayStatus.Settled.getValue())) {
                    tv_state.setText(context.getString(R.string.settled));
                } else if (orderTraining.getPay_status().equals(Constants.PayStatus.Refund.getValue())) {
                    tv_state.setText(context.getString(R.string.refund));
                } else if (orderTraining.getPay_status().equals(Constants.PayStatus.Refunded.getValue())) {
                    tv_state.setText(context.getString(R.string.refunded));
                } else if (orderTraining.getPay_status().equals(Constants.PayStatus.Appeal.getValue())) {
                    tv_state.setText(context.getString(R.string.appeal));
                    tv_state.setTextColor(Color.parseColor("#FC5F65"));
                }
            }
        } else if (orderTraining.getOrder_status().equals(Constants.OrderStatus.Untreated.getValue())) {
            if (orderTraining.getOriginator_user_id().equals(AppState.loginUser.getUser_id())) {
                tv_state.setText(context.getString(R.string.waiting_for_each_other_to_accept));
            } else {
                tv_state.setText(context.getString(R.string.you_have_a_new_invitation));
            }
        } else if (orderTraining.getOrder_status().equals(Constants.OrderStatus.Accept.getValue())) {
            tv_state.setText(context.getString(R.string.accepted));
        } else if (orderTraining.getOrder_status().equals(Constants.OrderStatus.Cancel.getValue())) {
            tv_state.setText(context.getString(R.string.cancelled));
        } else if (orderTraining.getOrder_status().equals(Constants.OrderStatus.Refuse.getValue())) {
            tv_state.setText(context.getString(R.string.rejected));
        } else if (orderTraining.getOrder_status().equals(Constants.OrderStatus.Timeout.getValue())) {
            tv_state.setText(context.getString(R.string.failure));
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public OrderTraining getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ListItemView holder = null;
        InputStream input = null;
        try {
            // A recycled row is usable only if its tag holds the holder set below.
            if (convertView != null && convertView.getTag() != null) {
                holder = (ListItemView) convertView.getTag();
            }
            final OrderTraining item = getItem(position);
            // When the order_sn matches, the recycled row is returned as is without rebinding, so
            // a changed status for that order would not be redrawn. A null order_sn throws here
            // and is handled by the outer catch.
            if (holder == null || !(item.getOrder_sn().equals(holder.id))) {
                holder = new ListItemView();
                Log.i(TAG, "position = " + position + " OrderTraining =" + item);
                convertView = inflater.inflate(R.layout.user_practice_item, null);

                holder.name = (TextView) convertView.findViewById(R.id.user_name);
                holder.state = (TextView) convertView.findViewById(R.id.user_state);
                holder.price = (TextView) convertView.findViewById(R.id.pice);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.head_pic = (CircleImageView) convertView.findViewById(R.id.user_head_pic);
                holder.country_pic = (CircleImageView) convertView.findViewById(R.id.user_country_pic);
                holder.id = item.getOrder_sn();
                // Entries are keyed by position, and rebuilding a position replaces its earlier
                // view.
                lmap.put(position, convertView);
                convertView.setTag(holder);

                final User user;
                if (direction == 1) {
                    user = AppState.userRepository.getUser(item.getTeacher_user_id());
                } else {
                    user = AppState.userRepository.getUser(item.getStudent_user_id());
                }

                holder.name.setText(user.getFull_name());
                holder.price.setText("$" + item.getAmount());
                holder.time.setText(item.getCreated_at());
                setState(item, holder.state);
                try {
                    // The flag comes from assets/pic/<country>.png; for example, "US" becomes
                    // pic/us.png. Locale.ROOT keeps the lowercasing independent of the device
                    // language. A missing file or null country is swallowed and leaves the flag
                    // empty.
                    input = assetManager.open("pic/" + user.getCountry().toLowerCase(Locale.ROOT) + ".png");
                    Bitmap bitmap = BitmapFactory.decodeStream(input);
                    holder.country_pic.setImageBitmap(bitmap);
                } catch (Exception e) {
                } finally {
                    // The asset stream is closed whether or not decoding succeeded.
                    if (input != null) {
                        try {
                            input.close();
                        } catch (Exception e) {

                        }
                    }
                }

                String url = user.getAvatar_small();
                // The cache file name is the text after the last slash, so ".../a/b.jpg" gives
                // "b.jpg". A URL without a slash yields the whole string, because lastIndexOf
                // returns -1.
                String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                File file = new File(AppState.storageDir + "/image/" + fileName);
                // A copy cached under storageDir/image is used directly, and otherwise ImageLoader
                // fetches the image from the URL.
                if (file.exists()) {
                    holder.head_pic.setImageBitmap(ImageUtil.loadBitmap(file));
                } else {
                    ImageLoader.getInstance().displayImage(user.getAvatar_small(), holder.head_pic, new AvatarLoadListener());
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "getView", e);
            if (holder != null) {
                // Clearing id makes the next getView that receives this row as convertView fail
                // the order_sn match and rebuild it, instead of reusing a half-bound row.
                holder.id = null;
            }
        }

        // This can be null if an exception happened before inflation while the incoming
        // convertView was null.
        return convertView;
    }

    /**
     * id holds the order_sn that the reuse check in getView compares against.
     */
    public final class ListItemView {
        public CircleImageView country_pic;
        public TextView name;
        public TextView state;
        public TextView time;
        public TextView price;
        public CircleImageView head_pic;
        public String id;
    }


}
