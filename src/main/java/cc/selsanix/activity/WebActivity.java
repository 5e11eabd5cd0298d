package cc.selsanix.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import android.widget.ProgressBar;
import android.widget.Toast;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.component.MessageDialog;
import cc.selsanix.component.ShareDialog;
import cc.selsanix.datacenter.model.Course;
import cc.selsanix.datacenter.model.Introduce;
import cc.selsanix.datacenter.model.Share;
import cc.selsanix.datacenter.model.Topic;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.event.WebEvent;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.presenter.WebActivityPresenter;
import cc.selsanix.utils.StringUtil;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;

public class WebActivity extends BaseActivity {

    /**
     * Replaced in initData by the intent's url extra with the access token appended. initViews
     * passes it to the presenter only when it is not empty.
     */
    private String url = "";
    private WebView webView;
    /**
     * These four page-kind flags are written in onPageStarted and read by onOptionsItemSelected,
     * where the first one that is set decides what the action item does.
     */
    private boolean rechargeHistoryPage = false;
    private boolean withdrawHistoryPage = false;
    private boolean courseSharePage = false;
    private boolean userInfoPage = false;
    private Share share;
    /**
     * Comes only from the intent. When true, every page start shows the share icon and skips
     * page-kind detection, and a tap on the item opens a ShareDialog for share.
     */
    private boolean urlShare = false;
    /**
     * Stays null until onCreateOptionsMenu runs, and until then onPageStarted changes nothing.
     */
    private MenuItem shareMenuItem;

    private WebActivityPresenter presenter;
    private ProgressBar progressBar;
    private IWXAPI wxApi;
    /**
     * When false, handleBack ignores the WebView history. It is cleared after a successful payment
     * and can be changed through setGoBackEnabled.
     */
    private boolean goBackEnabled = true;

    /**
     * Sent with each load made from shouldOverrideUrlLoading. The history and payment-result loads
     * in this class pass no headers.
     */
    private Map<String, String> extraHeaders = new HashMap<>();
    private String userId;
    /**
     * Last path segment of a course share page. It is parsed with Integer.parseInt only when the
     * action item is tapped.
     */
    private String courseId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Filled here so the header is present for every link followed through
        // shouldOverrideUrlLoading.
        this.extraHeaders.put("language-code", getLanguageCode());
        this.presenter = new WebActivityPresenter(this);
        setContentView(R.layout.activity_web);
        // getWxApi exposes this IWXAPI instance, and onDestroy unregisters it.
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // Registering is what delivers WebEvent posts to onEventMainThread. onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPreInit() {

    }

    @Override
    protected void onPostInit() {
    }

    @Override
    public void initData() {
        this.url = getIntent().getStringExtra("url");
        this.url = appendAccessToken(url);
        this.share = getIntent().getParcelableExtra("share_data");
        urlShare = getIntent().getBooleanExtra("url_share", false);
    }

    private String appendAccessToken(String url) {
        if(!StringUtil.isEmpty(url) && isAppHost(url) && appData.getLoginInfo() != null && appData.getLoginInfo().getAccessToken() != null) {
            if (url.indexOf("?") > 0) {
                if (url.indexOf("access_token=") < 0) {
                    url += "&access_token=" + getAppData().getLoginInfo().getAccessToken();
                }
            } else {
                url += "?access_token=" + getAppData().getLoginInfo().getAccessToken();
            }
        }
        return url;
    }

    /**
     * Compares hosts only, ignoring case, so any path on one of these hosts counts. A URL that
     * yields no host returns false.
     */
    private static boolean isAppHost(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        Object[] pages = {HttpConstants.COURSE_SHARE_URL, HttpConstants.USER_HOME_URL, HttpConstants.RECHARGE_URL, HttpConstants.WITHDRAW_CASH_URL,
                HttpConstants.RECHARGE_HISTORY_URL, HttpConstants.WITHDRAW_CASH_HISTORY_URL, HttpConstants.PAY_RESULT_URL};
        for (Object page : pages) {
            if (host.equalsIgnoreCase(Uri.parse(String.valueOf(page)).getHost())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void initViews() {
        this.webView = (WebView) findViewById(R.id.webview);
        this.progressBar = (ProgressBar) findViewById(R.id.my_progress);
        //让webview在低于4.4的手机上禁用搜索框,4.4及以上无反应
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }

        // The client below classifies each page for the action item and takes over every link
        // load.
        this.webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (shareMenuItem != null) {
                    if (urlShare) {
                        shareMenuItem.setVisible(true);
                        shareMenuItem.setTitle("");
                        shareMenuItem.setIcon(R.mipmap.public_button_share);
                    } else {
                        // The history flags are reset for every page. courseSharePage and
                        // userInfoPage are cleared in the two fallback branches below, and the
                        // user home branch also clears courseSharePage.
                        rechargeHistoryPage = false;
                        withdrawHistoryPage = false;
                        // With a query, only the part before "?" is matched. Its last path segment
                        // becomes the id, and the rest must equal COURSE_SHARE_URL or USER_HOME_URL
                        // exactly. For example, COURSE_SHARE_URL + "/42?x=1" sets courseId to "42".
                        // The recharge and withdraw pages match without their query (they carry the
                        // access token).
                        String page = url.indexOf("?") > 0 ? url.substring(0, url.indexOf("?")) : url;
                        // A course or user URL without a query takes the second branch and ends
                        // with the close item. For example, COURSE_SHARE_URL + "/42" matches
                        // neither recharge nor withdraw, so it falls to the close fallback.
                        if (url.indexOf("?") > 0 && !HttpConstants.RECHARGE_URL.equals(page)
                                && !HttpConstants.WITHDRAW_CASH_URL.equals(page)) {
                            String path = url.substring(0, url.indexOf("?"));
                            if (HttpConstants.COURSE_SHARE_URL.equals(path.substring(0, path.lastIndexOf("/")))) {
                                courseId = path.substring(path.lastIndexOf("/") + 1, path.length());
                                courseSharePage = true;
                                shareMenuItem.setTitle("");
                                shareMenuItem.setIcon(R.mipmap.public_button_share);
                                shareMenuItem.setVisible(true);
                            } else if (HttpConstants.USER_HOME_URL.equals(path.substring(0, path.lastIndexOf("/")))) {
                                userInfoPage = true;
                                courseSharePage = false;
                                userId = path.substring(path.lastIndexOf("/") + 1, path.length());
                                shareMenuItem.setTitle("");
                                shareMenuItem.setIcon(R.mipmap.public_button_more);
                                shareMenuItem.setVisible(true);
                            } else {
                                urlShare = false;
                                courseSharePage = false;
                                userInfoPage = false;
                                shareMenuItem.setTitle(getString(R.string.close));
                                shareMenuItem.setIcon(null);
                            }
                        } else {
                            // Recharge and withdraw pages turn the item into a link to their
                            // history page, which onOptionsItemSelected loads.
                            if (HttpConstants.RECHARGE_URL.equals(page)) {
                                rechargeHistoryPage = true;
                                shareMenuItem.setTitle(getString(R.string.recharge_history));
                                shareMenuItem.setVisible(true);
                            } else if (HttpConstants.WITHDRAW_CASH_URL.equals(page)) {
                                withdrawHistoryPage = true;
                                shareMenuItem.setTitle(getString(R.string.withdraw_cash_history));
                                shareMenuItem.setVisible(true);
                            } else {
                                urlShare = false;
                                courseSharePage = false;
                                userInfoPage = false;
                                shareMenuItem.setTitle(getString(R.string.close));
                                shareMenuItem.setIcon(null);
                            }
                        }
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("selsanix://")) {
                    presenter.handleUrl(url);
                } else {
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.VISIBLE);
                    url = appendAccessToken(url);
                    view.loadUrl(url, extraHeaders);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        // Mirrors the page title into the header and the share data, and drives the progress bar.
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setHeaderTitle(title);
                // Keeps the share title in step with the page, so the url_share dialog uses the
                // current page title.
                if (share != null) {
                    share.setTitle(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is hidden at 100 and shown again only when shouldOverrideUrlLoading
                // starts the next load.
                if(newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
                progressBar.setProgress(newProgress);

            }
        });


        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes each load go to the network instead of the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The suffix is added to the default agent string, so every request from this WebView
        // carries ";selsanix".
        String ua = webSettings.getUserAgentString() + ";selsanix";
        webSettings.setUserAgentString(ua);
        // The first URL is passed to the presenter instead of being loaded directly.
        if(!StringUtil.isEmpty(url)) {
            this.presenter.handleUrl(url);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected boolean handleBack() {
        if(webView.canGoBack() && goBackEnabled)
        {
            webView.goBack(); //goBack()表示返回WebView的上一页面
            return true;
        }
        return super.handleBack();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.webView.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 reloads the page. Code 2 hands type and account to the page's getInfo. Code 7
        // uploads the chosen picture path. Code 101 starts a withdrawal only on RESULT_OK. Other
        // codes are ignored.
        switch(requestCode) {
            case 1:
                webView.reload();
                break;
            case 2:
                if(data != null) {
                    int type = data.getIntExtra("type", 0);
                    String account = data.getStringExtra("account");
                    // escape the account so it stays inside the JavaScript string literal
                    String safeAccount = String.valueOf(account).replace("\\", "\\\\").replace("'", "\\'")
                            .replace("\n", "\\n").replace("\r", "\\r");
                    webView.loadUrl("javascript:getInfo(" +  type + ",'" + safeAccount +"')");
                }
                break;
            case 7:
                if(data != null) {
                    String file = data.getStringExtra("pic_path");
                    if(file != null)
                        this.presenter.uploadImage(file);
                }
                break;
            case 101:
                if(Activity.RESULT_OK == resultCode) {
                    this.presenter.startWithdraw();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK)  // 监控/拦截/屏蔽返回键
        {
            // Back is always reported as handled here, whatever handleBack does with it.
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_reg_profile_other_info, menu);
        // The action_submit item is reused as the share, more, history or close button, depending
        // on the page.
        this.shareMenuItem = menu.findItem(R.id.action_submit);
        shareMenuItem.setVisible(true);
        // This is the state before the first page start. After that, onPageStarted takes over the
        // title and icon.
        if (urlShare) {
            shareMenuItem.setIcon(R.mipmap.public_button_share);
        } else {
            shareMenuItem.setTitle(getString(R.string.close));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_submit) {
            // Order matters: the first set flag wins. With no flag set, a confirmation dialog is
            // shown before finishing.
            if (rechargeHistoryPage) {
                // The history page is loaded with the token in its query and without extraHeaders.
                webView.loadUrl(HttpConstants.RECHARGE_HISTORY_URL + "?access_token=" + getAppData().getLoginInfo().getAccessToken());
            } else if (withdrawHistoryPage) {
                webView.loadUrl(HttpConstants.WITHDRAW_CASH_HISTORY_URL + "?access_token=" + getAppData().getLoginInfo().getAccessToken());
            } else if (urlShare) {
                Share share1 = this.share;
                ShareDialog dialog;
                // The dialog kind follows the runtime type of the share data: Topic, User, or a
                // generic share for anything else, including null.
                if (share1.getShareData() != null && share1.getShareData() instanceof Topic) {
                    dialog = ShareDialog.newTopicShareInstance(null, share1);
                } else if (share1.getShareData() != null && share1.getShareData() instanceof User) {
                    dialog = ShareDialog.newUserInfoShareInstance(share1, false);
                } else {
                    dialog = ShareDialog.newShareInstance(share1);
                }
                dialog.show(getSupportFragmentManager(), "ShareDialog");
            } else if (courseSharePage) {
                // Fetches the course by its numeric id and shares it once the fetch succeeds. The
                // subscription is kept in the base class's subscriptions list.
                Subscription sub = NetworkManager.getInstance().getCourseFromId(Integer.parseInt(courseId), showLoadingAction, dismissLoadingAction).subscribe(new HttpResponseSubscriber() {
                    @Override
                    public void onSuccess(Object data) {
                        shareCourse((Course) data);
                    }

                    // Uses the content of the first introduce item of type "text" whose content is
                    // non-null. With none, the content stays empty.
                    public void shareCourse(Course course) {
                        Share share = new Share();

                        List<Introduce> introduces = course.getIntroduce();
                        String content = "";

                        if (introduces != null) {
                            for (Introduce introduce : introduces) {
                                if ("text".equals(introduce.getIntro_type())) {
                                    if (introduce.getIntro_content() != null) {
                                        content = introduce.getIntro_content();
                                        break;
                                    }
                                }
                            }
                        }

                        share.setContent(content);
                        share.setTitle(course.getTitle());
                        // The share URL is rebuilt from COURSE_SHARE_URL and the id, so the page's query,
                        // including any access token, is left out.
                        share.setShare_url(HttpConstants.COURSE_SHARE_URL + "/" + courseId);
                        share.setImagePath(course.getCover_url());

                        showShareDialog(share);
                    }
                });
                subscriptions.add(sub);
            } else if (userInfoPage) {
                // On a user home page, sharing is left to the page's own JavaScript.
                shareProtocol2();
            } else {
                // The page closes only after the user confirms. Cancel leaves it open.
                showMessageDialog(getString(R.string.tip), getString(R.string.close_page),new MessageDialog.MessageDialogListener(){

                    @Override
                    public void confirm() {
                        finish();
                    }

                    @Override
                    public void cancel() {
                    }
                });
            }
        } else {
            // Any other item, such as home, acts like back.
            handleBack();
        }
        return true;
    }

    /**
     * Calls the page's global shareProtocol function.
     */
    private void shareProtocol2() {
        webView.loadUrl("javascript:shareProtocol()");
    }

    private void showShareDialog(Share share) {
        ShareDialog dialog = ShareDialog.newShareInstance(share);
        dialog.show(getSupportFragmentManager(), "ShareDialog");
    }

    @Override
    protected void onDestroy() {
        // Releases the IWXAPI registration, the WebView and the EventBus registration, undoing
        // what onCreate and initViews set up.
        super.onDestroy();
        wxApi.unregisterApp();
        webView.destroy();
        EventBus.getDefault().unregister(this);
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Type 0 shows success, loads PAY_RESULT_URL with the token, scrolls to the top and disables WebView back,
     * so back then leaves the activity. Types -1 and -2 show a failure toast. Other types do
     * nothing.
     */
    public void onEventMainThread(WebEvent event) {
        if (event == null) {
            return;
        }
        switch (event.getType()) {
            case 0:
                Toast.makeText(this,getString(R.string.pay_success),Toast.LENGTH_SHORT).show();
                // The result page replaces the current page. With goBackEnabled cleared, back then
                // skips the WebView history.
                webView.loadUrl(HttpConstants.PAY_RESULT_URL + "?access_token=" + getAppData().getLoginInfo().getAccessToken());
                webView.scrollTo(0, 0);
                goBackEnabled = false;
                break;
            case -1:
            case -2:
                Toast.makeText(this,getString(R.string.pay_fail),Toast.LENGTH_SHORT).show();
                break;
        }
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }

    /**
     * Lets other code switch history back on or off. handleBack reads the flag on each back press.
     */
    public void setGoBackEnabled(boolean goBackEnabled) {
        this.goBackEnabled = goBackEnabled;
    }

    public Map<String, String> getExtraHeaders() {
        return extraHeaders;
    }
}
