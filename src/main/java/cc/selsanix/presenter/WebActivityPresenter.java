/*
 * handleUrl sends ordinary links to the WebView with the activity's extra headers and turns
 * selsanix links into screens. Most screens open for a result with their own request code;
 * buy_course and chat open with a slide, close ends the activity, and any other command is
 * ignored. uploadImage and startWithdraw run javascript in the page once the native step is done.
 */
package cc.selsanix.presenter;

import android.content.Intent;
import android.net.Uri;

import cc.selsanix.activity.BuyCourseConfirmActivity;
import cc.selsanix.activity.ConversationActivity;
import cc.selsanix.activity.PasswordCheckActivity;
import cc.selsanix.activity.PaymentActivity;
import cc.selsanix.activity.PicActivity;
import cc.selsanix.activity.WebActivity;
import cc.selsanix.activity.WithdrawCashActivity;
import cc.selsanix.upload.FileUploadCallBack;
import cc.selsanix.upload.FileUploadManager;

import java.io.File;

/**
 * Loads the pages of WebActivity and carries out what they ask through "selsanix://<command>?..."
 * links (wallet top-up, receiving account, picture upload, withdrawal, course purchase, chat). The
 * answers go back to the page through WebActivity.onActivityResult or a javascript call.
 */
public class WebActivityPresenter {
    private WebActivity activity;

    public WebActivityPresenter(WebActivity activity) {
        this.activity = activity;
    }

    public void handleUrl(String url) {
        // Any URL that contains the scheme counts, even after a prefix. All other URLs load as
        // normal pages.
        if (!url.contains("selsanix://")) {
            activity.getWebView().loadUrl(url, activity.getExtraHeaders());
            return;
        }
        Uri uri = Uri.parse(url.substring(url.indexOf("selsanix://")));
        String command = uri.getHost();
        Intent intent;
        if ("recharge".equals(command)) {
            // amount must be present and numeric, or parseDouble throws. The same value, such as
            // 20.0, is sent as both cost and order_amount.
            double amount = Double.parseDouble(uri.getQueryParameter("amount"));
            intent = new Intent(activity, PaymentActivity.class);
            intent.putExtra("cost", amount);
            intent.putExtra("order_amount", amount);
            intent.putExtra("name", activity.getApp().getCurrentUser().getFull_name());
            activity.startActivityForResult(intent, 1);
        } else if ("set_account".equals(command)) {
            intent = new Intent(activity, WithdrawCashActivity.class);
            // Each flag is true only for the exact value "1". A missing or different value gives
            // false.
            intent.putExtra("auth_account", "1".equals(uri.getQueryParameter("auth_account")));
            intent.putExtra("change", "1".equals(uri.getQueryParameter("change")));
            activity.startActivityForResult(intent, 2);
        } else if ("upload_image".equals(command)) {
            intent = new Intent(activity, PicActivity.class);
            intent.putExtra("mode", 1);
            activity.startActivityForResult(intent, 7);
        } else if ("withdraw".equals(command)) {
            activity.startActivityForResult(new Intent(activity, PasswordCheckActivity.class), 101);
        } else if ("buy_course".equals(command)) {
            intent = new Intent(activity, BuyCourseConfirmActivity.class);
            intent.putExtra("course_id", uri.getQueryParameter("course_id"));
            // The total parameter is passed under the key "toal".
            intent.putExtra("toal", uri.getQueryParameter("total"));
            intent.putExtra("currency", uri.getQueryParameter("currency"));
            activity.startIntentWithSlideRight(intent);
        } else if ("chat".equals(command)) {
            intent = new Intent(activity, ConversationActivity.class);
            intent.putExtra("conversation_type", "C2C");
            // Opens a one-to-one chat with the user_id parameter as the peer.
            intent.putExtra("peer", uri.getQueryParameter("user_id"));
            activity.startIntentWithSlideRight(intent);
        } else if ("close".equals(command)) {
            activity.finish();
        }
    }

    /** Uploads a picture the page asked for and hands its URL to the page's setImage(url). */
    public void uploadImage(String path) {
        activity.showLoadingDialog("");
        FileUploadManager.upload(new File(path), "uploads/image", new FileUploadCallBack() {
            @Override
            public void onSuccess(String url) {
                activity.dismissLoadingDialog();
                // Single quotes in the URL are escaped with a backslash so the URL stays inside
                // the quoted argument of setImage.
                activity.getWebView().loadUrl("javascript:setImage('" + url.replace("'", "\\'") + "')");
            }

            @Override
            public void onFail(String errorCode, String exception) {
                activity.dismissLoadingDialog();
                // The failure text shown is the callback's exception string. Progress reports are
                // ignored.
                activity.showToast(exception);
            }

            @Override
            public void upProgress(double progress, String speed) {
            }
        });
    }

    /** The pay password was confirmed: the page goes on with its withdrawal. */
    public void startWithdraw() {
        activity.getWebView().loadUrl("javascript:startWithdraw()");
    }
}
