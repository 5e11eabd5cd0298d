package com.tencent;

/** Stand-in for the Tencent IM SDK enum TIMElemType, which is not served: the kind of a message element. */
public enum TIMElemType {
    Invalid, Text, Image, Sound, Custom, GroupTips
}
