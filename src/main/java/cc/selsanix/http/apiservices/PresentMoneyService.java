package cc.selsanix.http.apiservices;

import cc.selsanix.datacenter.model.PresentModule;
import cc.selsanix.http.HttpResponse;

import com.google.gson.JsonElement;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 赠送服务
 */

public interface PresentMoneyService {

    /**
     * 赠送金额给用户
     *
     * @param map
     * @return true(成功) false(失败)
     */
    @FormUrlEncoded
    @POST("reward_money/give")
    Observable<HttpResponse<JsonElement>> presentMoney(@FieldMap Map<String, String> map);

    /**
     * 领取红包
     *
     * @return
     */
    @FormUrlEncoded
    @POST("reward_money/receive")
    Observable<HttpResponse<PresentModule>> open(@FieldMap Map<String, String> map);


    /**
     * 检查该红包是否被领取
     *
     * @param reward_id 红包ID
     * @return
     */
    @GET("reward_money/is_receive")
    Observable<HttpResponse<PresentModule>> checkIsOpen(@Query("reward_id") String reward_id);
}
