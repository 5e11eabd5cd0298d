/*
 * Starts the Alibaba SDK asynchronously while the activity shows a loading indicator, giving
 * AlibabaInitCallback this instance so the outcome can reach the stored CallBack.
 */
package cc.selsanix.utils;

import android.util.Log;

import cc.selsanix.activity.base.BaseActivity;

import com.alibaba.sdk.android.AlibabaSDK;

/**
 * 阿里巴巴SDK初始化工具
 */
public class QuPaiUtil {
    BaseActivity activity;
    CallBack callBack;

    public QuPaiUtil(BaseActivity toShareMainActivity, CallBack callBack) {
        this.activity = toShareMainActivity;
        this.callBack = callBack;
    }

    public interface CallBack {
        void success();
        void fail();
    }

    public void initSdk() {
        try {
            activity.showLoading("");
            //异步初始化，结果通过回调返回
            AlibabaSDK.asyncInit(activity, new AlibabaInitCallback(this));
        } catch (Exception e) {
            // An exception here is only logged: no CallBack method is called and nothing in this
            // method dismisses the loading indicator.
            Log.e("SelsaNixApp", "onCreate", e);
        }
    }
}
