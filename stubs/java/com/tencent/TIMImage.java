package com.tencent;

import java.io.FileInputStream;

import stubs.relay.Relay;

/** Stand-in for the Tencent IM SDK class TIMImage, which is not served: one size of an image element. */
public class TIMImage {
    private final TIMImageType type;
    private final String uuid;
    private final String path;

    TIMImage(TIMImageType type, String uuid, String path) {
        this.type = type;
        this.uuid = uuid;
        this.path = path;
    }

    public TIMImageType getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    /** Reads the image's bytes off the main thread; the callback runs on the main thread. */
    public void getImage(final TIMValueCallBack<byte[]> cb) {
        Relay.background(new Runnable() {
            @Override
            public void run() {
                try {
                    TIMManager.done(cb, Relay.readAll(new FileInputStream(path)), 0, null);
                } catch (Exception e) {
                    TIMManager.done(cb, (byte[]) null, -3, String.valueOf(e.getMessage()));
                }
            }
        });
    }
}
