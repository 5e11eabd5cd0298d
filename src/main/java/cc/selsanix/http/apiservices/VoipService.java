package cc.selsanix.http.apiservices;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Url;

import rx.Observable;

/**
 * Wakes the callee before a call; the answer is read raw.
 */
public interface VoipService {

    @GET
    Observable<ResponseBody> wakeUp(@Url String url);
}
