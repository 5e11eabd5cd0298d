/*
 * Lists users in a ListView. Each row is a UserInfoWithFollowshipItem that shows the user and
 * their intro, with its follow-state icon hidden. The adapter holds the list by reference, and
 * setData swaps in a new list and refreshes the view.
 */
package cc.selsanix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.component.CircleImageView;
import cc.selsanix.component.UserInfoWithFollowshipItem;
import cc.selsanix.datacenter.model.User;

import java.util.ArrayList;
import java.util.List;

public class BlackUserListAdapter extends BaseAdapter{
	
	private BaseActivity activity ;
	private LayoutInflater inflater;
	private List<User> data = new ArrayList<>();
	
	private boolean showCountry = true;
	private boolean paddingBottom = false;
	
	public BlackUserListAdapter(BaseActivity activity, List<User> data) {
		this.activity = activity;
		this.data = data;
		this.inflater = LayoutInflater.from(activity);
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public User getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids don't tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.black_user_list_item, null);
			UserInfoWithFollowshipItem view = (UserInfoWithFollowshipItem) convertView.findViewById(R.id.userinfo_with_followship);
			// The tag holds the inner item view itself, so recycled rows skip the findViewById
			// lookup.
			convertView.setTag(view);
		}
		UserInfoWithFollowshipItem view = (UserInfoWithFollowshipItem) convertView.getTag();
		try {
			User u = getItem(position);
			// A null intro is shown as an empty string. Any exception while binding is ignored,
			// and the row keeps whatever it showed before.
			view.setUserInfo(u, u.getIntro() == null ? "" : u.getIntro());
			view.hideFollowshipIcon();
		} catch( Exception e ) {
		}
		return convertView;
	}
	/**
	 * The list is kept by reference, so later changes to it show up on the next refresh.
	 */
	public void setData(List<User> data) {
		this.data = data;
		notifyDataSetChanged();
	}
	public class ListItemView { // outer list item
		public CircleImageView head_pic;
		public TextView name;
	}
	public void setPaddingBottom(boolean v) {
		this.paddingBottom = v;
	}

}
