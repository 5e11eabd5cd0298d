/*
 * Declares a single Retrofit GET to the advertisement endpoint, which emits the list wrapped in
 * HttpResponse and ListResult through an RxJava Observable.
 */
package cc.selsanix.http.apiservices;

import cc.selsanix.datacenter.model.Advertisement;
import cc.selsanix.http.HttpResponse;
import cc.selsanix.http.ListResult;

import retrofit2.http.GET;

import rx.Observable;

public interface AdvertisementService {

    /**
     * 获取启动页广告
     *
     * @return
     */
    @GET("advertisement")
    Observable<HttpResponse<ListResult<Advertisement>>> getAdvertisement();
}
