package cc.selsanix.utils;

import cc.selsanix.app.AppState;

import java.io.File;

/**
 * The app's working folders under its file root (AppState.cachePath, set at start).
 */
public class FileManager {
    /** Folder names by type: 0 images. */
    private static final String[] DIRS = {"image"};
    private static final FileManager instance = new FileManager();

    public static FileManager getInstance() {
        return instance;
    }

    /**
     * The folder of the type, created when missing.
     */
    public String getDirPath(int type) {
        File dir = new File(AppState.cachePath, DIRS[type]);
        dir.mkdirs();
        return dir.getPath();
    }
}
