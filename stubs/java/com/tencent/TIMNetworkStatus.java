package com.tencent;

/** Stand-in for the Tencent IM SDK enum TIMNetworkStatus, which is not served: whether the backend relay answers. */
public enum TIMNetworkStatus {
    TIM_NETWORK_STATUS_CONNECTED, TIM_NETWORK_STATUS_DISCONNECTED
}
