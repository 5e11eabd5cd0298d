/*
 * Receives call events and acts on them only while a user is signed in. The logout action triggers
 * a new login with the stored host, user id, token and app id. Any other action is forwarded to
 * CallManage, which passes it on only if a call view exists.
 */
package cc.selsanix.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cc.selsanix.app.AppState;
import cc.selsanix.component.CallManage;

public class CallStatusBroadcast extends BroadcastReceiver {

	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		Log.i("CallStatusBroadcast", "onReceive");
		String event = intent.getAction();
		try {
			// With no signed-in user, every event is dropped.
			if (AppState.currentUser != null) {
				if ("cc.selsanix.call.logout".equals(event)) {
					AppState.relogin = true;
					// 再次登录
					AppState.callClient.login(AppState.serverHost, AppState.currentUser.getUser_id(),
							AppState.loginToken,
							(int) Long.parseLong(AppState.appId), "0");
				} else {
					CallManage.oper(event);
				}
			}
		} catch (Exception err) {
			Log.e("CallStatusBroadcast", "onReceive", err);
		}
	}
}
