/*
 * Displays users mixed with section headers. An entry whose user id is the string "-1" becomes a
 * header showing the R.string.user_recommend text, and every other entry becomes a
 * UserInfoWithFollowshipItem row. Each user row gets a click listener bound to its item view. That
 * listener calls syncFollowship(0) at once when the item has no followship. When it has one, the
 * listener calls syncFollowship(1) only after the user accepts a confirmation dialog shown by the
 * activity.
 */
package cc.selsanix.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.component.MessageDialog;
import cc.selsanix.component.UserInfoWithFollowshipItem;
import cc.selsanix.datacenter.model.User;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private BaseActivity activity;
    /**
     * The empty list is replaced in the constructor, so data refers to the caller's list rather
     * than a copy.
     */
    private List<User> data = new ArrayList<User>();
    private static final int USER = 1;
    private static final int LABEL_NAME = 2;

    public UserListAdapter(BaseActivity activity , List<User> userList){
        this.activity = activity;
        data = userList;
        inflater = LayoutInflater.from(activity);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder itemHolder = null;
        if(USER == viewType){
            itemHolder = new UserHolder(inflater.inflate(R.layout.userinfo_with_followship_item,parent,false));
        }else {
            View view = inflater.inflate(R.layout.topic_label_item_tab , parent , false);
            itemHolder = new LabelNameHolder(view);
        }
        return itemHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        User user = data.get(position);
        if (USER == getItemViewType(position)){
            UserHolder viewHolder = (UserHolder) holder;
            // A null intro is passed on as an empty string.
            viewHolder.userInfoWithFollowshipItem.setUserInfo(user, user.getIntro()==null?"":user.getIntro());
            // A new listener is created on each bind so it refers to the item view of this holder.
            viewHolder.userInfoWithFollowshipItem.setOperationClickListener(new OperationClickListener(viewHolder.userInfoWithFollowshipItem));
        }else {
            LabelNameHolder labelNameHolder = (LabelNameHolder)holder;
            labelNameHolder.tab_name.setText(activity.getString(R.string.user_recommend));
            // The header at position 0 hides its divider line; headers further down show it.
            if (position == 0){
                labelNameHolder.line.setVisibility(View.GONE);
            }else {
                labelNameHolder.line.setVisibility(View.VISIBLE);
            }
        }

    }

    private class OperationClickListener implements View.OnClickListener{
        private UserInfoWithFollowshipItem userInfoWithFollowshipItem;
        public OperationClickListener(UserInfoWithFollowshipItem userInfoWithFollowshipItem){
            this.userInfoWithFollowshipItem = userInfoWithFollowshipItem;
        }
        @Override
        public void onClick(View v) {
            // Only clicks from the view with id followship_operation are handled; any other id
            // falls through the switch and does nothing.
            switch (v.getId()){
                case R.id.followship_operation:
                    // With no followship object syncFollowship(0) runs at once; otherwise the
                    // R.string.delete_follow dialog is shown, confirm calls syncFollowship(1) and
                    // cancel leaves everything unchanged.
                    if(userInfoWithFollowshipItem.getFollowship()==null){
                        userInfoWithFollowshipItem.syncFollowship(0);
                    }else {
                        activity.showConfirmDialog(activity.getString(R.string.tip), activity.getString(R.string.delete_follow),
                                new MessageDialog.MessageDialogListener() {
                                    @Override
                                    public void confirm() {
                                        userInfoWithFollowshipItem.syncFollowship(1);
                                    }

                                    @Override
                                    public void cancel() {

                                    }
                                });
                    }
                    break;
            }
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
        User user = data.get(position);
        // Calling equals on the literal keeps this null-safe: a user whose id is null is treated
        // as a USER row.
        return "-1".equals(user.getUser_id())?LABEL_NAME:USER;
    }

    /**
     * Uses the same topic_label_item_tab layout ids (tab_name and line) as the topic label
     * headers.
     */
    class LabelNameHolder extends RecyclerView.ViewHolder{
        public TextView tab_name;
        public View line;
        public LabelNameHolder(View view){
            super(view);
            tab_name = (TextView)view.findViewById(R.id.tab_name);
            line = view.findViewById(R.id.line);
        }
    }
    private class UserHolder extends RecyclerView.ViewHolder{
        UserInfoWithFollowshipItem userInfoWithFollowshipItem;
        public UserHolder(View itemView) {
            super(itemView);
            // The root of userinfo_with_followship_item is cast directly, so that layout's root
            // element has to be a UserInfoWithFollowshipItem or this constructor throws
            // ClassCastException.
            userInfoWithFollowshipItem=(UserInfoWithFollowshipItem)itemView;
        }
    }
}
