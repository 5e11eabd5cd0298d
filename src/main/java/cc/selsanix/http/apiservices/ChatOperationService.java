package cc.selsanix.http.apiservices;

import cc.selsanix.datacenter.model.OrderChat;
import cc.selsanix.http.HttpResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 聊天室邀请操作
 */
public interface ChatOperationService {


    /**
     * 邀请处理
     *
     * @param order_sn
     * @param order_status
     * @return
     */
    @FormUrlEncoded
    @POST("chat/handle_invitation")
    Observable<HttpResponse<OrderChat>> invitationHandle(@Field("order_sn") String order_sn,
                                                         @Field("order_status") int order_status);

    /**
     * 发送邀请
     *
     * @param topic_id
     * @param chat_time
     * @return
     */
    @FormUrlEncoded
    @POST("chat/send_invitation")
    Observable<HttpResponse<OrderChat>> openInvitation(@Field("topic_id") int topic_id,
                                                       @Field("chat_time") double chat_time);

}
