/*
 * Shows two tabs, recent conversations and friends, in a ViewPager with a tab indicator, and asks
 * the server for the friend list on create. syncFriends takes a JSON array of friend ids and
 * stores them for the current user on a background thread. The handler then reloads the friends
 * page from friendDataStore on the main thread. The same reload runs when the friends tab is
 * selected and on each resume. Every read uses AppState.currentUser, so a user must be signed in.
 */
package cc.selsanix.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.app.AppState;
import cc.selsanix.common.ApiUrls;
import cc.selsanix.component.MyConversationListFragment;
import cc.selsanix.datacenter.model.Friend;
import cc.selsanix.fragment.FriendFragment;
import cc.selsanix.net.callback.ContactsCallback;
import cc.selsanix.net.http.client.HttpClient;

import com.viewpagerindicator.TabPageIndicator;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ContactsActivity extends BaseActivity implements View.OnClickListener {
	String tag = "ContactsActivity";
	List<Friend> friends = new ArrayList<Friend>();
	private ViewPager viewPager;
	/**
	 * Static, so the titles from the latest onCreate are shared by every instance; the adapter
	 * reads them for both the page count and the labels.
	 */
	private static String[] titles = null;
	Handler handler = new ContactsHandler(this);
	FriendFragment friendFragment;

	/**
	 * FragmentPagerAdapter calls getItem only when a page's fragment is not yet in the fragment
	 * manager, so friendFragment is set once page 1 is first built.
	 */
	class ContactsPagerAdapter extends FragmentPagerAdapter {
		public ContactsPagerAdapter(FragmentManager fm) {
			super(fm);
		}
	
		@Override
		public int getCount() {
			return titles.length;
		}
	
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = MyConversationListFragment.getInstance();
				Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon().appendPath("conversationlist")
						.appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话非聚合显示
						.appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "true")//设置群组会话聚合显示
						.appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")//设置讨论组会话非聚合显示
						.appendQueryParameter(Conversation.ConversationType.PUBLIC_SERVICE.getName(), "false")//设置公共服务号会话非聚合显示
						.appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "true")//设置系统会话聚合显示
						.appendQueryParameter(Conversation.ConversationType.APP_PUBLIC_SERVICE.getName(), "false")//设置公共服务号会话非聚合显示
						.build();
				((MyConversationListFragment) fragment).initFragment(uri);
				break;
			case 1:
				// Page 1 starts with the friends already stored for the current user; a later sync
				// replaces them through setFriends.
				friends = AppState.friendDataStore.getFriends(AppState.currentUser.getUser_id());
				friendFragment = new FriendFragment(friends);
				fragment = friendFragment;
				Bundle args = new Bundle();
				args.putString("arg", titles[position]);
				fragment.setArguments(args);
				break;
			}
			return fragment;
		}
	
		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position % titles.length];
		}
	}
	
	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isRestarting) {
			return;
		}
		setContentView(R.layout.activity_contacts);
		// The titles must exist before the adapter is attached, because getCount reads
		// titles.length.
		titles = new String[2];
		titles[0] = getString(R.string.acontacts_recently);
		titles[1] = getString(R.string.acontacts_friends);
		ContactsPagerAdapter adapter = new ContactsPagerAdapter(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(adapter);
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);
		indicator.setOnPageChangeListener(new PageChangeListener(this));
		ContactsCallback callback = new ContactsCallback(this);
		// The token goes in the query string, as in the other requests in these screens.
		String url = ApiUrls.friendListUrl + "?access_token=" + AppState.accessToken;
		HttpClient.get(url, null, callback);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_reg_contacts_info, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		if (item.getItemId() == R.id.action_next) {
			openActivity(UserSearchActivity.class);
		}
		else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
	
	@Override
	protected boolean showBackButton() {
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setTitleText(getString(R.string.title_activity_contacts));
		// friendFragment stays null until page 1 has been built, so nothing is reloaded before
		// then.
		if ((!isRestarting) && (friendFragment != null)) {
			friends = AppState.friendDataStore.getFriends(AppState.currentUser.getUser_id());
			friendFragment.setFriends(friends);
		}
	}
	
	public void syncFriends(JSONArray ids) {
		FriendsLoadThread thread = new FriendsLoadThread(this, ids);
		// Each call starts a new thread, so two syncs may overlap; each ends with its own reload
		// message.
		thread.start();
	}

	/**
	 * Refreshes the friends page once the friend ids are stored.
	 */
	static class ContactsHandler extends Handler {
		/**
		 * The weak reference lets the activity be collected while messages are still queued;
		 * handleMessage then does nothing.
		 */
		private final java.lang.ref.WeakReference<ContactsActivity> ref;

		ContactsHandler(ContactsActivity activity) {
			ref = new java.lang.ref.WeakReference<ContactsActivity>(activity);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			ContactsActivity activity = ref.get();
			// The handler is created with the activity on the main thread, so this runs on the
			// main thread and may update the fragment.
			if (activity != null && activity.friendFragment != null) {
				activity.friends = AppState.friendDataStore.getFriends(AppState.currentUser.getUser_id());
				activity.friendFragment.setFriends(activity.friends);
			}
		}
	}

	/**
	 * Reloads the friend list whenever the friends page comes into view.
	 */
	static class PageChangeListener implements ViewPager.OnPageChangeListener {
		private final ContactsActivity activity;

		PageChangeListener(ContactsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPageSelected(int position) {
			// Index 1 is the friends tab. The reload goes through the handler instead of running
			// here.
			if (position == 1) {
				activity.handler.sendEmptyMessage(0);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * Stores the server's friend ids for the current user off the UI thread, then tells the handler.
	 */
	static class FriendsLoadThread extends Thread {
		/**
		 * A strong reference, so the activity is held until run returns.
		 */
		private final ContactsActivity activity;
		private final JSONArray ids;

		FriendsLoadThread(ContactsActivity activity, JSONArray ids) {
			this.activity = activity;
			this.ids = ids;
		}

		@Override
		public void run() {
			List<String> friendIds = new ArrayList<String>();
			for (int i = 0; i < ids.length(); i++) {
				friendIds.add(ids.optString(i));
			}
			// The message is sent only after saveFriends returns, so the handler reads the new
			// list.
			AppState.friendDataStore.saveFriends(AppState.currentUser.getUser_id(), friendIds);
			activity.handler.sendEmptyMessage(0);
		}
	}
}
