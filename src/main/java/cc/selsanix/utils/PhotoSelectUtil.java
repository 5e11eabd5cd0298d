package cc.selsanix.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pictures taken with the camera or picked from the gallery.
 */
public class PhotoSelectUtil {

    /**
     * The camera intent; its result carries a small picture (getBitmapFromResult).
     */
    public static Intent createCaptureIntent() {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    }

    public static Bitmap getBitmapFromResult(Intent data) {
        return data == null || data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
    }

    /**
     * The file path of the picture a gallery pick answered with, or null.
     */
    public static String getImagePath(Context context, Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) return uri.getPath();
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) path = cursor.getString(0);
            cursor.close();
        }
        return path;
    }

    public static String saveBitmap(Bitmap bitmap) {
        return saveBitmap(bitmap, 90);
    }

    /**
     * Writes the bitmap as a JPEG of that quality to a new picture file; its path, or null.
     */
    public static String saveBitmap(Bitmap bitmap, int quality) {
        if (bitmap == null) return null;
        String path = AndroidUtilities.createImageFile().getPath();
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            return path;
        } catch (IOException e) {
            return null;
        }
    }
}
