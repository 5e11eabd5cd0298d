/*
 * Binds a list of UIContact entries into RecyclerView rows, where each row is a
 * UserInfoWithFollowshipItem showing the contact's user and intro text. Each bind attaches a fresh
 * OperationClickListener that holds that row's item. A tap on the follow operation calls
 * syncFollowship(0) at once when the item has no followship. When it has one, the activity's
 * message dialog asks first, and syncFollowship(1) runs only on confirm. The contact list is held
 * by reference, so changes to it must be followed by the adapter's notify calls.
 */
package cc.selsanix.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.component.MessageDialog;
import cc.selsanix.component.UserInfoWithFollowshipItem;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.im.model.UIContact;

import java.util.List;

public class FansListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private BaseActivity baseActivity;
    private List<UIContact> data;

    public FansListAdapter(BaseActivity baseActivity, FragmentManager fm, List<UIContact> data) {
        this.inflater = LayoutInflater.from(baseActivity);
        this.baseActivity = baseActivity;
        this.data = data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are the row positions, so an id follows the position rather than the contact, and a
        // moved row gets a different id.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent with attachToRoot false, so the parent's layout params apply
        // while RecyclerView attaches the view itself.
        View view = inflater.inflate(R.layout.userinfo_with_followship_item, viewGroup, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        UIContact contact = data.get(i);
        ViewHolder vh = (ViewHolder) viewHolder;
        User user = contact.getUser();
        // A null intro is passed as an empty string, so the item never receives null as its second
        // text.
        vh.userInfoWithFollowshipItem.setUserInfo(user, user.getIntro() == null ? "" : user.getIntro());
        // A new listener is made on every bind so it points at the item of the row now bound,
        // because holders are reused across positions.
        vh.userInfoWithFollowshipItem.setOperationClickListener(new OperationClickListener(vh.userInfoWithFollowshipItem));
        vh.userInfoWithFollowshipItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        public UserInfoWithFollowshipItem userInfoWithFollowshipItem;

        public ViewHolder(View v) {
            super(v);
            // The layout's root view must itself be a UserInfoWithFollowshipItem; any other root
            // type fails this cast with ClassCastException.
            userInfoWithFollowshipItem = (UserInfoWithFollowshipItem) v;
        }
    }

    private class OperationClickListener implements View.OnClickListener {

        private UserInfoWithFollowshipItem userInfoWithFollowshipItem;

        public OperationClickListener(UserInfoWithFollowshipItem userInfoWithFollowshipItem) {
            this.userInfoWithFollowshipItem = userInfoWithFollowshipItem;
        }

        @Override
        public void onClick(View v) {
            // Only clicks from the view with id followship_operation do anything; any other id
            // falls through the switch.
            switch (v.getId()) {
                case R.id.followship_operation:
                    // With no followship the sync runs straight away. With one, the change waits
                    // for the user to confirm, and cancel leaves everything as it was.
                    if (userInfoWithFollowshipItem.getFollowship() == null) {
                        userInfoWithFollowshipItem.syncFollowship(0);
                    } else {
                        baseActivity.showMessageDialog(baseActivity.getString(R.string.tip), baseActivity.getString(R.string.delete_follow),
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
}
