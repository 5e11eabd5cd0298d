package cc.selsanix.http.apiservices;

import cc.selsanix.datacenter.model.Course;
import cc.selsanix.datacenter.model.CourseBuyResult;
import cc.selsanix.datacenter.model.OrderCourse;
import cc.selsanix.http.HttpResponse;

import com.google.gson.JsonElement;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 课程接口(线上)
 */

public interface CourseService {

    /**
     * 线上课程 获取用户课程列表
     *
     * @param user_id 对应用户id(暂无分页)
     * @return
     */
    @GET("course/more_course/{user_id}")
    Observable<HttpResponse<Course>> getCourseListFromUserId(@Path("user_id") String user_id,
                                                                   @Query("limit")String limit);


    /**
     * 获取单条课程信息课程
     *
     * @param course_id 对应课程id
     * @return
     */
    @GET("course/single/{id}")
    Observable<HttpResponse<Course>> getCourseFromId(@Path("id") int course_id);


    /**
     * 购买课程
     *
     * @param course_id 对应课程id
     * @return
     */
    @FormUrlEncoded
    @POST("order_course/buy")
    Observable<HttpResponse<CourseBuyResult>> buyCourse(@Field("course_id") String course_id,
                                                        @Field("true_name") String userName,
                                                        @Field("phone_num") String phone_num);

    /**
     * 验证消费码
     *
     * @param consumer_code SMS、邮箱或学员订单页给与的code
     * @return
     */
    @FormUrlEncoded
    @POST("order_course/verify_code")
    Observable<HttpResponse<OrderCourse>> verifyCode(@Field("consumer_code")String consumer_code);

    /**
     * 订单确认消费
     *
     * @param order_sn
     * @return
     */
    @FormUrlEncoded
    @POST("order_course/confirm_code")
    Observable<HttpResponse<JsonElement>> confirmCode(@Field("order_sn")String order_sn);

    /**
     * 请求退款
     *
     * @param order_sn
     * @return
     */
    @FormUrlEncoded
    @POST("order_course/refund")
    Observable<HttpResponse<JsonElement>> applyForBack(@Field("order_sn")String order_sn);


    /**
     * 请求发送消费码
     * @param order_sn
     * @return
     */
    @FormUrlEncoded
    @POST("order_course/send_code")
    Observable<HttpResponse<JsonElement>> sendConsumeCode(@Field("order_sn")String order_sn);
    /**
     * 用户余额支付
     *
     * @return
     */
    @FormUrlEncoded
    @POST("order_course/pay")
    Observable<HttpResponse<JsonElement>> payCourse(@Field("pay_type") String pay_type,
                                                    @Field("is_use_balance")String is_use_balance,
                                                    @Field("course_sn")String course_sn,
                                                    @Field("is_return_url")String is_return_url,
                                                    @Field("mode")String mode);
}
