/*
 * Shows a friend list split into sections: a starred section first, then one section per initial
 * letter, then "#" for names that do not start with a Latin letter. Each section starts with a
 * header row, and a pinned header follows scrolling. buildContactsList fills every structure in
 * one pass, and all other methods read from them. A flat row position maps to a section by binary
 * search over the section start positions, and to a user by its offset inside that section's list.
 * Starred users appear twice, once in the starred section and once under their letter.
 */
package cc.selsanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.component.PinnedHeaderListView;
import cc.selsanix.component.UserInfoWithFollowshipItem;
import cc.selsanix.datacenter.model.Group;
import cc.selsanix.datacenter.model.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectUserOrGroupAdapter extends BaseAdapter
 implements AbsListView.OnScrollListener, SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter {

	/**
	 * Matches a string whose first character is an ASCII letter; applied to a one-character
	 * initial, so anything else falls into "#".
	 */
	private static final String FORMAT = "^[a-zA-Z].*$";

	private LayoutInflater inflater;
	private Context context;

	/**
	 * Its size is the row count; starred users are added twice so it matches the total of all
	 * section lists.
	 */
	private List<User> mUIContacts = new ArrayList<>();// 保存好友的数据
	private Map<String, List<User>> mMap = new HashMap<String, List<User>>();// 存放的是好友列表数据，key是首字母（"#"作为总类），value是集合
	private List<String> mSections = new ArrayList<String>();// 存放存在的汉语拼音首字母和"#"
	private List<Integer> mPositions = new ArrayList<Integer>();// 存放存在的汉语拼音首字母在listview中的位置
	private Map<String, Integer> mIndexer = new HashMap<String, Integer>();// 根据拼音首字母存放对应的位置
	/**
	 * Boxed copy of mPositions for binary search; null until the first build, which is harmless
	 * because getCount is 0 then and getSectionForPosition returns before touching it.
	 */
	private Object[] mPositionsArray;// 存放列表中每一项的首字母position

	public SelectUserOrGroupAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return mUIContacts.size();
	}

	@Override
	public User getItem(int position) {
		int section = getSectionForPosition(position);
		// Example: with section starts [0,3,7], position 5 is in section 1 and returns the user at
		// offset 2 of that section's list.
		return mMap.get(mSections.get(section)).get(position - getPositionForSection(section));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		int section = getSectionForPosition(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.user_friend_item, parent, false);
			holder = new ViewHolder();
			holder.groupIndex = (TextView) convertView.findViewById(R.id.group_index);
			holder.userinfo_with_followship = (UserInfoWithFollowshipItem) convertView.findViewById(R.id.userinfo_with_followship);
			holder.friend_divider = convertView.findViewById(R.id.friend_divider);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only the first row of a section shows the section title, which serves as the in-list
		// header.
		if (getPositionForSection(section) == position) {
			holder.groupIndex.setVisibility(View.VISIBLE);
			holder.groupIndex.setText(mSections.get(section));
		} else
			holder.groupIndex.setVisibility(View.GONE);

		//设置是否显示分割线
		if (position == getCount() - 1 || section != getSectionForPosition(position + 1)) {
			// The divider is hidden under the last row of the list and the last row of each
			// section, so dividers only separate rows within one section.
			holder.friend_divider.setVisibility(View.GONE);
		} else {
			holder.friend_divider.setVisibility(View.VISIBLE);
		}

		User user = getItem(position);
		String intro = user.getIntro() == null ? "" : user.getIntro();
		holder.userinfo_with_followship.setUserInfo(user, intro);
		return convertView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		// Only a PinnedHeaderListView is given the first visible row; other list types are
		// ignored.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public int getPinnedHeaderState(int position) {
		// 0: gone, 1: visible, 2: pushed up
		if (position < 0 || position >= getCount()) { return 0; }

		int section = getSectionForPosition(position);

		// Returns -1 when this is the last section, so the last section's header is never pushed.
		int nextSectionPosition = getPositionForSection(section + 1);

		// Example: with starts [0,3,7], position 6 is the row just before 7, so the header is
		// pushed up (2).
		if (nextSectionPosition != -1 && position == nextSectionPosition - 1) { return 2; }
		return 1;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		int section = getSectionForPosition(position);
		String title = (String) getSections()[section];
		((TextView) header.findViewById(R.id.group_index)).setText(title);
	}

	@Override
	public Object[] getSections() {
		// A new array is built on every call.
		return mSections.toArray();
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Returns -1 for any index outside the built sections, which getPinnedHeaderState uses to
		// detect the last section.
		if (sectionIndex >= 0 && sectionIndex < mPositions.size()) { return mPositions.get(sectionIndex); }
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= getCount()) return -1;
		int index = Arrays.binarySearch(mPositionsArray, position);
		// A miss returns -(insertion point)-1, so -index-2 is the nearest start below position.
		// Example: starts [0,3,7] and position 5 give -3, then section 1.
		return index >= 0 ? index : -index - 2;
	}

	/**
	 * 数据处理，根据拼音
	 */
	public void buildContactsList(List<User> users, List<Group> groups) {

		int mCount = 0;
		// All structures are reset together so a rebuild leaves no stale sections; an empty users
		// list leaves no sections and a count of 0.
		mUIContacts.clear();
		mSections.clear();
		mMap.clear();
		mPositions.clear();
		mPositionsArray = null;
		mIndexer.clear();

		if (!users.isEmpty()) {
			String star_friend = context.getString(R.string.star_follow);
			for (User user : users) {

				//选择星标好友
				if (user.getFollowship().getIs_star() == 1) {
					// A starred user is added to mUIContacts here and again below, matching its
					// two list entries.
					mUIContacts.add(user);
					if (mSections.contains(star_friend)) {
						mMap.get(star_friend).add(user);
					} else {
						mSections.add(star_friend);
						List<User> list = new ArrayList<User>();
						list.add(user);
						mMap.put(star_friend, list);
					}
				}
				mUIContacts.add(user);
				// The section key is the upper-cased first character of getKeyName.
				String sortString = user.getKeyName().substring(0, 1).toUpperCase();
				if (sortString.matches(FORMAT)) {
				} else {
					sortString = "#";
				}

				if (mSections.contains(sortString)) {
					mMap.get(sortString).add(user);
				} else {
					mSections.add(sortString);
					List<User> list = new ArrayList<User>();
					list.add(user);
					mMap.put(sortString, list);
				}
			}

			// The starred section sorts first, "#" sorts last, and letters sort in natural order
			// between them.
			Collections.sort(mSections, new Comparator<String>() {
				@Override
				public int compare(String o1, String o2) {
					if (star_friend.equals(o1)) return -1;
					if (star_friend.equals(o2)) return 1;
					if ("#".equals(o1)) return 1;
					if ("#".equals(o2)) return -1;
					return o1.compareTo(o2);
				}
			});

			for (List<User> list : mMap.values()) {
				// Users within each section follow User's own natural ordering.
				Collections.sort(list);
			}

			// Start positions accumulate section sizes. Example: sizes 3, 4 and 2 give starts 0, 3
			// and 7, and 9 rows in total.
			for (int i = 0; i < mSections.size(); i++) {
				mIndexer.put(mSections.get(i), mCount);// 存放存在的汉语拼音首字母和与之对应的列表位置
				mPositions.add(mCount);// 存放存在的汉语拼音首字母在列表中的位置
				mCount += mMap.get(mSections.get(i)).size();
			}
		}
		// Runs even when users is empty, which gives an empty array rather than null.
		mPositionsArray = mPositions.toArray();
		notifyDataSetChanged();
	}

	/**
	 * Caches a row's views in its tag so recycled rows skip the findViewById lookups.
	 */
	public final class ViewHolder {
		public TextView groupIndex;

		public UserInfoWithFollowshipItem userinfo_with_followship;
		public View friend_divider;
	}
}
