/*
 * Static bitmap helpers: save as PNG or JPEG, scale down, decode with sampling, blur, read the
 * EXIF rotation and rotate. fastBlur runs a hand-written box blur using blurRows and blurColumns.
 * Each of these writes its output transposed, so calling one twice with the width and height
 * swapped processes rows and then columns and returns the pixels to their layout. renderScriptBlur
 * uses RenderScript's intrinsic blur instead. Several methods recycle the bitmap they are given,
 * so callers must keep only the returned one.
 */
package cc.selsanix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    /**
     * A radius of 7 gives a 15-pixel box in each direction.
     */
    private static float blurRadiusH = 7;//模糊半径
    private static float blurRadiusV = 7;//模糊半径
    /**
     * The number of horizontal-plus-vertical box passes fastBlur runs.
     */
    private static int blurPasses = 2;//模糊次数

    //原始的保存图片方式
    public static void saveBitmap(File file, Bitmap bitmap){
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // PNG is lossless, so Android ignores the quality value of 90 here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
            } finally {
                // The stream is closed even if compress throws. Errors are printed, not passed to
                // the caller.
                out.close();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap as a JPEG (quality 90) to path, then recycles it when recycle is set.
     */
    public static void saveBitmap(String path, boolean recycle, Bitmap bitmap) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        if (recycle) {
            bitmap.recycle();
        }
    }

    /**
     * The bitmap scaled down so that its longer side is at most 800 px (an avatar to upload);
     * null for null.
     */
    public static Bitmap compressBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        // For example, 1600x1200 gives a scale of 0.5 and an 800x600 result. 640x480 gives 1.25,
        // and the same bitmap object is returned.
        float scale = 800f / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale >= 1) return bitmap;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }

    //直接从文件中读取
    public static Bitmap loadBitmap(File file){
        Bitmap bm = null;
        if (file.exists()) {
            try{
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 4 decodes at a quarter of the width and height, which is 1/16
                // of the pixels. A missing file or any exception yields null.
                options.inSampleSize = 4;
                bm = BitmapFactory.decodeFile(file.getPath(), options);
            }catch(Exception e){

            }
        }
        return bm;
    }

    public static Bitmap loadSampledBitmap(File file, int maxWidth){
        Bitmap bm = null;
        if (file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first decode reads only the dimensions into options; it allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            int width = options.outWidth;
            if(width > maxWidth){
                // Integer division: width 2500 with maxWidth 800 gives 3. The decoder rounds the
                // sample size down to a power of two, so it uses 2 and returns width 1250.
                // maxWidth must be positive.
                int divide = width / maxWidth;
                options.inSampleSize = divide;
            }
            options.inJustDecodeBounds = false;
            bm = BitmapFactory.decodeFile(file.getPath(), options);
        }
        return bm;
    }

    public static Drawable fastBlur(Bitmap sentBitmap, Context context) {

        int w = sentBitmap.getWidth();
        int h = sentBitmap.getHeight();
        // The two buffers swap roles on each call, since every blur call reads one and writes the
        // other transposed.
        int[] pix = new int[w * h];
        int[] vmin = new int[w * h];
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        sentBitmap.getPixels(pix, 0, w, 0, 0, w, h);
        // In each pass, blurRows blurs rows from pix into vmin in transposed form. The second
        // call, with the dimensions swapped, blurs the original columns and writes back to pix in
        // the original layout.
        for (int i = 0; i < blurPasses; i++) {
            blurRows(pix, vmin, w, h, blurRadiusH);
            blurRows(vmin, pix, h, w, blurRadiusV);
        }

        // With radius 7 the fractional part is 0, so the neighbour weight is 0 and the divisor is
        // 1. Each pixel keeps its value, and the two transposes leave pix in its original layout.
        blurColumns(pix, vmin, w, h, blurRadiusH);
        blurColumns(vmin, pix, h, w, blurRadiusV);

        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        return drawable;
    }

    /**
     * 使用androidV8包高斯模糊
     */
    public static Drawable renderScriptBlur(Bitmap bitmap, Context context) {
        // The output must match the input size for the blur to copy into it.
        Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation allIn = Allocation.createFromBitmap(rs, bitmap);
        Allocation allOut = Allocation.createFromBitmap(rs, outBitmap);
        // 25 is the largest radius ScriptIntrinsicBlur accepts.
        blurScript.setRadius(25.f);
        blurScript.setInput(allIn);
        blurScript.forEach(allOut);
        allOut.copyTo(outBitmap);
        // The input bitmap is recycled, so the caller must not draw or read it after this call.
        bitmap.recycle();
        rs.destroy();
        return new BitmapDrawable(context.getResources(), outBitmap);
    }


    // 横向盒式模糊，结果转置写入输出数组
    public static void blurRows(int[] rgb, int[] vmin, int width, int height, float radius) {
        int widthMinus1 = width - 1;
        int r = (int) radius;
        // The table maps a channel sum to its average. With r = 7, tableSize is 15 and the table
        // has 3840 entries, which covers the largest sum, 255 * 15 = 3825.
        int tableSize = 2 * r + 1;
        int divide[] = new int[256 * tableSize];

        for (int i = 0; i < 256 * tableSize; i++)
            divide[i] = i / tableSize;

        int inIndex = 0;

        for (int y = 0; y < height; y++) {
            // The output index starts at y and steps by height. Pixel (x, y) therefore lands at x
            // * height + y, which is the transposed layout.
            int outIndex = y;
            int ta = 0, tr = 0, tg = 0, tb = 0;

            // Window indices are clamped to the row, so edge pixels repeat. With r = 7, the window
            // for x = 0 counts the first pixel 8 times.
            for (int i = -r; i <= r; i++) {
                int rgbi = rgb[inIndex + clamp(i, 0, width - 1)];
                ta += (rgbi >> 24) & 0xff;
                tr += (rgbi >> 16) & 0xff;
                tg += (rgbi >> 8) & 0xff;
                tb += rgbi & 0xff;
            }

            for (int x = 0; x < width; x++) {

                vmin[outIndex] = (divide[ta] << 24) | (divide[tr] << 16) | (divide[tg] << 8)
                        | divide[tb];

                // Slides the window one step: it adds the pixel entering at x + r + 1 and
                // subtracts the one leaving at x - r, both clamped to the row ends.
                int i1 = x + r + 1;
                if (i1 > widthMinus1)
                    i1 = widthMinus1;
                int i2 = x - r;
                if (i2 < 0)
                    i2 = 0;
                int rgb1 = rgb[inIndex + i1];
                int rgb2 = rgb[inIndex + i2];

                ta += ((rgb1 >> 24) & 0xff) - ((rgb2 >> 24) & 0xff);
                // The channel is masked before subtracting and shifted after, so the difference
                // keeps its sign.
                tr += ((rgb1 & 0xff0000) - (rgb2 & 0xff0000)) >> 16;
                tg += ((rgb1 & 0xff00) - (rgb2 & 0xff00)) >> 8;
                tb += (rgb1 & 0xff) - (rgb2 & 0xff);
                outIndex += height;
            }
            inIndex += width;
        }
    }

    // 按半径的小数部分做相邻像素加权，结果转置写入输出数组
    public static void blurColumns(int[] rgb, int[] vmin, int width, int height, float radius) {
        int r = (int) radius;

        // rs is the fractional part of the radius. For example, radius 7.5 gives rs 0.5 and div
        // 0.5, so each output is ((left + right) * 0.5 + centre) * 0.5.
        float rs = radius - r;
        float div = 1.f / (1.f + rs * 2.f);

        int inIndex = 0;

        for (int y = 0; y < height; y++) {
            int outIndex = y;

            vmin[outIndex] = rgb[inIndex];

            outIndex += height;

            for (int x = 1; x < width - 1; x++) {

                int i = inIndex + x;

                int rgb1 = rgb[i - 1];
                int rgb2 = rgb[i];
                int rgb3 = rgb[i + 1];

                // a
                vmin[outIndex] = ((int) (((int) ((((rgb1 >> 24) & 0xff) + ((rgb3 >> 24) & 0xff))
                        * rs) + ((rgb2 >> 24) & 0xff)) * div) << 24)
                        // r
                        | ((int) (((int) ((((rgb1 >> 16) & 0xff) + ((rgb3 >> 16) & 0xff))
                        * rs) + ((rgb2 >> 16) & 0xff)) * div) << 16)
                        // g
                        | ((int) (((int) ((((rgb1 >> 8) & 0xff) + ((rgb3 >> 8) & 0xff))
                        * rs) + ((rgb2 >> 8) & 0xff)) * div) << 8)
                        // b
                        | (int) (((int) ((((rgb1) & 0xff) + ((rgb3) & 0xff)) * rs)
                        + ((rgb2) & 0xff)) * div);

                outIndex += height;
            }
            vmin[outIndex] = rgb[inIndex + width - 1];
            inIndex += width;
        }
    }

    public static int clamp(int x, int a, int b) {
        // Expects a <= b. Values below a return a, values above b return b, and the rest pass
        // through.
        return (x < a) ? a : (x > b) ? b : x;
    }

    /**
     * Maps the EXIF orientation to degrees clockwise. Flipped or transposed orientations, a
     * missing tag and read errors all give 0.
     */
    public static int getExifRotation(String filePath){
        int rotation=0;
        try {
            // Load the image using ExifInterface to know the orientation
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        } catch (IOException e) { e.printStackTrace(); }
        return rotation;
    }

    /**
     * 旋转图片 getExifRotation 角度
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotation){
        Matrix out = new Matrix();
        // The matrix rotates by the given degrees; createBitmap then filters the result and sizes
        // it to the rotated bounds.
        out.postRotate(rotation);
        Bitmap rotatedBitmap = null;
        try{
             rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), out,
                    true);
        }catch (OutOfMemoryError e){

        }
        // If createBitmap ran out of memory, the original bitmap is returned unrotated.
        if(rotatedBitmap == null){
            rotatedBitmap = bitmap;
        }
        // The input is recycled only when a new bitmap was made, so callers must use the return
        // value and drop their reference to the input.
        if(bitmap != rotatedBitmap){
            bitmap.recycle();
        }
        return rotatedBitmap;
    }
}
