package cc.selsanix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes picture files at a reduced size, so large photos fit in memory.
 */
public class Bimp {
    private static final int MAX_SIDE = 1280;

    public static Bitmap decodeBitmap(String path) {
        return decodeBitmap(path, MAX_SIDE, MAX_SIDE);
    }

    /**
     * The picture at path, sampled down by powers of two until it is at most about width x height;
     * null when the file is missing or no picture.
     */
    public static Bitmap decodeBitmap(String path, int width, int height) {
        if (path == null) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
