/*
 * Runs a web payment for the "amount" extra. It asks the server for an order and a payment link,
 * opens that link in a WebView, and finishes with result code 1 once a page URL contains
 * successPath. payUrl and successPath are the hooks a subclass overrides, and skipSetup lets a
 * subclass skip the whole setup in onCreate. The order number from the reply goes back in the
 * "order" extra both on success and on back.
 */
package cc.selsanix.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.http.HttpCallBack;
import cc.selsanix.http.NetworkManager;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FenQiLeActivity extends BaseActivity {

	private WebView webView;
	
	private float amount;
	
	private String order_sn = "";

	private String linkUrl = "";

	protected boolean skipSetup = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: init must configure the WebView before requestPayUrl, whose reply loads
		// the page into it.
		if(!skipSetup) {
			setContentView(R.layout.activity_web);
		amount = getIntent().getFloatExtra("amount", 0f);
		webView = (WebView) findViewById(R.id.webview);
		// Platforms older than KitKat expose a built-in searchBoxJavaBridge_ JavaScript interface,
		// which is removed before any page runs script.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
		}
			showLoading("");
		init();
			requestPayUrl();
		}
	}

	@Override
	protected boolean showsTitleBar() {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitleText(getString(R.string.recharge));
		MobclickAgent.onPageStart("Alipay"); //统计页面
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("Alipay"); //统计页面
		super.onPause();
	}

	@Override
	public void initData() {
	   
	}

	@Override
	public void initView() {
	}
	
	private void init () {
		webView.setWebViewClient(new WebViewClient() {  
   
           // Keeps every link inside this WebView so that the success check in onPageFinished sees
           // each page.
           public boolean shouldOverrideUrlLoading(WebView view, String url) {  
                view.loadUrl(url);  
                return true;  
           }

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// A substring match, so any page whose URL contains the success path ends the
				// activity, with or without query parameters.
				if (url.contains(successPath())){
					finishWithResult();
				}
			}
		});

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// Pages are always loaded from the network; the cache is not used.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	}
	
	private void requestPayUrl () {
		// The token goes in the query string and the amount as a form field; e.g. amount 100f is
		// sent as "100.0".
		String url = payUrl() + "?access_token=" + application.getLoginInfo().getAccessToken();
		Map<String, String> params = new HashMap<String, String>();
		params.put("amount", String.valueOf(amount));
		params.put("is_return_url", "1");

		NetworkManager.getInstance().compatAsyncHttpPostText(url, params, new HttpCallBack() {
			@Override
			public void onSuccess(String text) {
				dismissLoading();
				try {
					JSONObject jsonObject = new JSONObject(text);
					order_sn = jsonObject.getString("order_sn");
					linkUrl = jsonObject.getString("link_url");
					// The page loads only when the reply holds both order_sn and link_url.
					// Otherwise an error dialog is shown, and the loading indicator is already gone.
					loadPayPage();
				} catch (Exception e) {
					showMessageDialog(getString(R.string.fail_msg), e.getMessage(), null);
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				// Shows the server's "message" field when strMsg is JSON that has one, and
				// otherwise the raw text.
				try {
					dismissLoading();
					JSONObject jsonObject = new JSONObject(strMsg);
					showMessageDialog(getString(R.string.fail_msg),
							jsonObject.getString("message"),
							null);
				} catch (Exception e) {
					showMessageDialog(getString(R.string.fail_msg), strMsg, null);
				}
			}
		});
	}

	/**
	 * The order request; a subclass pays by another channel.
	 */
	protected String payUrl() {
		return HttpConstants.FENQILE_PAY_URL;
	}

	/**
	 * The part of the page URL that tells the payment succeeded.
	 */
	protected String successPath() {
		return "fqlpay/payment_return/success";
	}

	private void finishWithResult () {
		// Uses result code 1, the same as the back path, so the caller receives the order number
		// either way.
		getIntent().putExtra("order",order_sn);
		setResult(1,getIntent());
		finish();
	}
	
	private void loadPayPage () {
        webView.loadUrl(linkUrl);
	}

	@Override
	protected boolean onBackIntercept() {
		// order_sn is still empty if back is pressed before the server has replied.
		getIntent().putExtra("order",order_sn);
		setResult(1,getIntent());
		return super.onBackIntercept();
	}

	@Override
	public void onClick(View v) {
	}
}
