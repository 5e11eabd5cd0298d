/*
 * Shows the wallet's withdrawal page in the web screen by putting the withdrawal URL into the
 * intent's url extra before the base onCreate runs.
 */
package cc.selsanix.activity;

import android.os.Bundle;

import cc.selsanix.common.HttpConstants;

/**
 * The wallet's withdrawal page.
 */
public class WithdrawalsActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("url", HttpConstants.WITHDRAW_CASH_URL);
        super.onCreate(savedInstanceState);
    }
}
