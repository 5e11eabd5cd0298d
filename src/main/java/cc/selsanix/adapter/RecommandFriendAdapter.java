/*
 * Shows recommended users with a follow toggle. Opening the row's head area launches the user's
 * web home page. Follow choices live in a map keyed by user id, where 1 means marked as followed.
 * Every user starts at 1, and each tap flips the entry and redraws that row's icon in place.
 * getMap exposes the live map so the caller can read the choices, and updateData resets the map
 * for a new set of users without replacing the list that is displayed.
 */
package cc.selsanix.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.WebActivity;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.datacenter.model.FollowShip;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.utils.MobclickAgentEvent;
import cc.selsanix.utils.UserUtil;
import cc.selsanix.utils.UserAuthIconUtil;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;

public class RecommandFriendAdapter extends RecyclerView.Adapter<RecommandFriendAdapter.ViewHolder> {

    private final Context context;
    private final List<User> mData;
    /**
     * Value 1 shows the following state and 0 the follow state. A missing id reads as null, which
     * never equals 1, so it also shows as not followed.
     */
    private HashMap<String, Integer> map = new HashMap<>();

    /**
     * Clears the map and marks every given user as 1. mData is left as it is and nothing is
     * notified, so visible rows change only on their next bind. Displayed users absent from the
     * new list then show as not followed.
     */
    public void updateData(List<User> mData) {
        map.clear();
        for (User user : mData) {
            map.put(user.getUser_id(), 1);
        }
    }

    /**
     * Returns the live map, not a copy, so caller edits show up on the next bind.
     */
    public HashMap<String, Integer> getMap() {
        return map;
    }

    /**
     * The list is kept by reference, and every initial user is pre-marked as followed.
     */
    public RecommandFriendAdapter(Context mContext, List<User> mData) {
        this.context = mContext;
        this.mData = mData;
        for (User user : mData) {
            map.put(user.getUser_id(), 1);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_reco_friend, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Shared by all rows, so the user comes from the view tag set in onBindViewHolder. It opens
     * HttpConstants.USER_HOME_URL + "/" + user id; for id "42" the path ends in "/42".
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MobclickAgentEvent.onEvent(context, "10");
            Intent goToStudent = new Intent(context, WebActivity.class);
            User user = (User) view.getTag();
            goToStudent.putExtra("url", HttpConstants.USER_HOME_URL + "/" + user.getUser_id());
            context.startActivity(goToStudent);
        }
    };

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            final User user = mData.get(position);
            FollowShip followship = user.getFollowship();
            // Reset on every bind because rows are recycled: the follow control is shown and the
            // send status is hidden.
            holder.layout_add_attention.setVisibility(View.VISIBLE);
            holder.message_send_status.setVisibility(View.GONE);

            // The following state needs both a non-null followship and a map value of 1. For id
            // "7" with map value 1 but a null followship, the follow icon shows, the first tap
            // sets 0, and the icon does not visibly change.
            if (followship != null) {
                if (Integer.valueOf(1).equals(map.get(user.getUser_id()))) {
                    holder.iv_add_attention.setImageResource(R.drawable.user_button_following);
                    holder.tv_attention_tip.setText(context.getResources().getString(R.string.followed));
                    holder.tv_attention_tip.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_add_attention.setImageResource(R.drawable.user_button_follow);
                    holder.tv_attention_tip.setVisibility(View.GONE);
                }
            } else {
                holder.iv_add_attention.setImageResource(R.drawable.user_button_follow);
                holder.tv_attention_tip.setVisibility(View.GONE);
            }
            // A new listener per bind captures this row's user and holder. It edits the map and
            // the views directly without notifying the adapter.
            holder.layout_add_attention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggle: 1 becomes 0, and anything else, 0 or missing, becomes 1.
                    if (Integer.valueOf(1).equals(map.get(user.getUser_id()))) {
                        map.put(user.getUser_id(), 0);
                        holder.iv_add_attention.setImageResource(R.drawable.user_button_follow);
                        holder.tv_attention_tip.setVisibility(View.GONE);
                    } else {
                        map.put(user.getUser_id(), 1);
                        holder.iv_add_attention.setImageResource(R.drawable.user_button_following);
                        holder.tv_attention_tip.setText(context.getResources().getString(R.string.followed));
                        holder.tv_attention_tip.setVisibility(View.VISIBLE);
                    }
                }
            });
            //设置数据
            holder.layout_add_attention.setTag(user);
            // Read back by the shared clickListener to learn which user's page to open.
            holder.layout_head.setTag(user);

            holder.name.setText(user.getFull_name());
            holder.tv_certify_info.setText(user.getAuth_name());

            UserAuthIconUtil.showAuthIcon(context, user, holder.auth_identity);

            holder.layout_head.setOnClickListener(clickListener);

            // crossFade animates the load, and default_avatar_user covers a failed or null URL.
            Glide.with(context).load(user.getAvatar_small()).crossFade().error(R.drawable.default_avatar_user).into(holder.user_head_pic);
        } catch (Exception e) {
            // A failure is only printed, leaving the row partly bound.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return mData != null ? mData.size() : 0;
    }

    /**
     * Looks up the row's child views once so binds do not search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public View layout_add_attention;
        public View message_send_status;
        public ImageView iv_add_attention;
        public TextView tv_attention_tip;
        public View layout_head;
        public TextView name;
        public TextView tv_certify_info;
        public ImageView user_head_pic;
        public ImageView auth_identity;

        public ViewHolder(View itemView) {
            super(itemView);

            layout_add_attention = itemView.findViewById(R.id.layout_add_attention);
            message_send_status = itemView.findViewById(R.id.message_send_status);
            iv_add_attention = (ImageView) itemView.findViewById(R.id.iv_add_attention);
            tv_attention_tip = (TextView) itemView.findViewById(R.id.tv_attention_tip);
            layout_head = itemView.findViewById(R.id.layout_head);
            name = (TextView) itemView.findViewById(R.id.name);
            tv_certify_info = (TextView) itemView.findViewById(R.id.tv_certify_info);
            user_head_pic = (ImageView) itemView.findViewById(R.id.user_head_pic);
            auth_identity = (ImageView) itemView.findViewById(R.id.auth_identity);
        }
    }
}
