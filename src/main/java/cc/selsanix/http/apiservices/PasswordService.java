package cc.selsanix.http.apiservices;

import cc.selsanix.datacenter.model.AccountStatue;
import cc.selsanix.http.HttpResponse;

import com.google.gson.JsonElement;

import org.json.JSONObject;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 账户密码相关服务类
 */

public interface PasswordService {

    /**
     * 获取用户账户状态
     *
     * @return 账户状态信息
     */
    @GET("setting/account_status")
    Observable<HttpResponse<AccountStatue>> getAccountStatus();

    /**
     * 修改用户登录密码
     *
     * @param old_password 旧密码
     * @param new_password 新密码
     * @return
     */
    @FormUrlEncoded
    @POST("password/modify")
    Observable<HttpResponse<JSONObject>> modifyPassword(@Field("old_password") String old_password,
                                                        @Field("new_password") String new_password);

    /**
     * 使用手机号找回密码
     *
     * @param account    account：手机号
     * @param phone_code phone_code：国际区号
     * @param type       type：1是修改,2是找回
     * @return
     */
    @FormUrlEncoded
    @POST("password/telephone")
    Observable<HttpResponse<JsonElement>> findPasswordByPhone(@Field("account") String account,
                                                              @Field("phone_code") String phone_code,
                                                              @Field("type") int type,
                                                              @Field("skip_code") String skipCode);

    /**
     * 通过邮箱找回用户的账号密码
     *
     * @param account 邮箱
     * @return true(成功) false(失败)
     */
    @FormUrlEncoded
    @POST("password/email")
    Observable<HttpResponse<JSONObject>> findPasswordByEmail(@Field("account") String account);

    /**
     * 重设用户密码
     *
     * @param account 邮箱账号
     * @return true(成功) false(失败)
     */
    @FormUrlEncoded
    @POST("password/email")
    Observable<HttpResponse<JsonElement>> resetPassword(@Field("account") String account);
}
