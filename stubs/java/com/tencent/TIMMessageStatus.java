package com.tencent;

/** Stand-in for the Tencent IM SDK enum TIMMessageStatus, which is not served: the send state of a message. */
public enum TIMMessageStatus {
    Sending, SendSucc, SendFail, HasDeleted
}
