package com.tencent;

/** Stand-in for the Tencent IM SDK enum TIMImageType, which is not served: the size of an image. */
public enum TIMImageType {
    Original, Thumb, Large
}
