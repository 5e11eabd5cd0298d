package com.tencent;

/** Stand-in for the Tencent IM SDK class TIMFriendResult, which is not served: the user one blacklist change was about. */
public class TIMFriendResult {
    private final String identifier;

    TIMFriendResult(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
