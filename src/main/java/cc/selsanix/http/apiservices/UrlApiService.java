/*
 * Retrofit interface whose every method takes the whole request URL through @Url, so callers can
 * pass ready-made page addresses or the next_page link of a ListResult. Each answer arrives in the
 * HttpResponse envelope. The Compat methods leave the data raw as a JsonElement or a
 * ListResultCompat. The typed list methods let Gson build pages of Topic, User or Evaluate.
 */
package cc.selsanix.http.apiservices;

import cc.selsanix.datacenter.model.Evaluate;
import cc.selsanix.datacenter.model.Topic;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.http.HttpResponse;
import cc.selsanix.http.ListResult;
import cc.selsanix.http.ListResultCompat;

import com.google.gson.JsonElement;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

import rx.Observable;

/**
 * Calls on full URLs (HttpConstants pages and next_page links).
 */
public interface UrlApiService {

    @GET
    Observable<HttpResponse<JsonElement>> getAsyncHttpCompatJSONObject(@Url String url);

    @FormUrlEncoded
    @POST
    Observable<HttpResponse<JsonElement>> postAsyncHttpCompatJSONObject(@Url String url, @FieldMap Map<String, String> params);

    /**
     * Same as the form variant, but it sends a prebuilt RequestBody, so the caller chooses the
     * content type and encoding.
     */
    @POST
    Observable<HttpResponse<JsonElement>> postAsyncHttpCompatJSONObject(@Url String url, @Body RequestBody body);

    @PUT
    Observable<HttpResponse<JsonElement>> putAsyncHttpCompatJSONObject(@Url String url);

    @DELETE
    Observable<HttpResponse<JsonElement>> deleteAsyncHttpCompatJSONObject(@Url String url);

    @GET
    Observable<HttpResponse<ListResultCompat>> getAsyncHttpCompatJSONArray(@Url String url);

    @GET
    Observable<HttpResponse<ListResult<Topic>>> getTopicHttpJSONArray(@Url String url);

    @GET
    Observable<HttpResponse<ListResult<User>>> getUserHttpJSONArray(@Url String url);

    @GET
    Observable<HttpResponse<ListResult<Evaluate>>> getEvaluateListResult(@Url String url);
}
