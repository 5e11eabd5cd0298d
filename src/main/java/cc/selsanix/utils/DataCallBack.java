package cc.selsanix.utils;

/**
 * Result of an asynchronous load.
 */
public interface DataCallBack<T> {
    void onSuccess(T data);

    void onError(String message);
}
