/*
 * Adds a camera entry to the RongIM input panel. A click starts the system image-capture activity,
 * and its result is written as a JPEG file in the cache directory and sent as an ImageMessage to
 * the current conversation. Errors along the way are printed and the photo is not sent, and the
 * send callback ignores both of its outcomes.
 */
package cc.selsanix.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import cc.selsanix.R;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.ImageMessage;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Camera button of the chat input: takes a photo and sends it into the current conversation.
 */
public class NewCameraInputProviders extends InputProvider.ExtendProvider {
    /**
     * Request code that onActivityResult checks to pick out the camera's answer.
     */
    private static final int REQUEST_CAMERA = 2;
    private RongContext context;

    public NewCameraInputProviders(RongContext context) {
        super(context);
        this.context = context;
    }

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        return context.getResources().getDrawable(R.mipmap.im_camera);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return context.getString(R.string.uploadphoto);
    }

    @Override
    public void onPluginClick(View view) {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other requests, a cancelled capture and a result without extras all end here without
        // sending anything.
        if (requestCode != REQUEST_CAMERA || resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        try {
            // Without EXTRA_OUTPUT the capture intent returns a small thumbnail bitmap under
            // "data", and that bitmap is what gets saved.
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            // The current time in milliseconds goes into the file name, so shots taken at
            // different milliseconds get different files.
            File file = new File(context.getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            try {
                // Compresses to JPEG at quality 90. The stream is closed in finally even if
                // compress throws.
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            Uri uri = Uri.fromFile(file);
            Conversation conversation = getCurrentConversation();
            // The same file URI is passed as both URI arguments of ImageMessage.obtain.
            RongIM.getInstance().getRongIMClient().sendMessage(conversation.getConversationType(), conversation.getTargetId(),
                    ImageMessage.obtain(uri, uri), null, null, new RongIMClient.SendMessageCallback() {
                        @Override
                        public void onError(Integer messageId, RongIMClient.ErrorCode e) {
                        }

                        @Override
                        public void onSuccess(Integer messageId) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
