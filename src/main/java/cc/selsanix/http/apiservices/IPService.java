package cc.selsanix.http.apiservices;

import cc.selsanix.datacenter.model.IPList;
import cc.selsanix.http.HttpResponse;

import retrofit2.http.GET;

import rx.Observable;

/**
 * 与IP地址相关的网络请求
 */

public interface IPService {

    /**
     * 域名解析IP地址集合（心跳包）
     *
     * @return
     */
    @GET("server/ip_list")
    Observable<HttpResponse<IPList>> getIPList();
}
