/*
 * Callbacks that DownloadTask and FileDownloadThread use to report progress, completion and
 * errors.
 */
package cc.selsanix.download;

public interface DownloadListener {
    public void onProgress(double progress);
    public void onComplete(String path);
    public void onError(Throwable throwable);
}
