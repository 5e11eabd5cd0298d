package cc.selsanix.http.apiservices;

import cc.selsanix.datacenter.model.Topic;
import cc.selsanix.http.HttpResponse;
import cc.selsanix.http.ListResult;

import com.google.gson.JsonElement;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

import rx.Observable;

/**
 * collect posts type 1 for topics. collectCancel needs the collect id from the list entries, not
 * the topic id. getMoreCollect sends the next-page url as given, so its path and query come
 * entirely from that string.
 */
public interface CollectService {

    //收藏
    int COLLECT_1 = 1;//专题

    //收藏
    int COLLECT_2 = 1;//专题

    /**
     * 专题收藏
     *
     * @param object_id 对象ID, 专题: 专题ID
     * @param type      类型: 1专题,
     * @return
     */
    @FormUrlEncoded
    @POST("collect")
    Observable<HttpResponse<JsonElement>> collect(@Field("object_id") int object_id, @Field("type") int type);


    /**
     * 专题收藏列表
     *
     * @return
     */
    @GET("collect")
    Observable<HttpResponse<ListResult<Topic>>> getCollect();

    /**
     * 专题收藏列表下一页
     *
     * @param url
     * @return
     */
    @GET
    Observable<HttpResponse<ListResult<Topic>>> getMoreCollect(@Url String url);


    /**
     * 取消专题收藏
     *
     * @param topicId collect_id 收藏ID非专题ID
     * @return
     */
    @DELETE("collect/{collect_id}")
    Observable<HttpResponse<JsonElement>> collectCancel(@Path("collect_id") int topicId);
}
