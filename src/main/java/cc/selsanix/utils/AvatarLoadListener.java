package cc.selsanix.utils;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

/**
 * Keeps each picture the image loader fetched in the image folder, under the last segment of its
 * URL, where the lists look for it before loading again.
 */
public class AvatarLoadListener extends SimpleImageLoadingListener {
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (imageUri == null || loadedImage == null) return;
        String name = imageUri.substring(imageUri.lastIndexOf("/") + 1);
        ImageUtil.saveBitmap(new File(FileManager.getInstance().getDirPath(0), name), loadedImage);
    }
}
