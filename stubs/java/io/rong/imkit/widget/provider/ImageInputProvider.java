package io.rong.imkit.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongContext;
import io.rong.imlib.model.Conversation;
import io.rong.message.ImageMessage;

/**
 * Stand-in for the RongCloud IMKit plug-in ImageInputProvider, which is not served: picks an
 * image and sends it to the current conversation as an ImageMessage.
 */
public class ImageInputProvider extends InputProvider.ExtendProvider {
    private static final int REQUEST_IMAGE = 1;

    public ImageInputProvider(RongContext context) {
        super(context);
    }

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        return context.getResources().getDrawable(android.R.drawable.ic_menu_gallery);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return "Image";
    }

    @Override
    public void onPluginClick(View view) {
        // This stub opens the system content picker, while RongCloud's ImageInputProvider opens
        // its own picture selector screen.
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Conversation conversation = getCurrentConversation();
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null
                && conversation != null) {
            RongIM.getInstance().getRongIMClient().sendMessage(conversation.getConversationType(), conversation.getTargetId(),
                    ImageMessage.obtain(data.getData(), data.getData()), null, null, null);
        }
    }
}
