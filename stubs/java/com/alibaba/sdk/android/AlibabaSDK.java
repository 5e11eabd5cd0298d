package com.alibaba.sdk.android;

import android.content.Context;

import com.alibaba.sdk.android.callback.InitResultCallback;

import stubs.relay.Relay;

/** Stand-in for the Alibaba SDK class AlibabaSDK, which is not served (an outside service): starting it always succeeds. */
public class AlibabaSDK {
    public static void asyncInit(Context context, final InitResultCallback callback) {
        Relay.onMain(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }
}
