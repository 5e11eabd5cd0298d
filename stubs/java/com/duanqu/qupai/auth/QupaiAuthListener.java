package com.duanqu.qupai.auth;

/** Stand-in for the QuPai SDK interface QupaiAuthListener, which is not served: the end of the SDK's authorisation. */
public interface QupaiAuthListener {
    void onAuthError(int errorCode, String message);

    void onAuthComplte(int status, String message);
}
