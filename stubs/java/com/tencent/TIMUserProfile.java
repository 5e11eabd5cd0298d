package com.tencent;

/** Stand-in for the Tencent IM SDK class TIMUserProfile, which is not served: the sender of a message. */
public class TIMUserProfile {
    private final String identifier;

    TIMUserProfile(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
