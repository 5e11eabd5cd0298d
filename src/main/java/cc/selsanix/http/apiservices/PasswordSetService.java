package cc.selsanix.http.apiservices;

import cc.selsanix.datacenter.model.User;
import cc.selsanix.http.HttpResponse;

import com.google.gson.JsonElement;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 密码设置服务类
 */

public interface PasswordSetService {

    /**
     * 设置账户密码
     *
     * @param password 密码
     * @return 用户信息
     */
    @FormUrlEncoded
    @POST("setting/set_password")
    Observable<HttpResponse<User>> setPassword(@Field("password") String password);


    /**
     * 是否设置密码密码
     *
     * @return 是否设置状态码
     */
    @GET("setting/isset_password")
    Observable<HttpResponse<JsonElement>> isSetPassword();


    /**
     * 验证密码是否正确
     *
     * @param password 需要验证的密码
     * @return 验证返回情况
     */
    @FormUrlEncoded
    @POST("setting/verify_password")
    Observable<HttpResponse<JsonElement>> verifyPassword(@Field("password") String password);

}
