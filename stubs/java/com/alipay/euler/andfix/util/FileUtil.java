package com.alipay.euler.andfix.util;

import java.io.File;

/** Stand-in for the AndFix class FileUtil, which is not served: deletes a file or a directory with all it holds. */
public class FileUtil {
    public static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
