package cc.selsanix.http.apiservices;

import cc.selsanix.datacenter.model.InitBackground;
import cc.selsanix.datacenter.model.InitForeground;
import cc.selsanix.http.HttpResponse;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 项目初始化
 */

public interface ApiInitialService {

    /**
     * 初始化后台信息
     *
     * @param token 验证令牌
     * @return 后台配置相关
     */
    @FormUrlEncoded
    @POST("init_background")
    Observable<HttpResponse<InitBackground>> initBackground(
            @FieldMap Map<String, String> token);


    /**
     * 初始化前台信息
     * @return 前台配置相关
     */
    @GET("init_foreground")
    Observable<HttpResponse<InitForeground>> initForeground();
}
