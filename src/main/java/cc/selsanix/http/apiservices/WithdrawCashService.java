package cc.selsanix.http.apiservices;

import cc.selsanix.http.HttpResponse;

import com.google.gson.JsonElement;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 提现服务类
 */
public interface WithdrawCashService {

    /**
     * 设置收款账号
     *
     * @param type 1 PayPal, 2 Alipay
     */
    @FormUrlEncoded
    @POST("withdraw/receiver_account")
    Observable<HttpResponse<JsonElement>> receiverAccount(@Field("account") String account,
                                                          @Field("type") int type,
                                                          @Field("name") String name);

    /**
     * 设置机构收款账号
     */
    @FormUrlEncoded
    @POST("withdraw/receiver_account_org")
    Observable<HttpResponse<JsonElement>> receiverJiGouAccount(@Field("account") String account,
                                                               @Field("type") int type,
                                                               @Field("name") String name);
}
