package cc.selsanix.http.apiservices;

import cc.selsanix.datacenter.model.OrderCourse;
import cc.selsanix.http.HttpResponse;
import cc.selsanix.http.ListResult;

import com.google.gson.JsonElement;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

/**
 * 线上课程订单服务类
 */

public interface OrderCourseService {

    /**
     * 查询是否支付成功
     *
     * @param course_sn
     * @return
     */
    @FormUrlEncoded
    @POST("order_course/is_buy_success")
    Observable<HttpResponse<JsonElement>> checkBuyState(@Field("course_sn") String course_sn,
                                                        @Field("recharge_sn") String recharge_sn);

    /**
     * 获取用户的订单列表
     */
    @GET("order_course/my_orderlist")
    Observable<HttpResponse<ListResult<OrderCourse>>> getOrderCourses(@Query("type") int type,
                                                                      @Query("status") int state);

    /**
     * 获取用户订单信息
     */
    @GET("order_course/info")
    Observable<HttpResponse<OrderCourse>> getOrderCourseInfo(@Query("order_sn") String order_sn);

    /**
     * 获取多次订单信息
     *
     * @param url
     * @return
     */
    @GET
    Observable<HttpResponse<ListResult<OrderCourse>>> getMoreOrderCourses(@Url String url);

}
