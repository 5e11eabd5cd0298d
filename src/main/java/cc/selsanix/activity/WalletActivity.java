/*
 * Shows the wallet balance and links to the recharge and withdrawal screens. onCreate finds the
 * balance label, and onResume sets the title and asks the server for wallet info using the current
 * access token. WalletInfoHandler writes the reply's balance into that label.
 */
package cc.selsanix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.app.AppState;
import cc.selsanix.common.ApiUrls;
import cc.selsanix.net.http.client.HttpClient;

/**
 * 钱包
 */
public class WalletActivity extends BaseActivity implements View.OnClickListener {

    TextView balanceView;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rechargeLinear:
                openActivity(RechargeActivity.class);
                break;
            case R.id.withdrawalsLinear:
                openActivity(WithdrawalsActivity.class);
                break;
        }
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet);
		balanceView = (TextView) findViewById(R.id.balance_count);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitleText(getString(R.string.wallet));
		// Fetched on every resume, so coming back from the recharge or withdrawal screens shows
		// the new balance.
		loadBalance();
	}
	
	private void loadBalance(){
		// The token goes in the query string and no request params are sent; the handler keeps a
		// reference to this activity so the reply can update its label.
		HttpClient.get(ApiUrls.WALLET_INFO + "?access_token=" + AppState.accessToken, null, new WalletInfoHandler(this));
	}

    /**
     * Shows the "balance" of the wallet reply.
     */
    static class WalletInfoHandler extends com.loopj.android.http.JsonHttpResponseHandler {
        private final WalletActivity activity;

        WalletInfoHandler(WalletActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, org.json.JSONObject response) {
            // optString falls back to "0" when the reply has no "balance" key, and shows a number
            // as text, so 12.5 appears as "12.5".
            activity.balanceView.setText(response.optString("balance", "0"));
        }
    }
}
