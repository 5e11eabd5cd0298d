/*
 * Offers one shared instance that creates folder trees and copies a file by path.
 */
package cc.selsanix.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    private static final FileUtils instance = new FileUtils();

    public static FileUtils getInstance() {
        return instance;
    }

    public boolean makeDirs(File dir) {
        // False also when the folder already exists, not only when it cannot be made.
        return dir.mkdirs();
    }

    /**
     * Copies the file at from to to; false when it cannot be read or written.
     */
    public boolean copyFile(String from, String to) {
        // Both streams close on every path; the target is created or overwritten.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            // Copies up to 8 KB per pass until read returns -1 at the end.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
