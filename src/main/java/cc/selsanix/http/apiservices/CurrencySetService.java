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
 * 货币设置服务类
 */

public interface CurrencySetService {

    /**
     * 获取缓存的汇率信息
     */
    @GET("exchange_rate")
    Observable<HttpResponse<JsonElement>> exchangeTate();

    /**
     * 初始化
     */
    @GET("currency_set/init")
    Observable<HttpResponse<JsonElement>> currencyInit();

    /**
     * 设置本地默认的货币
     *
     * @param currency 货币名称
     * @return
     */
    @FormUrlEncoded
    @POST("currency_set/init")
    Observable<HttpResponse<User>> currencySet(@Field("currency") String currency);

}
