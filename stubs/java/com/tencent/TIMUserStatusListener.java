package com.tencent;

/** Stand-in for the Tencent IM SDK interface TIMUserStatusListener, which is not served: the user logged in on another device, so this one went offline. */
public interface TIMUserStatusListener {
    void onForceOffline();
}
