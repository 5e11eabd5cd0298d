package cc.selsanix.activity;

import android.app.Activity;
import android.os.Bundle;

import cc.selsanix.component.CallManage;

/**
 * Entry for an incoming call (started by the signaling callback): shows the call overlay for peer
 * "call_id" on channel "channle_id" (extras "show_type", "uid" passed on) and closes.
 */
public class CallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallManage.startCall(getApplicationContext(), getIntent().getStringExtra("call_id"),
                getIntent().getIntExtra("show_type", 1), getIntent().getStringExtra("channle_id"),
                getIntent().getStringExtra("uid"));
        finish();
    }
}
