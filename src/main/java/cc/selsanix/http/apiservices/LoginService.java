package cc.selsanix.http.apiservices;

import cc.selsanix.datacenter.model.EncryptedTokenInfo;
import cc.selsanix.http.HttpResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 登录服务类
 */

public interface LoginService {

    /**
     * 第三方登录
     *
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("login/third_party")
    Observable<HttpResponse<EncryptedTokenInfo>> thirdLogin(@FieldMap Map<String, String> map);

    /**
     * 用户是否绑定手机号码
     *
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("login/bind_phone")
    Observable<HttpResponse<EncryptedTokenInfo>> bindPhone(@FieldMap Map<String, String> map);

    /**
     * 账户登录
     *
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("login/phone")
    Observable<HttpResponse<EncryptedTokenInfo>> accountLogin(@FieldMap Map<String, String> map);

    /**
     * 刷新APP的token值,用于网络请求时验证token是否过期
     *
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("oauth/refresh_token")
    Call<HttpResponse<EncryptedTokenInfo>> refreshToken(@FieldMap Map<String, String> map);


    /**
     * 获取用户登录令牌
     *
     * @param grant_type   grant_type
     * @param client_id
     * @param client_secret
     * @param account
     * @param password
     * @param s
     * @return
     */
    @FormUrlEncoded
    @POST("oauth/access_token")
    Observable<HttpResponse<EncryptedTokenInfo>> getAccessToken(
            @Field("grant_type") String grant_type,
            @Field("client_id") String client_id,
            @Field("client_secret") String client_secret,
            @Field("account") String account,
            @Field("password") String password,
            @Field("s") String s);
}
