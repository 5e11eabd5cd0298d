package cc.selsanix.utils;

import android.util.Log;

import com.alibaba.sdk.android.callback.InitResultCallback;

/**
 * The end of the Alibaba SDK's start for a QuPaiUtil: hides its loading and passes the outcome on.
 */
public class AlibabaInitCallback implements InitResultCallback {
    private final QuPaiUtil quPaiUtil;

    public AlibabaInitCallback(QuPaiUtil quPaiUtil) {
        this.quPaiUtil = quPaiUtil;
    }

    @Override
    public void onSuccess() {
        quPaiUtil.activity.hideLoading();
        quPaiUtil.callBack.success();
    }

    @Override
    public void onFailure(int code, String message) {
        Log.e("QuPaiUtil", "init failed: " + code + " " + message);
        quPaiUtil.activity.hideLoading();
        quPaiUtil.callBack.fail();
    }
}
