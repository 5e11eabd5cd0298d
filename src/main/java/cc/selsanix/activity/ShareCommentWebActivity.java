/*
 * Hosts a WebView that opens the URL given in the Intent and keeps every navigation inside the
 * view. The toolbar shows the page title, and a history menu entry appears only on the recharge
 * and withdraw pages. Leaving the screen, through the close button or through back once web
 * history is used up, posts an UpdateEvaluationEvent on the EventBus. The activity stays
 * registered on the bus from onCreate to onDestroy so it receives WebEvent payment results. A
 * success result loads the pay result page and turns off back navigation inside the web view.
 */
package cc.selsanix.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.event.WebEvent;
import cc.selsanix.fragment.OrderRecordFragment;
import cc.selsanix.utils.AndroidUtilities;
import cc.selsanix.utils.ImageUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class ShareCommentWebActivity extends BaseActivity {
    private String url = "";
    private Button closeButton, shareButton;
    private WebView webView;
    /**
     * Assigned in onCreateOptionsMenu. Until then onPageStarted skips its menu logic and leaves
     * both history flags unchanged.
     */
    private MenuItem historyMenuItem;
    /**
     * At most one of the two flags is true. Both are recomputed on each page start, and
     * onOptionsItemSelected reads them.
     */
    private boolean isRechargeHistory = false;
    private boolean isWithdrawHistory = false;
    /**
     * Set to false after a successful payment and never set back to true, so back then leaves the
     * screen instead of stepping through web history.
     */
    private boolean canGoBackInWeb = true;
    /**
     * Holds the saved screenshot path; it is null until a capture succeeds and is reset to null
     * when saving fails.
     */
    private String sharePath = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_comment_web);
        // This registration is paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
    }

    public void initData() {
        url = getIntent().getStringExtra("url");
    }

    public void initView() {
        closeButton = (Button) this.findViewById(R.id.close);
        shareButton = (Button) this.findViewById(R.id.sharebtn);
        webView = (WebView) this.findViewById(R.id.webview);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (historyMenuItem != null) {
                    isRechargeHistory = false;
                    isWithdrawHistory = false;
                    // The query string is removed before comparing, so RECHARGE_URL + "?a=1" still
                    // matches RECHARGE_URL.
                    int queryIndex = url.indexOf("?");
                    String str = queryIndex >= 0 ? url.substring(0, queryIndex) : url;
                    if (HttpConstants.RECHARGE_URL.equals(str)) {
                        isRechargeHistory = true;
                        historyMenuItem.setTitle(getString(R.string.recharge_history));
                        historyMenuItem.setVisible(true);
                    } else if (HttpConstants.WITHDRAW_CASH_URL.equals(str)) {
                        isWithdrawHistory = true;
                        historyMenuItem.setTitle(getString(R.string.withdraw_cash_history));
                        historyMenuItem.setVisible(true);
                    } else {
                        historyMenuItem.setVisible(false);
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // Loads every link in this same WebView; returning true tells the WebView the app
                // has handled the URL.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, final String title) {
                super.onReceivedTitle(view, title);
                setToolbarTitle(title);
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // captureWebView reads the drawing cache, so it has to be enabled here.
        webView.setDrawingCacheEnabled(true);
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                EventBus.getDefault().post(new OrderRecordFragment.UpdateEvaluationEvent());
                finish();
                break;
            case R.id.sharebtn:
                // The image is shared only if the capture was saved; a failed save leaves
                // sharePath null.
                captureWebView(webView);
                if (sharePath != null) {
                    shareImage(sharePath);
                }
                break;
        }
    }

    @Override
    protected boolean handleBack() {
        // Back first steps through web history. When there is none, or after a payment, it posts
        // the event and leaves the decision to the base class.
        if (webView.canGoBack() && canGoBackInWeb) {
            webView.goBack();
        } else {
            EventBus.getDefault().post(new OrderRecordFragment.UpdateEvaluationEvent());
            return super.handleBack();
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The hardware back key always goes through handleBack and is always reported as
            // consumed.
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_reg_profile_other_info, menu);
        // The action_submit item of this menu is reused as the history entry and stays hidden
        // until a matching page starts.
        historyMenuItem = menu.findItem(R.id.action_submit);
        historyMenuItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_submit) {
            if (isRechargeHistory) {
                // History pages receive the account access token as a query parameter.
                webView.loadUrl(HttpConstants.RECHARGE_HISTORY_URL + "?access_token=" + getApp().getAccountInfo().getAccessToken());
            } else if (isWithdrawHistory) {
                webView.loadUrl(HttpConstants.WITHDRAW_CASH_HISTORY_URL + "?access_token=" + getApp().getAccountInfo().getAccessToken());
            }
        } else {
            // Any other menu item is treated as back.
            handleBack();
        }
        return true;
    }

    @Override
    public void onPageLoadStart() {

    }

    @Override
    protected void onPageLoadDone() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //支付结果回调
    public void onEventMainThread(WebEvent event) {
        if (event != null) {
            // Type 0 means success, and -1 or -2 mean failure; any other type is ignored.
            switch (event.getType()) {
                case 0:
                    Toast.makeText(this, getString(R.string.pay_success), Toast.LENGTH_SHORT).show();
                    webView.loadUrl(HttpConstants.PAY_RESULT_URL + "?access_token=" + getApp().getAccountInfo().getAccessToken());
                    //置顶
                    webView.scrollTo(0, 0);
                    canGoBackInWeb = false;
                    break;
                case -1:
                case -2:
                    Toast.makeText(this, getString(R.string.pay_fail), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * 截屏功能
     */
    private Bitmap captureWebView(WebView webView) {
        Bitmap webViewBitmap = webView.getDrawingCache();

        // createImageFile is used only to find a directory. Everything up to and including the
        // last "/" is kept and a fixed name is added, so "/dir/x.jpg" becomes
        // "/dir/sharecomment.jpg" and each capture overwrites the previous one.
        String dir = AndroidUtilities.createImageFile().getAbsolutePath();
        String path = dir.substring(0, dir.lastIndexOf("/") + 1);
        sharePath = path + "sharecomment.jpg";
        try {
            ImageUtil.saveBitmap(sharePath, false, webViewBitmap);
        } catch (IOException e) {
            // sharePath is cleared when saving fails.
            e.printStackTrace();
            sharePath = null;
        }
        return webViewBitmap;
    }

    private void shareImage(String sharePath) {
    }
}
