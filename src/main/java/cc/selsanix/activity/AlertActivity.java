/*
 * Shows a two-button dialog about logging out, and finishes after either button. One button runs a
 * full sign-out. It clears the stored login keys from the "SP" preferences, drops the in-memory
 * user, signs out the account manager and stops the heartbeat service. It then logs out of the
 * RongIM and Agora clients and opens SplashActivity in a new task. The other button reopens
 * StartActivity. Both launches build their intent on the RongContext instance, so RongIM must be
 * initialised before this screen runs.
 */
package cc.selsanix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.app.AppState;
import cc.selsanix.service.ServerHeartService;
import cc.selsanix.utils.AccountManager;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;

public class AlertActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		findViewById(R.id.text_cancle).setOnClickListener(this);
		findViewById(R.id.text_confirm).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.text_title);
		title.setText(getString(R.string.alert_dialog_title));
		TextView content = (TextView) findViewById(R.id.text_content);
		content.setText(getString(R.string.logout));
	}
	
	@Override
	public void onClick(View v){
		// A click on any other view id falls through both cases, so the activity still finishes
		// without acting.
		switch(v.getId()){
		case R.id.text_cancle:
			logoutUser();
			break;
		case R.id.text_confirm:
			goToStartActivity();
			break;
		}
		finish();
	}
	
	private void goToStartActivity() {
		Intent intent = new Intent(RongContext.getInstance(), StartActivity.class);
		// CLEAR_TOP pops any activities above an existing StartActivity, so going back does not
		// return to them.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void logoutUser() {
		SharedPreferences loggerSp = RongContext.getInstance().getSharedPreferences("SP", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = loggerSp.edit();
		editor.remove("access_token");
		editor.remove("token_type");
		editor.remove("expires_in");
		editor.remove("refresh_token");
		editor.remove("user_id");
		editor.remove("rc_token");
		// commit writes synchronously, so the keys are gone before the clients are logged out and
		// the splash screen starts.
		editor.commit();
		AppState.currentUser = null;
		AccountManager.getInstance().logout();
		Intent intent = new Intent();
		intent.setClass(this, ServerHeartService.class);
		stopService(intent);

		// Each logout has its own try. If the RongIM logout throws, the Agora logout still runs.
		try {
			RongIM.getInstance().getRongIMClient().logout();
		}
		catch(Exception e) {
			Log.e("AlertActivity", "loginOut", e);
		}
		try {
			AppState.agoraApi.logout();
		}
		catch(Exception e) {
			Log.e("AlertActivity", "loginOut", e);
		}
		Intent loggedIntent = new Intent(RongContext.getInstance(), SplashActivity.class);
		loggedIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		loggedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(loggedIntent);
	}
}
