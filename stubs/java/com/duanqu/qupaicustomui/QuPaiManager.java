package com.duanqu.qupaicustomui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.duanqu.qupai.auth.QupaiAuthListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import stubs.relay.Relay;

/**
 * Stand-in for the QuPai SDK class QuPaiManager (camera recording), which is not served and
 * drives a device: authorisation always completes, and a "recording" is a small file the
 * stand-in writes (with one cover frame), so the publish path runs.
 */
public class QuPaiManager {
    private static final QuPaiManager INSTANCE = new QuPaiManager();
    private boolean authorized;

    public static QuPaiManager getInstance() {
        return INSTANCE;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    public void initAuth(Context context, final QupaiAuthListener listener) {
        Relay.onMain(new Runnable() {
            @Override
            public void run() {
                listener.onAuthComplte(200, UUID.randomUUID().toString());
            }
        });
    }

    /**
     * Writes a recording under &lt;cache&gt;/qupai/&lt;time&gt;/video/: returns {video path,
     * cover frame path (JPEG)}.
     */
    public String[] record(Context context) throws IOException {
        File dir = new File(context.getCacheDir(), "qupai/" + System.currentTimeMillis() + "/video");
        dir.mkdirs();
        File video = new File(dir, "video.mp4");
        FileOutputStream out = new FileOutputStream(video);
        out.write(("recorded " + new java.util.Date()).getBytes("UTF-8"));
        out.close();
        File cover = new File(dir, "cover.jpg");
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.DKGRAY);
        out = new FileOutputStream(cover);
        frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
        out.close();
        return new String[]{video.getPath(), cover.getPath()};
    }
}
