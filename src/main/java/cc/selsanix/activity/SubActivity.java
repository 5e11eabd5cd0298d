/*
 * Hosts one fragment in the de_content container, chosen from the launching intent. The fragment
 * is either a class named by the extra_fragment_content extra, or the sub-conversation list when
 * the data URI's last path segment is subconversationlist. onCreate adds that fragment and records
 * the target ids and conversation type from the URI, and onNewIntent swaps in a fragment for the
 * new intent. Creating the screen also clears the stored friend-request count.
 */
package cc.selsanix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.component.SubConversationListFragment;

import io.rong.imlib.model.Conversation;

import java.util.Locale;

public class SubActivity extends BaseActivity implements Handler.Callback {
	
	private static final String TAG = SubActivity.class.getSimpleName();
	
	private Handler handler;
	
	private String targetId;
	private String targetIds;
	private Conversation.ConversationType conversationType;
	private String discussionId;
	
	private void handleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String fragmentTag = null;
		Fragment fragment = null;
		
		// The extra takes priority. The data URI is read only when the extra is absent.
		if (intent.getExtras() != null && intent.getExtras().containsKey("extra_fragment_content")) {
			fragment = Fragment.instantiate(this, intent.getExtras().getString("extra_fragment_content"));
			
		} else if (intent.getData() != null) {
			String path = intent.getData().getLastPathSegment();
			
			if (path.equals("subconversationlist")) {
				fragmentTag = "subconversationlist";
				fragment = Fragment.instantiate(this, SubConversationListFragment.class.getCanonicalName());
			}

			targetId = intent.getData().getQueryParameter("targetId");
			targetIds = intent.getData().getQueryParameter("targetIds");
			discussionId = intent.getData().getQueryParameter("discussionId");

			// The conversation type is the last path segment upper-cased, so private becomes
			// PRIVATE. valueOf throws if the result names no ConversationType constant.
			if (targetId != null) {
				conversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.getDefault()));
			} else if (targetIds != null) {
				conversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.getDefault()));
			}
		}

		if (fragment != null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.de_content, fragment, fragmentTag);
			// The fragment goes on the back stack. commitAllowingStateLoss lets this commit even
			// after the state has been saved, at the cost that the change may be lost on restore.
			transaction.addToBackStack(null).commitAllowingStateLoss();
		}
	}

	private void clearFriendMsgCount() {
		SharedPreferences sp = getSharedPreferences("SP", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("add_friend_msg_count");
		// commit writes synchronously, and later readers of add_friend_msg_count get their default
		// value.
		editor.commit();
	}
	
	protected void initFragment() {
		handler = new Handler(this);
		handleIntent(getIntent());
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void onBackPressed() {
		// super pops the fragment back stack when it has entries, and finish then closes the
		// activity anyway, so one back press leaves the screen.
		super.onBackPressed();
		finish();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.de_activity);
		
		initFragment();
		
		clearFriendMsgCount();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this intent. targetId, targetIds,
		// discussionId and conversationType are not read again here and keep their earlier values.
		setIntent(intent);
		
		String fragmentTag = null;
		Fragment fragment = null;
		if (intent.getExtras() != null && intent.getExtras().containsKey("extra_fragment_content")) {
			fragment = Fragment.instantiate(this, intent.getExtras().getString("extra_fragment_content"));
		} else if (intent.getData() != null) {
			String path = intent.getData().getLastPathSegment();
			if (path.equals("subconversationlist")) {
				fragmentTag = "subconversationlist";
				fragment = Fragment.instantiate(this, SubConversationListFragment.class.getCanonicalName());
			}
		}

		if (fragment != null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// replace removes whatever fragment is in de_content, unlike the add used on first
			// creation.
			transaction.replace(R.id.de_content, fragment, fragmentTag);
			transaction.addToBackStack(null).commitAllowingStateLoss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitleText(this.getString(R.string.new_friend));
	}
	
	
}
