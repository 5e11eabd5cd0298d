/*
 * Downloads one inclusive byte range of a URL using an HTTP Range header, and writes it at the
 * same offset in a shared file. DownloadTask polls the volatile progress and finished fields from
 * its own thread. progress counts only bytes inside the range. finished stays false after an
 * IOException, which is passed to the listener.
 */
package cc.selsanix.download;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloadThread extends Thread {
    private URL url;
    private File file;
    private int startPosition;
    private int currentPosition;
    private int endPosition;
    private volatile boolean finished = false;
    private volatile int progress = 0;

    DownloadListener listener = null;

    public FileDownloadThread(URL url, File file, int startPosition, int endPosition,
                              DownloadListener listener) {
        this.url = url;
        this.file = file;
        this.startPosition = startPosition;
        this.currentPosition = startPosition;
        this.endPosition = endPosition;
        this.listener = listener;
    }

    public void run() {
        finished = false;
        byte[] buffer = new byte[10240];
        RandomAccessFile outputStream = null;
        BufferedInputStream inputStream = null;

        try {
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(5 * 1000);
            connection.setAllowUserInteraction(true);
            //设置当前线程下载的文件块大小和起始位置
            connection.setRequestProperty("Range", "bytes=" + startPosition + "-" + endPosition);
            // Each thread opens its own handle in rw mode, which creates the file if needed. It
            // seeks so its bytes land at the block's offset.
            outputStream = new RandomAccessFile(file, "rw");
            outputStream.seek(startPosition);
            inputStream = new BufferedInputStream(connection.getInputStream());
            // A server that ignores the range answers 200 with the whole file: skip to this block.
            if (connection instanceof HttpURLConnection
                    && ((HttpURLConnection) connection).getResponseCode() == HttpURLConnection.HTTP_OK) {
                long skipped = 0, n;
                // skip may move fewer bytes than asked, so it repeats until startPosition is
                // reached or skip returns 0.
                while (skipped < startPosition && (n = inputStream.skip(startPosition - skipped)) > 0)
                    skipped += n;
            }
            while (currentPosition <= endPosition && !cancelled) {
                int len = inputStream.read(buffer, 0, 1024 * 10);
                if (len == -1) {
                    break;
                }
                // Bytes past endPosition belong to the next block, so they are not written.
                outputStream.write(buffer, 0, Math.min(len, endPosition - currentPosition + 1));
                // Example: endPosition 99, currentPosition 95 and len 10 write 5 bytes.
                // currentPosition becomes 105, and progress grows by 10 - 6 + 1 = 5.
                currentPosition = currentPosition + len;
                if (currentPosition > endPosition) {
                    progress += len - (currentPosition - endPosition) + 1;
                } else {
                    progress += len;
                }
            }
            if (!cancelled)
                finished = true;

            // Closing here lets a close failure reach the catch and onError. The finally calls
            // then close the already-closed streams again.
            inputStream.close();
            outputStream.close();
        } catch (IOException e) {
            if (listener != null)
                listener.onError(e);
        } finally {
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
    }

    /**
     * Closes a stream and ignores errors; null means the stream was never opened.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    private boolean cancelled = false;

    public boolean isFinished() {
        return finished;
    }

    public int getProgress() {
        return progress;
    }
}
