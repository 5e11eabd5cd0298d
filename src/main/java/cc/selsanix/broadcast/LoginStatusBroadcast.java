/*
 * On any broadcast, whatever its action, this receiver opens AlertActivity. It starts the activity
 * in a new task because the receiver's context is not an activity. Failures are logged and not
 * rethrown.
 */
package cc.selsanix.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cc.selsanix.activity.AlertActivity;

public class LoginStatusBroadcast extends BroadcastReceiver {

	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		Log.i("LoginStatusBroadcast", "onReceive");
		intent.getAction();
		try {
			Intent intent1 = new Intent(context,
					AlertActivity.class);
			// Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
			intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent1);
		} catch (Exception err) {
			Log.e("LoginStatusBroadcast", "onReceive", err);
		}
	}
}
