/*
 * Declares Retrofit calls for reporting and for the blacklist, each returning an RxJava Observable
 * of HttpResponse. Report reasons are fetched by type, and report then posts form fields the
 * caller builds. The blacklist is read, added to and removed from through the blacklist path.
 */
package cc.selsanix.http.apiservices;

import cc.selsanix.datacenter.model.Label;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.http.HttpResponse;
import cc.selsanix.http.ListResult;

import com.google.gson.JsonElement;

import java.util.Map;

import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Adding and listing both send GET to blacklist, and they differ only in whether the black_user_id
 * query parameter is present. Removal instead sends DELETE with the user id as a path segment.
 */
public interface BlackListService {


    /**
     * 拉取举报原因
     *
     * @param type 举报类型: 0用户, 1专题, 2评论
     * @return
     */
    @GET("report_reason")
    Observable<HttpResponse<ListResult<Label>>> getReportReason(@Query("type") int type);

    /**
     * 举报
     *
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("reports")
    Observable<HttpResponse<JsonElement>> report(@FieldMap Map<String, String> map);

    /**
     * 拉取黑名单列表
     *
     * @return
     */
    @GET("blacklist")
    Observable<HttpResponse<ListResult<User>>> getBlackList();

    /**
     * 添加黑名单
     *
     * @param blackUserId 被加入该用户的id
     * @return
     */
    @GET("blacklist")
    Observable<HttpResponse<JsonElement>> addBlackList(@Query("black_user_id") String blackUserId);


    /**
     * 移除黑名单
     *
     * @return
     */
    @DELETE("blacklist/{user_id}")
    Observable<HttpResponse<JsonElement>> removeBlackList(@Path("user_id") String userId);
}
