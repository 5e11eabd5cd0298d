/*
 * Runs a recharge payment in a WebView. onCreate reads the float "amount" extra, which is 0 if
 * absent, and shows a progress dialog. It then sends the amount as total_fee, with the access
 * token, to the recharge endpoint. PaymentResponseCallback stores the returned order number and
 * page URL, then loads that page. PaymentWebViewClient keeps every navigation inside the WebView.
 * Once a page whose URL contains "payment_return/success" finishes, it returns result code 12 with
 * the order number; back also sets 12, but only the success path carries an "order" extra.
 */
package cc.selsanix.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.app.AppState;
import cc.selsanix.common.ApiUrls;
import cc.selsanix.net.http.client.HttpClient;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

public class AlipayActivity extends BaseActivity {
	/**
	 * Both start empty and are filled from the server response; optString leaves orderNo empty if
	 * the response has no order_sn.
	 */
	String orderNo = "";
	String paymentUrl = "";
	private float amount;
	private WebView webView;
	
	private void initWebView() {
		webView.setWebViewClient(new PaymentWebViewClient(this));
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// Pages are always loaded from the network; the cache is not used.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	}
	
	private void requestPayment() {
		String url = ApiUrls.rechargeUrl + "?access_token=" + AppState.accessToken;
		RequestParams params = new RequestParams();
		params.put("total_fee", amount); 
		HttpClient.getWithContext(AlipayActivity.this, url, params, new PaymentResponseCallback(AlipayActivity.this));
	}
	
	/**
	 * Puts the order into the intent that launched this screen, and returns that same intent as
	 * the result data.
	 */
	final void finishWithResult() {
		getIntent().putExtra("order", orderNo);
		setResult(12, getIntent());
		finish();
	}

	final void loadPaymentUrl() {
		webView.loadUrl(paymentUrl);
	}
	
	@Override
	public void onBackPressed() {
		setResult(12);
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When isRestarting is true, the early return skips the layout and the request, so no
		// second recharge order is asked for.
		if (isRestarting) {
			return;
		}
		setContentView(R.layout.activity_web);
		amount = getIntent().getFloatExtra("amount", 0);
		webView = (WebView) findViewById(R.id.webview);
		showProgressDialog("");
		initWebView();
		requestPayment(); 
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("Alipay");
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setTitleText(getString(R.string.recharge));
		MobclickAgent.onPageStart("Alipay");
	}

	/**
	 * Reads the recharge order ("order_sn") and its pay page ("link_url"), then opens the page.
	 */
	static class PaymentResponseCallback extends com.loopj.android.http.JsonHttpResponseHandler {
		private final AlipayActivity activity;

		PaymentResponseCallback(AlipayActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, org.json.JSONObject response) {
			activity.dismissLoadingDialog();
			activity.orderNo = response.optString("order_sn");
			activity.paymentUrl = response.optString("link_url");
			activity.loadPaymentUrl();
		}

		@Override
		public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, org.json.JSONObject errorResponse) {
			activity.dismissLoadingDialog();
			// errorResponse can be null when the body is not JSON; the generic network message is
			// shown instead.
			activity.showToast(errorResponse != null ? errorResponse.optString("message") : activity.getString(R.string.network_fail));
		}

		@Override
		public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
			activity.dismissLoadingDialog();
			activity.showToast(activity.getString(R.string.network_fail));
		}
	}

	/**
	 * Keeps the pay pages in the WebView and returns the order once the success page loads.
	 */
	static class PaymentWebViewClient extends android.webkit.WebViewClient {
		private final AlipayActivity activity;

		PaymentWebViewClient(AlipayActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL in the same view and returning true keeps redirects inside the
			// WebView, so onPageFinished sees the success URL.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (url.contains("payment_return/success")) {
				activity.finishWithResult();
			}
		}
	}
}
