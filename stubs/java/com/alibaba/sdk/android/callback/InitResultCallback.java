package com.alibaba.sdk.android.callback;

/** Stand-in for the Alibaba SDK interface InitResultCallback, which is not served: the end of the SDK's start. */
public interface InitResultCallback {
    void onSuccess();

    void onFailure(int code, String message);
}
