package cc.selsanix.utils;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import cc.selsanix.app.AppState;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.asynctask.FileTaskCallBack;
import cc.selsanix.datacenter.model.LanguageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Screen size, dp and main-thread helpers, and the app's picture and cache files.
 */
public class AndroidUtilities {
    public static int displayWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    public static int displayHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static int dp(float value) {
        return (int) Math.ceil(Resources.getSystem().getDisplayMetrics().density * value);
    }

    public static void runOnUIThread(Runnable runnable) {
        runOnUIThread(runnable, 0);
    }

    public static void runOnUIThread(Runnable runnable, long delay) {
        handler.postDelayed(runnable, delay);
    }

    public static void cancelRunOnUIThread(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    /**
     * A new, not yet existing picture file (named by the time) in the image folder.
     */
    public static File createImageFile() {
        return new File(FileManager.getInstance().getDirPath(0), "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * The folder of downloaded files (pictures, voices), created when missing.
     */
    public static File getCacheDir() {
        File dir = new File(AppState.cachePath, "cache");
        dir.mkdirs();
        return dir;
    }

    public static File getCacheFile(String name) {
        return new File(getCacheDir(), name);
    }

    /**
     * The full name of the language with that id, or the id itself when it is unknown.
     */
    public static String getLanguageName(String languageId) {
        LanguageInfo info = FileReadUtil.getLanguageInfo(SelsaNixApp.context, languageId);
        return info == null ? languageId : info.getFull_name();
    }

    /**
     * Writes bytes to the file at path in the background; the callback gets true once written.
     */
    public static void writeFile(final String path, final byte[] bytes, final FileTaskCallBack callBack) {
        new AsyncTask<Void, Integer, Boolean>() {
            @Override
            protected void onPreExecute() {
                callBack.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try (FileOutputStream out = new FileOutputStream(path)) {
                    out.write(bytes);
                    return true;
                } catch (IOException e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                callBack.onPostExecute(result);
            }

            @Override
            protected void onCancelled(Boolean result) {
                callBack.onCancelled(result);
            }
        }.execute();
    }
}
