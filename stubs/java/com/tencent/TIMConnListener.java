package com.tencent;

/** Stand-in for the Tencent IM SDK interface TIMConnListener, which is not served: the backend relay became reachable or not. */
public interface TIMConnListener {
    void onConnected();

    void onDisconnected(int code, String desc);
}
