package cc.selsanix.http.apiservices;

import cc.selsanix.datacenter.model.Evaluate;
import cc.selsanix.http.HttpResponse;
import cc.selsanix.http.ListResult;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

/**
 * 评价
 */

public interface EvaluateService {
    /**
     * 评价列表
     *
     * @param user_id
     * @return
     */
    @GET("evaluate/{user_id}")
    Observable<HttpResponse<ListResult<Evaluate>>> getEvaluationList(@Path("user_id") String user_id);

}
