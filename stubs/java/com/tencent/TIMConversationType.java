package com.tencent;

/** Stand-in for the Tencent IM SDK enum TIMConversationType, which is not served: the kind of a conversation. */
public enum TIMConversationType {
    Invalid, C2C, Group, System
}
