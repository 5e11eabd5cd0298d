/*
 * Reuses the self-introduction editor as a broadcast composer. onCreate clears isSelfIntroduction
 * and changes the hint. The submit menu item posts the text, an optional voice file and its length
 * to the broadcast endpoint. The submitting flag allows only one request at a time, and onCallBack
 * clears it again.
 */
package cc.selsanix.activity;

import android.os.Bundle;
import android.view.MenuItem;

import cc.selsanix.R;
import cc.selsanix.app.AppState;
import cc.selsanix.common.ApiUrls;
import cc.selsanix.net.callback.BroadcastCallback;
import cc.selsanix.net.http.client.ContentTypes;
import cc.selsanix.net.http.client.HttpClient;
import cc.selsanix.utils.SoftInputUtil;
import cc.selsanix.utils.StringUtil;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class BrodcastActivity extends UserSelfIntroductionActivity {
	/**
	 * Blocks repeat submits. onCallBack or a failed submit resets it.
	 */
	private boolean submitting = false;
	
	private void submitBroadcast() {
		SoftInputUtil.hideSoftInput(this);
		try {
			String url = ApiUrls.broadcastUrl + "?access_token=" + AppState.accessToken;
			BroadcastCallback callback = new BroadcastCallback(this);
			RequestParams params = new RequestParams();
			params.put("content", contentEdit.getText());
			// The voice file is attached only when a recording path exists; voice_length is sent
			// either way.
			if (!StringUtil.isEmpty(voicePath)) {
				File file = new File(voicePath);
				params.put("voice", file, ContentTypes.getContentType("cur"));
			}
			params.put("voice_length", voiceLength);
			HttpClient.post(url, params, callback);
		}
		catch (Exception e) {
			// An exception here means onCallBack will not run, so submitting is reset here.
			e.printStackTrace();
			submitting = false;
			return;
		}
	}
	
	@Override
	public void onBackPressed() {
		SoftInputUtil.hideSoftInput(this);
		super.onBackPressed();
	}
	
	@Override
	public void onCallBack() {
		submitting = false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isRestarting) {
			return;
		}
		isSelfIntroduction = false;
		contentEdit.setHint(getString(R.string.title_bordcast_tip));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		if (item.getItemId() == R.id.action_submit) {
			if (!submitting) {
				submitting = true;
				submitBroadcast();
			}
		}
		else {
			// For any item other than submit, shouldSave is cleared before the parent handles the
			// item.
			shouldSave = false;
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("Bordcast");
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The keyboard is hidden on each resume, as well as on submit and on back.
		SoftInputUtil.hideSoftInput(this);
		setTitleText(getString(R.string.title_bordcast));
		MobclickAgent.onPageStart("Bordcast");
	}
}
