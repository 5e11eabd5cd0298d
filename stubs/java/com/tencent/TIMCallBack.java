package com.tencent;

/** Stand-in for the Tencent IM SDK interface TIMCallBack, which is not served: success or an error, on the main thread. */
public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
