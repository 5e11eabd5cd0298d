package cc.selsanix.http.apiservices;

import cc.selsanix.http.HttpResponse;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 在线配置服务类
 */

public interface OnLineConfigService {

    /**
     * 获取在线配置参数
     *
     * @param platform 平台参数
     * @return
     */
    @GET("app/config_params")
    Observable<HttpResponse<Map<String,String>>> getOnLineConfig(@Query("platform") String platform);

}
