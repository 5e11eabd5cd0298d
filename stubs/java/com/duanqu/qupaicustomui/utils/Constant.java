package com.duanqu.qupaicustomui.utils;

/** Stand-in for the QuPai UI class Constant, which is not served: the access token of the authorised SDK. */
public class Constant {
    public static String accessToken;
}
