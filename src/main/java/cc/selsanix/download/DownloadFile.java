/*
 * Downloads a URL through FileDownloadService and saves the response body to a local file. The
 * request and the copy in writeBodyToFile run on the io scheduler. The saved path, or null if
 * writing failed, is delivered on the caller's scheduler.
 */
package cc.selsanix.download;

import cc.selsanix.http.ApiServicesFactory;
import cc.selsanix.http.apiservices.FileDownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class DownloadFile {

    /**
     * Copies the body in 4096-byte chunks until read returns -1, and truncates any existing file
     * first. Returns filePath, or null if opening, reading, writing or closing fails.
     */
    private String writeBodyToFile(ResponseBody responseBody,String filePath){
        try {
            String.valueOf(responseBody.contentType());
            File file=new File(filePath);
            InputStream inputStream=null;
            OutputStream outputStream=null;

            try {
                byte[] fileReader = new byte[4096];

                inputStream = responseBody.byteStream();
                outputStream = new FileOutputStream(file);

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);
                }

                outputStream.flush();

                return filePath;
            } catch (IOException e) {
                Timber.e(e,"PatchDownload","file read error");
                return null;
            } finally {
                // The output is closed even if closing the input throws. A close failure reaches
                // the outer catch and turns the result into null.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } finally {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                }
            }
        } catch (IOException e){
            Timber.e(e,"PatchDownload","file read error1");
            return null;
        }
    }

    public Observable<String> downloadFile(String url, String savePath, Scheduler scheduler){
        // RxJava 1 permits null items, so a failed write reaches subscribers through onNext as
        // null, not through onError.
        return ApiServicesFactory.getFactory().getApiService(FileDownloadService.class)
                .downloadFileWithDynamicUrlSync(url)
                .unsubscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .map(new Func1<ResponseBody, String>() {
                    @Override
                    public String call(ResponseBody responseBody) {
                        return writeBody(responseBody);
                    }

                    public String writeBody(ResponseBody responseBody){
                        return writeBodyToFile(responseBody,savePath);
                    }
                }).observeOn(scheduler);
    }
}
