/*
 * Declares one streamed GET whose whole URL comes from the caller, emitting the raw OkHttp
 * ResponseBody.
 */
package cc.selsanix.http.apiservices;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

public interface FileDownloadService {

    @GET
    @Streaming
    Observable<ResponseBody> downloadFileWithDynamicUrlSync(@Url String downloadURL);

}
