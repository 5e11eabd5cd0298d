/*
 * Declares Retrofit calls for following users, each returning an RxJava Observable of
 * HttpResponse. Single follow changes travel as form fields or path segments. The batch follow and
 * star calls take a prebuilt RequestBody sent as JSON. Both checkFollow and addFollow yield a
 * FollowShip record. The recommend_follow path has two roles depending on the method: POST submits
 * a batch follow, and GET lists suggested users.
 */
package cc.selsanix.http.apiservices;

import cc.selsanix.datacenter.model.FollowShip;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.http.HttpResponse;
import cc.selsanix.http.ListResult;

import com.google.gson.JsonElement;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * listFollow serves both the following list and the fan list from one endpoint, with page_type
 * picking which one and the user id placed in the path. asyFollow and starFollow declare JSON
 * Content-Type and Accept headers, so the caller's RequestBody must already hold JSON text.
 */
public interface FollowShipApiService {

    /**
     * 关注列表
     *
     * @param follow_user_id
     * @param page_type      关注列表(follow),粉丝列表(fans)
     * @return
     */
    @GET("user/follow/list/{user_id}")
    Observable<HttpResponse<ListResult<User>>> listFollow(
            @Path("user_id") String follow_user_id,
            @Query("page_type") String page_type);


    /**
     * 关注
     *
     * @param follow_user_id
     * @return
     */
    @FormUrlEncoded
    @POST("user/follow/add")
    Observable<HttpResponse<FollowShip>> addFollow(
            @Field("follow_user_id") String follow_user_id);


    /**
     * 取消关注
     *
     * @param follow_user_id
     * @return
     */
    @DELETE("user/follow/cancel/{user_id}")
    Observable<HttpResponse<JsonElement>> cancelFollow(
            @Path("user_id") String follow_user_id);

    /**
     * 检查关注关系
     *
     * @param checkUserId
     * @return
     */
    @GET("user/follow/check/{check_user_id}")
    Observable<HttpResponse<FollowShip>> checkFollow(
            @Path("check_user_id") String checkUserId);

    /**
     * 异步批量关注
     *
     * @param requestBody
     * @return
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})//需要添加头
    @POST("recommend_follow")
    Observable<HttpResponse<JsonElement>> asyFollow(@Body RequestBody requestBody);

    /**
     * 异步批量星标
     *
     * @param requestBody
     * @return
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})//需要添加头
    @PUT("user/follow/star")
    Observable<HttpResponse<JsonElement>> starFollow(@Body RequestBody requestBody);

    /**
     * 推荐关注
     *
     * @return
     */
    @GET("recommend_friend")
    Observable<HttpResponse<User>> recoFriend();

    /**
     * 推荐关注列表
     *
     * @return
     */
    @GET("recommend_follow")
    Observable<HttpResponse<ListResult<User>>> getRecFollows();

    /**
     * 关注推荐用户
     *
     * @param id
     * @return
     */
    @GET("discover_friend")
    Observable<HttpResponse<ListResult<User>>> discoverFriend(@Query("identity") int id);
}
