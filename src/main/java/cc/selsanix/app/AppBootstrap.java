package cc.selsanix.app;

import android.content.Context;

import cc.selsanix.database.DataHelper;
import cc.selsanix.utils.FileManager;
import cc.selsanix.utils.MessageManager;

import com.tencent.TIMManager;

import java.io.File;
import java.util.Locale;

import timber.log.Timber;

/**
 * Process-wide setup that SelsaNixApp runs first in every process: file paths, the shared state
 * holders, logging and the IM client.
 */
public class AppBootstrap {
    private static final AppBootstrap instance = new AppBootstrap();
    private boolean done;

    public static AppBootstrap getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        if (done) {
            return;
        }
        done = true;
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        new File(root, "image").mkdirs();
        AppState.setRoot(root);
        CrashData.dataDir = FileManager.getInstance().getDirPath(0);
        CrashData.language = Locale.getDefault().getLanguage();
        AppState.setDataHelper(DataHelper.getInstance());
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
        TIMManager.getInstance().init(context);
        // listens to the IM client from the start, so no message of a login goes unannounced
        MessageManager.getInstance();
    }
}
