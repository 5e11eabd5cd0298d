/*
 * Retrofit interface for reading any user's info, completing the own profile, reading account
 * extras and verification state, and listing users by search or as a user's fans. Every method
 * answers inside the HttpResponse envelope. The fans list is paged by passing its next_page URL to
 * fansListNext.
 */
package cc.selsanix.http.apiservices;

import cc.selsanix.datacenter.model.User;
import cc.selsanix.http.HttpResponse;
import cc.selsanix.http.ListResult;

import com.google.gson.JsonElement;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

/**
 * 用户信息服务类
 */
public interface UserInfoService {

    /**
     * The id is put into the path; Retrofit rejects a null userId, since path values must not be
     * null.
     */
    @GET("user/info/{user_id}")
    Observable<HttpResponse<User>> getUserInfo(@Path("user_id") String userId);

    /**
     * 完善用户信息
     *
     * @param avatar 头像路径 ("uploads/...")
     */
    @FormUrlEncoded
    @POST("user/perfect")
    Observable<HttpResponse<User>> perfectUserInfo(@Field("avatar") String avatar,
                                                   @Field("full_name") String full_name,
                                                   @Field("gender") String gender,
                                                   @Field("country") String country,
                                                   @Field("constellation") int constellation,
                                                   @Field("intro") String intro);

    /**
     * balance, follow_num, fans_num
     */
    @GET("user/extra")
    Observable<HttpResponse<Map<String, String>>> getUserExtra();

    /**
     * {status}: 认证状态
     */
    @GET("user/auth_status")
    Observable<HttpResponse<JsonElement>> userAuthStatus();

    /**
     * {identity}
     */
    @GET("user/auth_is_perfect")
    Observable<HttpResponse<Map<String, Integer>>> userAuthIsPerfect();

    /**
     * Retrofit URL-encodes the keyword; a null keyword drops the query parameter entirely.
     */
    @GET("user/search")
    Observable<HttpResponse<ListResult<User>>> userSearch(@Query("keyword") String keyword);

    /**
     * 粉丝列表
     */
    @GET("user/follow/list/{user_id}?page_type=fans")
    Observable<HttpResponse<ListResult<User>>> fansList(@Path("user_id") String userId);

    /**
     * Takes the absolute next_page URL from the previous ListResult. Retrofit sends it as given,
     * so the base URL and the fans path template play no part.
     */
    @GET
    Observable<HttpResponse<ListResult<User>>> fansListNext(@Url String nextPageUrl);
}
