/*
 * Screen that shows the follow_activity layout and keeps the user id it was opened for.
 */
package cc.selsanix.activity;

import android.os.Bundle;
import android.view.View;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;

public class MyFollowActivity extends BaseActivity {

    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.follow_activity);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void initData() {
        // Reads the user_id extra as a string; it stays null when the launching intent did not
        // carry it.
        userId = getIntent().getStringExtra("user_id");
    }

    @Override
    public void initView() {

    }
}
