/*
 * Splits a download into threadCount contiguous byte ranges and starts one FileDownloadThread per
 * range, each writing into the same file. It then polls the threads every 50 ms. Each poll sums
 * the threads' byte counts and reports the fraction to the listener. It fails if a thread died
 * before finishing. The listener's callbacks run on this task's thread.
 */
package cc.selsanix.download;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadTask extends Thread{
    String urlString;
    String fileName;
    private int threadCount;
    FileDownloadThread[] threads;
    private double downloaded;
    private int totalLength;
    private int blockSize;
    private int remainder;
    private DownloadListener listener;

    public DownloadTask(String urlString, String fileName, int threadCount, DownloadListener listener) {
        this.urlString = urlString;
        this.fileName = fileName;
        this.threadCount = threadCount;
        this.listener = listener;
    }

    public void run(){
        threads = new FileDownloadThread[threadCount];
        try {
            URL url = new URL(urlString);
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(5*1000);
            // getContentLength returns -1 when the server sends no length.
            totalLength = connection.getContentLength();
            // For 10,000 bytes and 3 threads, blockSize is 3333 and remainder is 1, giving blocks
            // 0-3332, 3333-6665 and 6666-9999 (the last block takes the remainder). A zero threadCount
            // throws ArithmeticException here.
            blockSize = totalLength / threadCount;
            remainder = totalLength % threadCount;

            File file = new File(fileName);
            // Removes an older file so that bytes beyond the new length cannot survive the
            // threads' positioned writes.
            if(file.exists()) file.delete();
            for(int i=0;i<threadCount;i++) {
                int startPosition = blockSize * i;
                int endPosition = (i == threadCount - 1) ? totalLength - 1 : blockSize * (i+1) -1;

                FileDownloadThread thread = new FileDownloadThread(url,file,startPosition,endPosition,listener);
                thread.setName("Thread"+ i);
                thread.start();
                threads[i] = thread;
            }
            boolean finished = false;
            while(!finished && !cancelled) {
                finished = true;
                // the remainder bytes are downloaded by the last thread
                downloaded = 0;
                for(int i=0;i<threads.length;i++) {
                    downloaded += threads[i].getProgress();
                    boolean alive = threads[i].isAlive();
                    // An unfinished thread keeps the loop running. If that thread is also dead it
                    // can never finish, so the download fails with an IOException.
                    if(!threads[i].isFinished()) {
                        finished = false;
                        if(!alive)
                            throw new IOException(threads[i].getName() + " stopped before finishing");
                    }
                }
                // With 5000 of 10,000 bytes written, this reports 0.5.
                listener.onProgress(downloaded / totalLength);
                sleep(50);
            }
            if(!cancelled)
                listener.onComplete(fileName);
        } catch (Exception e) {
            if(listener != null)
                listener.onError(e);
        }
    }
    private boolean cancelled = false;
}
