package cc.selsanix.http.apiservices;

import cc.selsanix.datacenter.model.DiscoverTopModul;
import cc.selsanix.datacenter.model.DiscoverTopicPoly;
import cc.selsanix.datacenter.model.RecommandTopicModule;
import cc.selsanix.datacenter.model.Topic;
import cc.selsanix.datacenter.model.TopicChannel;
import cc.selsanix.datacenter.model.TopicLabel;
import cc.selsanix.datacenter.model.TopicLike;
import cc.selsanix.datacenter.model.TopicRecommand;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.http.HttpResponse;
import cc.selsanix.http.ListResult;

import com.google.gson.JsonElement;

import java.util.Map;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

/**
 * Three methods hit GET topic and differ only in their queries. The int overload pages by last_id
 * with type 100 recommended, 200 latest, 300 followed or 0 discover. The String overload sends
 * type with lng and lat. loadChannelTopic sends channel_id, location and channel_time instead of a
 * type.
 */
public interface TopicService {

    /**
     * 获取推荐/最新/关注的专题,
     * 或者发现专题的标签专题
     *
     * @param type    专题类型 100是推荐专题, 200是最新, 300是关注,
     *                0指发现专题
     * @param lastId  最后ID
     * @return
     */
    @GET("topic")
    Observable<HttpResponse<ListResult<Topic>>> loadTopic(
            @Query("type") int type,
            @Query("last_id") int lastId
    );

    /**
     * 获取推荐/最新/关注的专题,
     * 或者发现专题的标签专题
     *
     * @param type 专题类型 100是推荐专题, 200是最新, 300是关注,
     *             0指发现专题
     * @return
     */
    @GET("topic")
    Observable<HttpResponse<ListResult<Topic>>> loadTopic(
            @Query("type") String type,
            @Query("lng") String lng,
            @Query("lat") String lat
    );

    /**
     * 获取专题
     *
     * @return
     */
    @GET("topic_channel/index_list")
    Observable<HttpResponse<ListResult<TopicChannel>>> loadHomeTopicChannel();

    /**
     * 加载频道专题
     *
     * @param channelId
     * @param lng
     * @param lat
     * @param channel
     * @return
     */
    @GET("topic")
    Observable<HttpResponse<ListResult<Topic>>> loadChannelTopic(
            @Query("channel_id") String channelId,
            @Query("lng") String lng,
            @Query("lat") String lat,
            @Query("channel_time") String channel
    );

    /**
     * 加载推荐专题
     *
     * @return POP 推荐专题
     */
    @GET("topic_poly/pop_recommend")
    Observable<HttpResponse<ListResult<TopicRecommand>>> loadRecTopic();

    /**
     * 获取专题
     * <p>
     * <p>
     * 1: 推荐列表
     * 2: 标签列表
     * 3: 搜索列表
     * 4: 专题详情列表
     * 5: 关注列表
     * 6: 最新/热议/推荐
     * 7: 问答列表
     * 8: 用户历史专题
     * 9: Swap专题列表,swap时使用
     * 10：全城列表
     * 11：收藏列表
     * 12：官方列表
     * 14：标签列表
     * 15：标签搜索列表
     *
     * @param url
     * @return
     */
    @GET
    Observable<HttpResponse<ListResult<Topic>>> getTopicNextPage(@Url String url);


    /**
     * 获取专题标签搜索列表
     *
     * @param search 搜索名称
     * @return
     */
    @GET("topic_poly/search")
    Observable<HttpResponse<ListResult<TopicLabel>>> topicPolySearch(
            @Query("search") String search
    );

    /**
     * //type 3: 取消收藏/赞 4: 获取自己关注/赞的所有专题标签(不分页) 5:
     * 搜索专题标签 6: 专题标签详情 8: 搜索自己关注的专题标签
     *
     * @param url
     * @return
     */
    @GET
    Observable<HttpResponse<ListResult<TopicLabel>>> topicPolySearchNext(@Url String url);


    /**
     * //type 3: 取消收藏/赞 4: 获取自己关注/赞的所有专题标签(不分页) 5:
     * 搜索专题标签 6: 专题标签详情 8: 搜索自己关注的专题标签
     *
     * @return
     */
    @GET("topic_poly/self")
    Observable<HttpResponse<ListResult<TopicLabel>>> followTopicLabel();

    /**
     * 获取下一页
     *
     * @param url
     * @return
     */
    @GET
    Observable<HttpResponse<ListResult<TopicLabel>>> followTopicLabelNext(@Url String url);


    /**
     * 根据专题标签Id获取该专题标签详情
     *
     * @param topicPolyId 专题标签ID
     * @return
     */
    @GET("topic_poly/single/{topic_poly_id}")
    Observable<HttpResponse<TopicLabel>> getTopicPolyByTopicPolyId(@Path("topic_poly_id") int topicPolyId);

    /**
     * 获取某个专题下面推荐的话题
     *
     * @param topicPolyId
     * @param params
     * @return
     */
    @GET("topic_poly/inside_topic/{topic_poly_id}")
    Observable<HttpResponse<ListResult<Topic>>> getTopicPolyTopics(@Path("topic_poly_id") int topicPolyId,
                                                                   @QueryMap Map<String, String> params);


    /**
     * 关注专题标签
     *
     * @param topic_poly_id 专题标签ID
     * @return
     */
    @FormUrlEncoded
    @POST("topic_poly/follow")
    Observable<HttpResponse<JsonElement>> followTopicPoly(@Field("topic_poly_id") int topic_poly_id);


    /**
     * 取消关注 专题标签
     *
     * @param topic_poly_id 专题标签ID
     * @return
     */
    @DELETE("topic_poly/follow/{topic_poly_id}")
    Observable<HttpResponse<JsonElement>> cancelFollowTopicPoly(@Path("topic_poly_id") int topic_poly_id);


    /**
     * 发现专题标签
     *
     * @return
     */
    @GET("topic_poly/recommend")
    Observable<HttpResponse<ListResult<DiscoverTopicPoly>>> discoverPoly();

    /**
     * //type 3: 取消收藏/赞 4: 获取自己关注/赞的所有专题标签(不分页) 5:
     * 推荐专题标签(不分页)
     *
     * @return
     */
    @GET("topic_poly")
    Observable<HttpResponse<JsonElement>> topicPolyRecommand();


    /**
     * 分享成功状态通知
     *
     * @param topic_id
     * @return 不递增 true 递增 false
     */
    @FormUrlEncoded
    @POST("topic/share")
    Observable<HttpResponse<Map<String, Integer>>> shareTopicSucceedStat(@Field("topic_id") String topic_id);


    /**
     * 发布专题
     *
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("topic/create")
    Observable<HttpResponse<Topic>> publishTopic(@FieldMap Map<String, String> map);

    /**
     * 删除专题
     *
     * @param topic_id 要删除的专题的ID
     * @param status   -2 删除状态
     * @return
     */
    @FormUrlEncoded
    @POST("topic/set_status")
    Observable<HttpResponse<JsonElement>> deleteTopic(@Field("id") String topic_id,
                                                      @Field("status") String status);

    /**
     * 置顶,推荐,取消推荐,专题
     *
     * @param topic_id     专题id
     * @param is_recommond 1是推荐至频道,其他数字是取消推荐
     * @param channelArr   传入的频道id
     * @return
     */
    @FormUrlEncoded
    @POST("topic/set_recommend/{topic_id}")
    Observable<HttpResponse<JsonElement>> recommandTopic(@Path("topic_id") int topic_id,
                                                         @Field("is_recommend") int is_recommond,
                                                         @Field("channel_id[0]") int channelArr1,
                                                         @Field("channel_id[1]") int channelArr2,
                                                         @Field("channel_id[2]") int channelArr3);


    /**
     * 获取发现顶部专题相关数据
     *
     * @param lng 经度
     * @param lat 纬度
     * @return 返回发现主页上面的专题显示模块
     */
    @GET("topic/discovery")
    Observable<HttpResponse<DiscoverTopModul>> discoverTopic(@Query("lng") String lng,
                                                             @Query("lat") String lat);


    /**
     * 获取专题详细内容
     *
     * @param topic_id
     * @return
     */
    @GET("topic/single/{topic_id}")
    Observable<HttpResponse<Topic>> getTopicByTopicId(@Path("topic_id") int topic_id);


    /**
     * 点赞专题
     *
     * @param topic_id
     * @return
     */
    @FormUrlEncoded
    @POST("topic/like")
    Observable<HttpResponse<JsonElement>> topicLike(@Field("topic_id") int topic_id);

    /**
     * 获取专题点赞列表
     *
     * @return
     */
    @GET("topic/like")
    Observable<HttpResponse<ListResult<TopicLike>>> topicLike();

    /**
     * 获取专题点赞下一页列表
     *
     * @param nextUrl
     * @return
     */
    @GET
    Observable<HttpResponse<ListResult<TopicLike>>> topicLikeNext(@Url String nextUrl);


    /**
     * 取消专题点赞
     *
     * @param topic_id 专题Id
     * @return
     */
    @DELETE("topic/like/{topic_id}")
    Observable<HttpResponse<JsonElement>> cancelTopicLike(@Path("topic_id") int topic_id);

    /**
     * 获取专题点赞用户
     *
     * @param topic_id 专题Id
     * @return
     */
    @GET("topic/like/{topic_id}")
    Observable<HttpResponse<ListResult<User>>> getTopicLikeUsers(@Path("topic_id") int topic_id);


    /**
     * 获取可供选择的推荐频道,
     * 根据频道文档限制,需要添加权限判断
     *
     * @return
     */
    @GET("topic_channel_type/list")
    Observable<HttpResponse<ListResult<RecommandTopicModule>>> getRecommandChannel();


}
