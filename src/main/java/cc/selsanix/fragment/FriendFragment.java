/*
 * Shows the user's friends, with one extra service entry on top when the IM client reports any
 * public service account. onActivityCreated asks for the service list, builds the adapter over the
 * friends list, and listens for clicks. The service reply can arrive before or after setFriends
 * refills the list. hasPublicService makes sure the entry is added again after each refill, and
 * added only once by the callback. A click opens either a public service conversation or a private
 * chat.
 */
package cc.selsanix.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cc.selsanix.R;
import cc.selsanix.adapter.FriendAdpter;
import cc.selsanix.app.AppState;
import cc.selsanix.datacenter.model.Friend;

import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.PublicServiceProfileList;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class FriendFragment extends Fragment implements AdapterView.OnItemClickListener{

	private ListView listView;

	private FriendAdpter adapter;

	/**
	 * Starts false and is set true only by PublicServiceCallback. Once it is true, every
	 * setFriends call adds the service entry again.
	 */
	boolean hasPublicService = false;

	/**
	 * The list object the adapter shows. The one-argument constructor keeps the caller's list
	 * object itself, so the service entry is inserted into that list too.
	 */
	private List<Friend> friends = new ArrayList<Friend>(); 
	
	/**
	 * A single Friend instance, reused each time the entry is inserted.
	 */
	private Friend serviceFriend = new Friend();

	public FriendFragment(){

	}

	public FriendFragment(List<Friend> friends){
		this.friends = friends;
	}
	
	private void loadPublicServices(){
		// Asynchronous; the result comes back in PublicServiceCallback.
		RongIM.getInstance().getRongIMClient().getPublicServiceList(new PublicServiceCallback(this));
	}
	
	/**
	 * The entry is marked by friend id "selsanix" and id -1. onItemClick recognises it by that
	 * friend id. Each call inserts at index 0.
	 */
	final void addServiceFriend(){
		if (hasPublicService) {
			serviceFriend.setFriendId("selsanix");
			serviceFriend.setId(-1);
			serviceFriend.setUserId(AppState.currentUser.getUser_id());
			friends.add(0, serviceFriend);
		}
	}

	/**
	 * Refills the list the adapter shows (the adapter exists only after onActivityCreated).
	 */
	public void setFriends(List<Friend> friends){
		// Clearing first also drops the old service entry, so addServiceFriend doesn't leave a
		// duplicate.
		this.friends.clear();
		this.friends.addAll(friends);
		addServiceFriend();
		if (adapter != null) adapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The request goes out before the adapter exists. An early reply inserts the entry into
		// friends and skips the notify, and the adapter built next over the same list still shows
		// it.
		loadPublicServices();
		adapter = new FriendAdpter(getActivity(), friends);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.friend_fragment, container, false);
		listView = (ListView)view.findViewById(R.id.freind_list);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		final Friend friend = (Friend)parent.getAdapter().getItem(position);
		try{
			if (RongIM.getInstance() != null){
				// The service entry opens a public service conversation. Every other friend opens
				// a private chat by friend id. Any exception here is logged.
				if ("selsanix".equals(friend.getFriendId())) {
					RongIM.getInstance().startConversation(getActivity(), Conversation.ConversationType.PUBLIC_SERVICE, "selsanix", getString(R.string.app_name));
				}else{
					// A friend without friend info throws here, and the catch below logs it.
					RongIM.getInstance().startPrivateChat(getActivity(), friend.getFriendId(), friend.getFriendInfo().getFull_name());
				}
			}
		}catch (Exception e){
			Log.e("FriendFragment", "Could not start conversation", e);
		}
	}

	@Override
	public void onPause() {
		// Ends the analytics page timing before the fragment pauses.
		MobclickAgent.onPageEnd(getString(R.string.acontacts_friends));
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getString(R.string.acontacts_friends));
	}

	/**
	 * Any public service account puts the service entry at the top of the list.
	 */
	static class PublicServiceCallback extends RongIMClient.ResultCallback<PublicServiceProfileList> {
		private final FriendFragment fragment;

		PublicServiceCallback(FriendFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onSuccess(PublicServiceProfileList list) {
			// The hasPublicService check stops repeated replies from inserting the entry twice. A
			// null or empty service list changes nothing.
			if (list != null && list.getPublicServiceData() != null && list.getPublicServiceData().size() > 0 && !fragment.hasPublicService) {
				fragment.hasPublicService = true;
				fragment.addServiceFriend();
				if (fragment.adapter != null) {
					fragment.adapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onError(RongIMClient.ErrorCode errorCode) {
		}
	}
}
