package cc.selsanix.http.apiservices;

import cc.selsanix.datacenter.model.PaymentRequest;
import cc.selsanix.http.HttpResponse;

import com.google.gson.JsonObject;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 支付网络请求
 */

public interface PaymentService {

    /**
     * 网银支付充值预查询
     *
     * @return
     */
    @FormUrlEncoded
    @POST("paypal/payment")
    Observable<HttpResponse<PaymentRequest>> paypalPayment(@Field("amount") double amount,
                                                           @Field("is_return_url") int is_return_url,
                                                           @Field("order_type") int recharge_type);

    /**
     * PP支付充值预查询
     *
     * @return
     */
    @FormUrlEncoded
    @POST("fqlpay/payment")
    Observable<HttpResponse<PaymentRequest>> fqlpayPayment(@Field("amount") double amount,
                                                           @Field("is_return_url") int is_return_url,
                                                           @Field("order_type") int recharge_type);

    /**
     * 查询订单状态
     *
     * @param order_sn
     * @return
     */
    @GET("order_recharge/is_paid")
    Observable<HttpResponse<JsonObject>> isPaid(@Query("order_sn") String order_sn);
}
