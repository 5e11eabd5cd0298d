package cc.selsanix.activity;

import android.os.Bundle;

import cc.selsanix.common.HttpConstants;

/**
 * The wallet's recharge page.
 */
public class RechargeActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("url", HttpConstants.RECHARGE_URL);
        super.onCreate(savedInstanceState);
    }
}
