/*
 * Lists the users the current user follows, grouped into alphabetical sections with a pinned
 * header; a row can open a conversation or unfollow. Each onResume loads the list from the local
 * database and from the network. A non-empty network result wins and, through localUpdateEnabled,
 * blocks any database result that arrives later. ContactAdapter turns the user list into sorted
 * sections with start rows and answers row-to-section lookups by binary search. Unfollow is
 * confirmed in a dialog, and a follow-sync event received while resumed removes that user and
 * rebuilds the sections.
 */
package cc.selsanix.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.ConversationActivity;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.component.MessageDialog;
import cc.selsanix.component.PinnedHeaderListView;
import cc.selsanix.component.UserInfoWithFollowshipItem;
import cc.selsanix.database.DataHelper;
import cc.selsanix.database.DatabaseCallBack;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.http.ApiException;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.ListResult;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.im.model.UIContact;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;

public class FollowFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private PinnedHeaderListView listView;
    private ContactAdapter contactAdapter;
    private List<User> contacts;
    /**
     * True until a non-empty network list arrives during the current resume. The database callback
     * applies its result only while this is true, so a slower database read cannot overwrite
     * network data.
     */
    private boolean localUpdateEnabled = true;
    private BaseActivity activity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.friend_fragment, container, false);
        listView = (PinnedHeaderListView) view.findViewById(R.id.freind_list);
        // The host activity must be a BaseActivity; it is used later to show the unfollow dialog.
        activity = (BaseActivity) getActivity();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contactAdapter = new ContactAdapter(getActivity());
        listView.setAdapter(contactAdapter);
        listView.setFastScrollEnabled(true);
        // The adapter also serves as the scroll listener, so the pinned header follows the first
        // visible row.
        listView.setOnScrollListener(contactAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        // With no contacts the only row is the blank placeholder, which has no contact behind it,
        // so taps on it are ignored.
        if (!contactAdapter.mUIContacts.isEmpty()) {
            // List positions include header views; adapter positions do not.
            int n = position - listView.getHeaderViewsCount();
            UIContact contact = contactAdapter.getContact(n);

            Intent intent = new Intent(getActivity(), ConversationActivity.class);
            // A contact id of 0 selects a one-to-one conversation and any other id a group one.
            // The peer passed along is the display name.
            String type = contact.getId() == 0 ? "C2C" : "Group";
            intent.putExtra("conversation_type", type);
            intent.putExtra("peer", contact.getDisplayName());
            startActivity(intent);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> l, View v, int position, long id) {
        if (position != 0) {
            contactAdapter.getContact(position - listView.getHeaderViewsCount());

        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.contacts_friends));
        // Reset on every resume so the database read below may fill the list until the network
        // answers.
        localUpdateEnabled = true;

        DataHelper.getInstance().getFollowUsers(SelsaNixApp.instance.getCurrentUser().getUser_id(), new DatabaseCallBack<List<User>>() {
            @Override
            public void onError(String message) {

            }

            @Override
            public void onSuccess(List<User> data) {
                if (localUpdateEnabled) {
                    contacts = data;
                    contactAdapter.setContacts(contacts);
                }

            }
        });


        Subscription s = NetworkManager.getInstance().followWithGetList(SelsaNixApp.instance.getCurrentUser().getUser_id(), "1")
                .subscribe(new HttpResponseSubscriber<ListResult<User>>() {
                    @Override
                    public void onSuccess(ListResult<User> user) {
                        // An empty or missing network list is ignored, leaving the database data,
                        // if any, on screen.
                        if (user != null && user.getResp_data() != null && user.getResp_data().size() > 0) {
                            localUpdateEnabled = false;
                            contacts = user.getResp_data();
                            contactAdapter.setContacts(contacts);
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {

                    }
                });
        subscriptions.add(s);

        // Registered here and unregistered in onPause, so follow-sync events are handled only
        // while resumed. This matches setContacts, which ignores calls when the fragment is not
        // resumed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        // clear() ends the requests of this resume but keeps the set usable for the next one.
        subscriptions.clear();

        EventBus.getDefault().unregister(this);
        MobclickAgent.onPageEnd(getString(R.string.contacts_friends));
        super.onPause();
    }

    /**
     * A successful sync that leaves no followship counts as an unfollow: the matching user is
     * removed from contacts and the sections are rebuilt.
     */
    public void onEventMainThread(UserInfoWithFollowshipItem.SyncFollowShipEvent event) {
        if (event.succeed && event.followShip == null) {
            for (User user : contacts) {
                if (TextUtils.equals(event.userId, user.getUser_id())) {
                    contacts.remove(user);
                    // Stops right after the removal; continuing the for-each over a modified
                    // ArrayList would throw ConcurrentModificationException.
                    break;
                }
            }
            this.contactAdapter.setContacts(contacts);
        }
    }

    /**
     * mMap keeps the contacts of each section, mSections the section letters in display order, and
     * mPositions the first row of each section. mPositionsArray is an array copy of mPositions
     * used for binary search. Rows are counted across sections in that order, so every row maps to
     * one section plus an offset inside it.
     */
    private class ContactAdapter extends BaseAdapter implements AbsListView.OnScrollListener,
            SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter {
        private List<UIContact> mUIContacts = new ArrayList<UIContact>();
        private Map<String, List<UIContact>> mMap = new HashMap<String, List<UIContact>>();
        private List<String> mSections = new ArrayList<String>();
        private List<Integer> mPositions = new ArrayList<Integer>();
        private Object[] mPositionsArray;
        private Map<String, Integer> mIndexer = new HashMap<String, Integer>();
        private LayoutInflater inflater;

        public ContactAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public Object getItem(int position) {
            return getContact(position);
        }

        @Override
        public Object[] getSections() {
            return mSections.toArray();
        }

        @Override
        public int getPositionForSection(int section) {
            if (section >= 0 && section < mPositions.size()) {
                return mPositions.get(section);
            }
            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            if (position < 0 || position >= getCount()) {
                return -1;
            }

            int index = Arrays.binarySearch(mPositionsArray, position);
            // A miss returns -(insertion point)-1, so -index-2 is the last section starting before
            // the row. Example with starts [0, 3, 7]: row 5 gives -3 and then 1, the second
            // section; row 3 is an exact hit and gives 1.
            return index >= 0 ? index : -index - 2;
        }

        @Override
        public int getCount() {
            // Reports one row when empty so the blank placeholder page is shown.
            return mUIContacts.size() == 0 ? 1 : mUIContacts.size();
        }

        public UIContact getContact(int position) {
            int section = getSectionForPosition(position);
            // Finds the row's section, then the row's offset from that section's first row. With
            // starts [0, 3, 7], row 5 is item 2 of section 1.
            List<UIContact> uiContacts = mMap.get(mSections.get(section));
            int position2 = position - getPositionForSection(section);
            return uiContacts.get(position2);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view = convertView;
            if (mUIContacts.size() == 0) {
                view = inflater.inflate(R.layout.list_blank_page, parent, false);
            } else {
                int section = getSectionForPosition(position);
                ContactViewHolder viewHolder = null;

                // Views without a holder tag, such as the blank page inflated for an empty list,
                // are not reused; a fresh row is inflated instead.
                if (view == null || view.getTag() == null) {

                    view = inflater.inflate(R.layout.user_friend_item, parent, false);

                    viewHolder = new ContactViewHolder();

                    viewHolder.groupIndexView = (TextView) view.findViewById(R.id.group_index);
                    viewHolder.dividerView = view.findViewById(R.id.friend_divider);
                    viewHolder.userInfoWithFollowshipItem =
                            (UserInfoWithFollowshipItem) view.findViewById(R.id.userinfo_with_followship);

                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ContactViewHolder) view.getTag();
                }

                // The section letter is shown only on the first row of a section.
                if (getPositionForSection(section) == position) {
                    viewHolder.groupIndexView.setVisibility(View.VISIBLE);
                    viewHolder.groupIndexView.setText(mSections.get(section));
                } else {
                    viewHolder.groupIndexView.setVisibility(View.GONE);
                }

                // A divider shows only between two rows of the same section. The last row, and a
                // row followed by a new section, get none.
                if (position == getCount() - 1) {
                    viewHolder.dividerView.setVisibility(View.GONE);
                } else {
                    int nextSection = getSectionForPosition(position + 1);
                    if (section == nextSection) {
                        viewHolder.dividerView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.dividerView.setVisibility(View.GONE);
                    }
                }


                User user = getContact(position).getUser();
                viewHolder.userInfoWithFollowshipItem.setUserInfo(user, user.getIntro() == null ? "" : user.getIntro());

                // A new listener is set on every bind so a recycled row acts on the item it now
                // shows.
                viewHolder.userInfoWithFollowshipItem.setOperationClickListener(new UnfollowClickListener(viewHolder.userInfoWithFollowshipItem));

            }
            return view;
        }

        private void setContacts(List<User> contacts) {
            // Updates are ignored while the fragment is not resumed; the next onResume loads the
            // list again.
            if (!isResumed()) {
                return;
            }
            mUIContacts.clear();
            mSections.clear();
            mMap.clear();
            mPositions.clear();
            mPositionsArray = null;
            mIndexer.clear();

            if (!contacts.isEmpty()) {
                for (User contactInfo : contacts) {
                    UIContact uiContact = new UIContact(0,
                            contactInfo.getUser_id(),
                            contactInfo.getFull_name(),
                            contactInfo.getAvatar_original(),
                            contactInfo.getCountry(),
                            contactInfo);

                    mUIContacts.add(uiContact);
                    // Sections are keyed by the upper-cased first character of the sort key, and
                    // anything that is not a letter goes to "#".
                    String first = uiContact.getSortKey().substring(0, 1).toUpperCase();

                    if (!first.matches("^[a-zA-Z].*$")) {
                        first = "#";
                    }
                    // A letter seen before joins its existing bucket; a new letter gets a new
                    // section and a one-item bucket.
                    if (mSections.contains(first)) {
                        mMap.get(first).add(uiContact);
                    } else {
                        mSections.add(first);
                        List<UIContact> uiContacts = new ArrayList<UIContact>();
                        uiContacts.add(uiContact);
                        mMap.put(first, uiContacts);
                    }
                }

                Collections.sort(mSections, new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        // "#" sorts after every letter and letters sort in String order, so
                        // sections read A to Z and then "#".
                        return "#".equals(lhs) ? 1 : "#".equals(rhs) ? -1 : lhs.compareTo(rhs);
                    }
                });

                // Each bucket is sorted by UIContact's own ordering. mUIContacts stays in input
                // order and is used only for its size.
                for (List<UIContact> uiContacts : mMap.values()) {
                    Collections.sort(uiContacts);
                }

                // Start rows are cumulative: buckets A(2), B(3) and #(1) give starts 0, 2 and 5.
                int position = 0;
                for (int i = 0; i < mSections.size(); i++) {
                    mIndexer.put(mSections.get(i), position);
                    mPositions.add(position);
                    position += mMap.get(mSections.get(i)).size();
                }
            }

            // Also runs for an empty list, leaving an empty array rather than null.
            mPositionsArray = mPositions.toArray();
            notifyDataSetChanged();
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Lets the list reposition its pinned header for the first visible row on every
            // scroll.
            if (view instanceof PinnedHeaderListView) {
                ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
            }
        }

        // 0: header hidden, 1: header visible, 2: header pushed up by the next section
        @Override
        public int getPinnedHeaderState(int position) {
            // The blank placeholder row (no contacts yet) has no section and no header.
            if (mUIContacts.isEmpty() || position < 0 || position >= getCount()) {
                return 0;
            }

            // With starts [0, 3, 7], row 2 is the last row before section 1 and returns 2, so the
            // next header pushes this one up; row 1 returns 1. getPositionForSection gives -1 past
            // the last section, so every row of the last section returns 1.
            int section = getSectionForPosition(position);
            int nextSectionPosition = getPositionForSection(section + 1);
            if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
                return 2;
            }

            return 1;
        }

        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {
            Object[] sections = getSections();
            int section = getSectionForPosition(position);
            // The header shows the title of the section that holds the given row.
            String title = (String) sections[section];
            ((TextView) header.findViewById(R.id.group_index)).setText(title);
        }

        private class ContactViewHolder {
            public TextView groupIndexView;
            public View dividerView;
            public UserInfoWithFollowshipItem userInfoWithFollowshipItem;
        }


    }


    /**
     * Confirms before unfollowing: only the dialog's confirm calls syncFollowship(1) on the row's
     * item, and cancel does nothing.
     */
    private class UnfollowClickListener implements View.OnClickListener {


        private UserInfoWithFollowshipItem userInfoWithFollowshipItem;

        public UnfollowClickListener(UserInfoWithFollowshipItem userInfoWithFollowshipItem) {
            this.userInfoWithFollowshipItem = userInfoWithFollowshipItem;
        }

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.followship_operation:
                    activity.showConfirmDialog(activity.getString(R.string.tip), activity.getString(R.string.delete_follow), new MessageDialog.MessageDialogListener() {
                        @Override
                        public void confirm() {
                            userInfoWithFollowshipItem.syncFollowship(1);
                        }

                        @Override
                        public void cancel() {

                        }
                    });

                    break;
            }

        }
    }


}
