package com.tencent;

/** Stand-in for the Tencent IM SDK interface TIMValueCallBack, which is not served: a result or an error, on the main thread. */
public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T t);
}
