/*
 * Declares one Retrofit GET to assistant_list, whose RxJava Observable emits a plain List of User
 * rather than a paged ListResult.
 */
package cc.selsanix.http.apiservices;

import cc.selsanix.datacenter.model.User;
import cc.selsanix.http.HttpResponse;

import java.util.List;

import retrofit2.http.GET;

import rx.Observable;

public interface AssistantService {

    /**
     * 邀请管家集合
     *
     * @return
     */
    @GET("assistant_list")
    Observable<HttpResponse<List<User>>> getAssistantList();

}
