/*
 * Sends the app's HTTP requests through service interfaces obtained from ApiServicesFactory and
 * hands results back as RxJava 1 Observables, so nothing is sent until a caller subscribes. Most
 * methods build the chain in the same way: get a service, call one endpoint, compose
 * httpResponseTransformer to unwrap the HttpResponse on the io scheduler, optionally compose
 * showWaitingTransformer to run show and hide actions around the request, optionally add a map
 * step that writes the result into DataHelper, ProfileManager or the IM friendship manager, and
 * finish with observeOn for the main thread. The deprecated compat methods subscribe at once and
 * forward results to callback objects instead of returning an Observable. A single shared instance
 * also holds a language code that callers can read and replace.
 */
package cc.selsanix.http;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.component.ToastCommom;
import cc.selsanix.database.DataHelper;
import cc.selsanix.database.DataProcessFunc;
import cc.selsanix.database.DatabaseCallBack;
import cc.selsanix.datacenter.model.AccountStatue;
import cc.selsanix.datacenter.model.Advertisement;
import cc.selsanix.datacenter.model.Course;
import cc.selsanix.datacenter.model.CourseBuyResult;
import cc.selsanix.datacenter.model.DiscoverTopModul;
import cc.selsanix.datacenter.model.DiscoverTopicPoly;
import cc.selsanix.datacenter.model.EncryptedTokenInfo;
import cc.selsanix.datacenter.model.Evaluate;
import cc.selsanix.datacenter.model.FollowShip;
import cc.selsanix.datacenter.model.HotFix;
import cc.selsanix.datacenter.model.IntimacyInfo;
import cc.selsanix.datacenter.model.Label;
import cc.selsanix.datacenter.model.OrderChat;
import cc.selsanix.datacenter.model.OrderCourse;
import cc.selsanix.datacenter.model.PresentModule;
import cc.selsanix.datacenter.model.RecommandTopicModule;
import cc.selsanix.datacenter.model.Topic;
import cc.selsanix.datacenter.model.TopicChannel;
import cc.selsanix.datacenter.model.TopicLabel;
import cc.selsanix.datacenter.model.TopicLike;
import cc.selsanix.datacenter.model.TopicRecommand;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.http.apiservices.AdvertisementService;
import cc.selsanix.http.apiservices.BlackListService;
import cc.selsanix.http.apiservices.ChatOperationService;
import cc.selsanix.http.apiservices.CollectService;
import cc.selsanix.http.apiservices.CourseService;
import cc.selsanix.http.apiservices.CurrencySetService;
import cc.selsanix.http.apiservices.FollowShipApiService;
import cc.selsanix.http.apiservices.HotFixService;
import cc.selsanix.http.apiservices.LoginService;
import cc.selsanix.http.apiservices.OnLineConfigService;
import cc.selsanix.http.apiservices.OrderCourseService;
import cc.selsanix.http.apiservices.PasswordService;
import cc.selsanix.http.apiservices.PasswordSetService;
import cc.selsanix.http.apiservices.PresentMoneyService;
import cc.selsanix.http.apiservices.TopicService;
import cc.selsanix.http.apiservices.UrlApiService;
import cc.selsanix.http.apiservices.UserInfoService;
import cc.selsanix.http.apiservices.VoipService;
import cc.selsanix.http.apiservices.WithdrawCashService;
import cc.selsanix.upload.UploadModel;
import cc.selsanix.utils.GPSUtil;
import cc.selsanix.utils.ProfileManager;
import cc.selsanix.utils.StringUtil;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * net operation
 */
public class NetworkManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares this one object, including its language code.
     */
    private static NetworkManager ourInstance = new NetworkManager();
    /**
     * Starts as "zh" and changes only through setLanguageCodeHeader; because the instance is
     * shared, a change made by one caller is seen by every later caller of getLanguageCodeHeader.
     */
    private String header_language_code = "zh";

    /**
     * Returns the eagerly built singleton, so no lazy creation or locking is involved.
     */
    public static NetworkManager getInstance() {
        return ourInstance;
    }

    /**
     * Private, so ourInstance stays the only instance.
     */
    private NetworkManager() {

    }

    /**
     * Shared stage used by nearly every request in this class. It looks at each raw HttpResponse
     * for intimacy data, unwraps it with HttpResponseFunc into the payload type T, and puts both
     * subscription and unsubscription on the io scheduler so the network call leaves the caller's
     * thread. It sets no observeOn, so each caller adds its own switch to the main thread.
     */
    private <T> Observable.Transformer<HttpResponse<T>, T> httpResponseTransformer() {
        return new Observable.Transformer<HttpResponse<T>, T>() {
            @Override
            public Observable<T> call(Observable<HttpResponse<T>> observable) {

                // doOnNext sits before the map, so the intimacy toast is triggered from the raw
                // response, before HttpResponseFunc turns it into a payload or an error.
                return observable
                        .doOnNext(new Action1<HttpResponse<T>>() {
                            @Override
                            public void call(HttpResponse<T> result) {
                                // A response without extra is the common case. This check only
                                // stops the toast; the response itself still flows on to the map.
                                HttpResponseExtra extra = result.getExtra();
                                if (extra == null) {
                                    return;
                                }

                                // Without intimacy info there is no user id to look up, so no
                                // toast is shown.
                                final IntimacyInfo intimacyInfo = extra.getIntimacy_info();
                                if (intimacyInfo == null) {
                                    return;
                                }

                                // The name for the toast comes from the local database by user id.
                                // If the lookup reports an error, no toast appears and the
                                // response is unaffected.
                                DataHelper.getInstance().getUser(intimacyInfo.getUser_id(), new DatabaseCallBack<User>() {
                                    @Override
                                    public void onSuccess(User user) {
                                        // Uses the application instance as the context because no
                                        // activity is at hand here. The text pairs the user's full
                                        // name with " + " and the intimacy increase, so an
                                        // increase of 5 shows " + 5".
                                        ToastCommom.createToastConfig()
                                                .ToastShow(SelsaNixApp.instance, null, user.getFull_name(), " + " + intimacyInfo.getIntimacy_up());
                                    }

                                    @Override
                                    public void onError(String msg) {

                                    }
                                });
                            }
                        })
                        .map(new HttpResponseFunc<T>())
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io());
            }
        };
    }

    /**
     * Wraps a request with a waiting indicator: showWaiting runs when the subscription is made,
     * and hideWaiting runs when the stream completes or fails. Both actions must be non-null. If
     * either is null, the stream is returned untouched and neither action runs.
     */
    private <T> Observable.Transformer<T, T> showWaitingTransformer(final Action0 showWaiting, final Action0 hideWaiting) {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                // Treating a single action as none means a show is never left without its matching
                // hide.
                if (showWaiting == null || hideWaiting == null) {
                    return observable;
                } else {
                    // In RxJava 1 the subscribeOn nearest the source decides where the request
                    // runs, so the io scheduler from httpResponseTransformer still runs the call.
                    // This later subscribeOn only moves doOnSubscribe onto the main thread, so
                    // showWaiting can touch views. doOnTerminate fires on completion or error but
                    // not on unsubscribe, so a caller that unsubscribes early never gets
                    // hideWaiting. It runs on whatever thread delivers the terminal event, which
                    // is the main thread only when observeOn comes before this transformer, as in
                    // currencySet.
                    return observable
                            .doOnSubscribe(showWaiting)
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .doOnTerminate(hideWaiting);
                }
            }
        };
    }

    public void setLanguageCodeHeader(@NonNull String code) {
        this.header_language_code = code;
    }

    /**
     * Returns the current code, which is "zh" until setLanguageCodeHeader is called.
     */
    public String getLanguageCodeHeader() {
        return header_language_code;
    }

    /**
     * @param url 待扩充参数的服务接口
     * @return Http异步get服务回调
     * @deprecated
     */
    @Deprecated
    public Subscription compatAsyncHttpGetText(String url, final HttpCallBack callBack) {
        // Subscribes at once and passes the JSON payload to callBack as text through
        // HttpResponseTextCompatSubscriber. callBack is dereferenced without a check, so it must
        // be non-null. The returned Subscription is the only handle for cancelling the request
        // before the result arrives.
        return ApiServicesFactory.getFactory()
                .getApiService(UrlApiService.class)
                .getAsyncHttpCompatJSONObject(url)
                .compose(this.<JsonElement>httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpResponseTextCompatSubscriber<JsonElement>() {

                    @Override
                    public void onSuccess(String content) {
                        callBack.onSuccess(content);
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        callBack.onFailure(errorNo, strMsg);
                    }
                });
    }

    /**
     * @param url 待扩充参数的服务接口
     * @return Http异步post服务回调
     * @deprecated
     */
    @Deprecated
    public Subscription compatAsyncHttpPostText(String url, Map<String, String> params, final HttpCallBack callBack) {
        // Same flow as the GET text variant, but sends params to the service. A null map is
        // replaced by a new empty HashMap, so the service always receives a map.
        return ApiServicesFactory.getFactory()
                .getApiService(UrlApiService.class)
                .postAsyncHttpCompatJSONObject(url, params == null ? new HashMap<String, String>() : params)
                .compose(this.<JsonElement>httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpResponseTextCompatSubscriber<JsonElement>() {
                    @Override
                    public void onSuccess(String content) {
                        callBack.onSuccess(content);
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        callBack.onFailure(errorNo, strMsg);
                    }
                });
    }

    /**
     * @param url 待扩充参数的服务接口
     * @return Http异步post服务回调
     * @deprecated
     */
    @Deprecated
    public Subscription compatAsyncHttpPostText(String url, @NonNull RequestBody body, final HttpCallBack callBack) {
        // Overload that posts a prepared RequestBody instead of a map. The body is passed through
        // as is, with no null replacement, which is why the parameter is @NonNull.
        return ApiServicesFactory.getFactory()
                .getApiService(UrlApiService.class)
                .postAsyncHttpCompatJSONObject(url, body)
                .compose(this.<JsonElement>httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpResponseTextCompatSubscriber<JsonElement>() {
                    @Override
                    public void onSuccess(String content) {
                        callBack.onSuccess(content);
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        callBack.onFailure(errorNo, strMsg);
                    }
                });
    }

    /**
     * @param url 待扩充参数的服务接口
     * @return Http异步put服务回调
     * @deprecated
     */
    @Deprecated
    public Subscription compatAsyncHttpPutText(String url, final HttpCallBack callBack) {
        // PUT variant that takes no parameters beyond the url. Results reach callBack as text on
        // the main thread.
        return ApiServicesFactory.getFactory()
                .getApiService(UrlApiService.class)
                .putAsyncHttpCompatJSONObject(url)
                .compose(this.<JsonElement>httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpResponseTextCompatSubscriber<JsonElement>() {
                    @Override
                    public void onSuccess(String content) {
                        callBack.onSuccess(content);
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        callBack.onFailure(errorNo, strMsg);
                    }
                });
    }

    /**
     * @param url 待扩充参数的服务接口
     * @return Http异步delete服务回调
     * @deprecated
     */
    @Deprecated
    public Subscription compatAsyncHttpDeleteText(String url, final HttpCallBack callBack) {
        // DELETE variant built the same way as the other text variants, with the url alone
        // identifying the target.
        return ApiServicesFactory.getFactory()
                .getApiService(UrlApiService.class)
                .deleteAsyncHttpCompatJSONObject(url)
                .compose(this.<JsonElement>httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpResponseTextCompatSubscriber<JsonElement>() {
                    @Override
                    public void onSuccess(String content) {
                        callBack.onSuccess(content);
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        callBack.onFailure(errorNo, strMsg);
                    }
                });
    }


    /**
     * @param url 待扩充参数的服务接口
     * @return Http异步查询服务回调
     * @deprecated
     */
    @Deprecated
    public Subscription compatAsyncHttpGetJSONObject(String url, final HttpResponseJSONObjectCompatSubscriber<JsonObject> callBack) {
        // Unlike the text variants, success reaches callBack as a status code plus a parsed
        // JSONObject, and failure carries the Throwable and any JSON body. callBack is never
        // subscribed itself; only its onSuccess and onFailure are called by the inner subscriber.
        return ApiServicesFactory.getFactory()
                .getApiService(UrlApiService.class)
                .getAsyncHttpCompatJSONObject(url)
                .compose(this.<JsonElement>httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpResponseJSONObjectCompatSubscriber<JsonElement>() {
                    @Override
                    public void onSuccess(int code, JSONObject jsonObject) {
                        callBack.onSuccess(code, jsonObject);
                    }

                    @Override
                    public void onFailure(int errorNo, Throwable error, JSONObject jsonObject) {
                        callBack.onFailure(errorNo, error, jsonObject);
                    }
                });
    }

    /**
     * @param url    待扩充参数的服务接口
     * @param params 请求参数类型
     * @return Http异步查询服务回调
     * @deprecated
     */
    @Deprecated
    public Subscription compatAsyncHttpPostJSONObject(String url, Map<String, String> params, final HttpResponseJSONObjectCompatSubscriber<JsonObject> callBack) {
        // POST counterpart of compatAsyncHttpGetJSONObject. A null params map becomes an empty one
        // before the call.
        return ApiServicesFactory.getFactory()
                .getApiService(UrlApiService.class)
                .postAsyncHttpCompatJSONObject(url, params == null ? new HashMap<String, String>() : params)
                .compose(this.<JsonElement>httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpResponseJSONObjectCompatSubscriber<JsonElement>() {
                    @Override
                    public void onSuccess(int code, JSONObject jsonObject) {
                        callBack.onSuccess(code, jsonObject);
                    }

                    @Override
                    public void onFailure(int errorNo, Throwable error, JSONObject jsonObject) {
                        callBack.onFailure(errorNo, error, jsonObject);
                    }
                });
    }

    /**
     * @param url 待扩充参数的服务接口
     * @return Http异步查询服务回调
     * @deprecated
     */
    @Deprecated
    public Subscription compatAsyncHttpGetJSONArray(String url, final HttpResponseJSONArrayCompatSubscriber<ListResultCompat> callBack) {
        // Reads the payload as ListResultCompat and forwards the code, a result string and the
        // JSONArray to callBack. Subscription starts as soon as the method is called.
        return ApiServicesFactory.getFactory()
                .getApiService(UrlApiService.class)
                .getAsyncHttpCompatJSONArray(url)
                .compose(this.<ListResultCompat>httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpResponseJSONArrayCompatSubscriber<ListResultCompat>() {
                    @Override
                    public void onSuccess(int code, String result, JSONArray jsonArray) {
                        callBack.onSuccess(code, result, jsonArray);
                    }

                    @Override
                    public void onFailure(int errorNo, Throwable error, JSONObject jsonObject) {
                        callBack.onFailure(errorNo, error, jsonObject);
                    }
                });
    }

    /**
     * Fetches a topic list from a caller-supplied url. Nothing is cached locally, unlike
     * loadTopicList, which stores what it loads.
     */
    public Observable<ListResult<Topic>> loadTopicUrlData(String url) {
        return ApiServicesFactory.getFactory()
                .getApiService(UrlApiService.class)
                .getTopicHttpJSONArray(url)
                .compose(this.<ListResult<Topic>>httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Counterpart of loadTopicUrlData for user lists, also with no local caching.
     */
    public Observable<ListResult<User>> loadUserUrlData(String url) {
        return ApiServicesFactory.getFactory()
                .getApiService(UrlApiService.class)
                .getUserHttpJSONArray(url)
                .compose(this.<ListResult<User>>httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Skips httpResponseTransformer, so the raw ResponseBody reaches the caller with no
     * HttpResponse unwrapping and no intimacy toast. The io scheduling that transformer would
     * supply is therefore set here directly.
     */
    public Observable<ResponseBody> wakeupVoip(String url) {
        return ApiServicesFactory.getFactory()
                .getApiService(VoipService.class)
                .wakeUp(url)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends several follow-status changes in one request and, after a successful response, removes
     * every listed user from the IM blacklist. Keys of maps are user ids and values are the status
     * sent for each. Returns null if building the JSON throws, so callers must check the result
     * before subscribing.
     */
    public Observable<JsonElement> followWithAsy(@NonNull Map<String, Integer> maps, final Action0 showWaiting, final Action0 hideWaiting) {
        // Gathers one entry per user for the "follow" array. With maps {"12":1,"34":0}, the body
        // is {"follow":[{"follow_user_id":"12","status":1},{"follow_user_id":"34","status":0}]},
        // with entries in the map's iteration order.
        JSONArray jsons = new JSONArray();
        try {
            Set<String> userIds = maps.keySet();
            // Every key is added whatever its status value, so an entry with status 0 is also
            // removed from the IM blacklist after success.
            final List<String> blacklist = new ArrayList<>(maps.size());
            for (String userId : userIds) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("follow_user_id", userId);
                jsonObject.put("status", maps.get(userId));
                jsons.put(jsonObject);
                blacklist.add(userId);
            }

            JSONObject json = new JSONObject();
            json.put("follow", jsons);
            // The JSON object is sent as an application/json body rather than as separate fields.
            RequestBody body =
                    RequestBody.create(MediaType.parse("application/json"), json.toString());

            // The blacklist removal sits in a map after the unwrapping stage, so it runs only for
            // a successful payload and before observeOn moves the result to the main thread.
            return ApiServicesFactory.getFactory()
                    .getApiService(FollowShipApiService.class)
                    .asyFollow(body)
                    .compose(this.<JsonElement>httpResponseTransformer())
                    .compose(this.<JsonElement>showWaitingTransformer(showWaiting, hideWaiting))
                    .map(new DataProcessFunc<JsonElement>() {
                        @Override
                        public void processData(JsonElement jsonElement) {
                            // The result and any error of the IM call are ignored; what the
                            // Observable emits does not depend on them.
                            TIMFriendshipManager.getInstance().delBlackList(blacklist, new TIMValueCallBack<List<TIMFriendResult>>() {
                                @Override
                                public void onError(int i, String s) {

                                }

                                @Override
                                public void onSuccess(List<TIMFriendResult> timFriendResults) {

                                }
                            });
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread());
        } catch (JSONException e) {
            // JSONObject.put throws for a null key, so a null user id in maps leads here and then
            // to the null return below.
            e.printStackTrace();
        }

        // Reached only after a JSONException, because the try block returns in every other case.
        return null;
    }

    /**
     * Follows one user. After a successful response, the returned FollowShip is saved under userId
     * and the user is removed from the IM blacklist, and then the FollowShip reaches the caller on
     * the main thread.
     */
    public Observable<FollowShip> followWithAdd(@NonNull final String userId, final Action0 showWaiting, final Action0 hideWaiting) {

        return ApiServicesFactory.getFactory()
                .getApiService(FollowShipApiService.class)
                .addFollow(userId)
                .compose(this.<FollowShip>httpResponseTransformer())
                .compose(this.<FollowShip>showWaitingTransformer(showWaiting, hideWaiting))
                .map(new DataProcessFunc<FollowShip>() {
                    @Override
                    public void processData(FollowShip followShip) {
                        // The save is started inside the map, before observeOn hands the result
                        // on, so it begins before the caller's onNext runs.
                        DataHelper.getInstance().saveFollowShip(userId, followShip);

                        // A one-element list, because delBlackList takes a list of ids.
                        List<String> blacklist = new ArrayList<>(1);
                        blacklist.add(userId);
                        TIMFriendshipManager.getInstance().delBlackList(blacklist, new TIMValueCallBack<List<TIMFriendResult>>() {
                            @Override
                            public void onError(int i, String s) {

                            }

                            @Override
                            public void onSuccess(List<TIMFriendResult> timFriendResults) {

                            }
                        });

                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unfollows one user. After success, the stored relation between the current user and userId
     * is removed. The current user is read from SelsaNixApp only when the response arrives, so a
     * logged-in user must still exist at that time.
     */
    public Observable<JsonElement> followWithCancel(@NonNull final String userId, final Action0 showWaiting, final Action0 hideWaiting) {

        return ApiServicesFactory.getFactory()
                .getApiService(FollowShipApiService.class)
                .cancelFollow(userId)
                .compose(this.<JsonElement>httpResponseTransformer())
                .compose(this.<JsonElement>showWaitingTransformer(showWaiting, hideWaiting))
                .map(new DataProcessFunc<JsonElement>() {
                    @Override
                    public void processData(JsonElement jsonElement) {
                        String curUserId = SelsaNixApp.instance.getCurrentUser().getUser_id();
                        DataHelper.getInstance().removeFollowShip(curUserId, userId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Loads the follow list of userId filtered by state. A non-empty result is cached user by user
     * in ProfileManager and as a batch in DataHelper before it is delivered.
     */
    public Observable<ListResult<User>> followWithGetList(String userId, String state) {

        return ApiServicesFactory.getFactory()
                .getApiService(FollowShipApiService.class)
                .listFollow(userId, state)
                .compose(this.<ListResult<User>>httpResponseTransformer())
                .map(new DataProcessFunc<ListResult<User>>() {
                    @Override
                    public void processData(ListResult<User> userListResult) {
                        // A null result, null data or an empty list all skip caching and still
                        // reach the caller unchanged.
                        if (userListResult != null && userListResult.getResp_data() != null && userListResult.getResp_data().size() > 0) {
                            List<User> users = userListResult.getResp_data();
                            for (int i = 0; i < users.size(); i++) {
                                ProfileManager
                                        .getInstance()
                                        .saveUser(users.get(i));
                            }

                            DataHelper.getInstance().saveUsers(users);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Loads recommended users and marks each one as not followed by attaching a new FollowShip
     * with followship 0. A null result is passed on as null.
     */
    public Observable<ListResult<User>> followWithGetRecoFollows() {

        return ApiServicesFactory.getFactory()
                .getApiService(FollowShipApiService.class)
                .getRecFollows()
                .compose(this.<ListResult<User>>httpResponseTransformer())
                .map(new Func1<ListResult<User>, ListResult<User>>() {
                    @Override
                    public ListResult<User> call(ListResult<User> userListResult) {
                        // RxJava 1 allows null items, so the subscriber receives this null as a
                        // normal onNext value rather than an error.
                        if (userListResult == null) {
                            return null;
                        }
                        List<User> users = userListResult.getResp_data();
                        for (User u : users) {
                            // A separate object per user; a single shared FollowShip would let a
                            // later change to one user's follow state show up on all of them.
                            FollowShip fs = new FollowShip();
                            fs.setFollowship(0);
                            u.setFollowship(fs);
                        }
                        return userListResult;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Checks the relation with follow_user_id and brings local storage in line with the answer. A
     * null FollowShip deletes the stored relation for the current user, and any other value
     * replaces it.
     */
    public Observable<FollowShip> followWithCheck(final String follow_user_id) {

        return ApiServicesFactory.getFactory()
                .getApiService(FollowShipApiService.class)
                .checkFollow(follow_user_id)
                .compose(this.<FollowShip>httpResponseTransformer())
                .map(new DataProcessFunc<FollowShip>() {
                    @Override
                    public void processData(FollowShip followShip) {
                        // A null result is read as "no relation", so the local row is deleted
                        // instead of being left stale.
                        if (followShip == null) {
                            String curUserId = SelsaNixApp.instance.getCurrentUser().getUser_id();
                            DataHelper.getInstance().deleteFollowShip(curUserId, follow_user_id);
                        } else {
                            DataHelper.getInstance().replaceFollowShip(follow_user_id, followShip);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sets or clears the star mark on a followed user. Any JSONException from building the body is
     * thrown to the caller instead of being caught, unlike in followWithAsy.
     */
    public Observable<JsonElement> followWithStar(final String user_id, final int isStar, final Action0 showWaiting, final Action0 hideWaiting) throws JSONException {

        JSONObject json = new JSONObject();
        json.put("follow_user_id", user_id);
        json.put("is_star", isStar);
        RequestBody body =
                RequestBody.create(MediaType.parse("application/json"), json.toString());
        return ApiServicesFactory.getFactory()
                .getApiService(FollowShipApiService.class)
                .starFollow(body)
                .compose(this.<JsonElement>httpResponseTransformer())
                .compose(this.<JsonElement>showWaitingTransformer(showWaiting, hideWaiting))
                .map(new DataProcessFunc<JsonElement>() {
                    @Override
                    public void processData(JsonElement jsonElement) {
                        // The server receives isStar exactly as given, but local storage treats
                        // only 1 as starred; any other value, for example 2, is stored as 0.
                        int isFollowStar = 0;
                        if (isStar == 1) {
                            isFollowStar = 1;
                        }
                        String curUserId = SelsaNixApp.instance.getCurrentUser().getUser_id();
                        DataHelper.getInstance().updateFollowStar(curUserId, user_id, isFollowStar);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fetches one recommended user and saves it. observeOn comes before the map here, so saveUser
     * is called on the main thread.
     */
    public Observable<User> recoFriend() {
        return ApiServicesFactory.getFactory()
                .getApiService(FollowShipApiService.class)
                .recoFriend()
                .compose(this.<User>httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new DataProcessFunc<User>() {
                    @Override
                    public void processData(User user) {
                        DataHelper.getInstance().saveUser(user);
                    }
                });
    }

    /**
     * Fetches a page of suggested users, caches each one in ProfileManager and the whole list in
     * DataHelper. As in recoFriend, observeOn comes before the map, so this caching runs on the
     * main thread.
     */
    public Observable<ListResult<User>> discoverFriend(int page) {
        return ApiServicesFactory.getFactory()
                .getApiService(FollowShipApiService.class)
                .discoverFriend(page)
                .compose(this.<ListResult<User>>httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new DataProcessFunc<ListResult<User>>() {
                    @Override
                    public void processData(ListResult<User> userListResult) {
                        if (userListResult != null) {
                            // Any exception during caching, including one from missing response
                            // data, is printed and swallowed, so the list is still delivered to
                            // the caller.
                            try {
                                for (int i = 0; i < userListResult.getResp_data().size(); i++) {
                                    User user = userListResult.getResp_data().get(i);
                                    ProfileManager
                                            .getInstance()
                                            .saveUser(user);
                                }
                                DataHelper.getInstance().saveUsers(userListResult.getResp_data());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Loads a page of topics with list type 3 and saves them to DataHelper before delivery. Unlike
     * loadTopicList, no channel links are written.
     */
    public Observable<ListResult<Topic>> loadAttentionTopics(int page) {
        return ApiServicesFactory.getFactory()
                .getApiService(TopicService.class)
                .loadTopic(3, page)
                .compose(this.<ListResult<Topic>>httpResponseTransformer())
                .map(new DataProcessFunc<ListResult<Topic>>() {
                    @Override
                    public void processData(ListResult<Topic> topicListResult) {
                        // Only a null result skips saving; the list inside is passed to saveTopics
                        // as returned.
                        if (topicListResult != null) {
                            List<Topic> topics = topicListResult.getResp_data();
                            DataHelper.getInstance().saveTopics(topics);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Loads recommendations and saves the Topic held by each one. The recommendation objects
     * themselves go to the caller and are not stored.
     */
    public Observable<ListResult<TopicRecommand>> loadRecAttentionTopics() {
        return ApiServicesFactory.getFactory()
                .getApiService(TopicService.class)
                .loadRecTopic()
                .compose(this.<ListResult<TopicRecommand>>httpResponseTransformer())
                .map(new DataProcessFunc<ListResult<TopicRecommand>>() {
                    @Override
                    public void processData(ListResult<TopicRecommand> listResult) {
                        if (listResult != null) {
                            List<TopicRecommand> recommands = listResult.getResp_data();
                            List<Topic> topics = new ArrayList<Topic>();
                            for (TopicRecommand tr : recommands) {
                                topics.add(tr.getTopic());
                            }
                            DataHelper.getInstance().saveTopics(topics);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Publishes an uploaded item as a topic. Only an item whose upload state is 0 is sent; any
     * other state makes the method return null, so callers must check for null. The created topic
     * is saved locally before delivery.
     */
    public Observable<Topic> publishTopic(UploadModel uploadItem) {
        if (uploadItem.getUploadState() != 0) {
            return null;
        }
        // Every value is sent as a string, with numbers converted by String.valueOf, so a file
        // size of 2048 is sent as "2048".
        Map<String, String> params = new HashMap<String, String>();//发表topic所需参数
        params.put("language_id", (uploadItem.getLanguage_id()));
        params.put("show_type", String.valueOf(uploadItem.getShow_type()));
        params.put("image_url", uploadItem.getImageUrl());
        params.put("voice_url", uploadItem.getVoiceUrl());
        params.put("cover_url", uploadItem.getCoverUrl());
        params.put("video_url", uploadItem.getVideoUrl());
        params.put("file_size", String.valueOf(uploadItem.getFileSize()));
        params.put("file_length", String.valueOf(uploadItem.getDuration()));
        // The trimmed text is written back into uploadItem, so the caller's object changes as a
        // side effect of publishing.
        if (uploadItem.getContent() != null) {
            uploadItem.setContent(uploadItem.getContent().trim());
        }
        params.put("content", uploadItem.getContent());
        params.put("pay_type", String.valueOf(uploadItem.getPay_type()));
        params.put("amount", String.valueOf(uploadItem.getAmount()));
        params.put("file_width", String.valueOf(uploadItem.getFile_width()));
        params.put("file_height", String.valueOf(uploadItem.getFile_height()));
        params.put("is_mount", String.valueOf(uploadItem.isMount()));
        // Divides by 60 in float arithmetic, so a chat_time of 90 is sent as "1.5" and 60 as
        // "1.0".
        params.put("chat_time", String.valueOf(uploadItem.getChat_time() / 60F));
        // Labels become indexed keys: two labels give "topic_poly_title[0]" and
        // "topic_poly_title[1]", each holding that label's title. size() is called on the list, so
        // it must not be null.
        List<TopicLabel> topicLabelList = uploadItem.getTopicPolyList();
        for (int i = 0; i < uploadItem.getTopicPolyList().size(); i++) {
            params.put("topic_poly_title" + "[" + i + "]", (topicLabelList.get(i).getTopic_poly_multi().getTopic_poly_title()));
        }
        // 使用已缓存的位置信息
        String savedLocationStr = GPSUtil.getSavedLocation();
        String lng = null;
        String lat = null;
        // The cached location is a comma-separated string. Its first part is sent as lng and its
        // second as lat. With no cached location, neither key is added.
        if (!StringUtil.isEmpty(savedLocationStr)) {
            String sa[] = savedLocationStr.split(",");
            if (sa.length > 0) {
                lng = sa[0];
                lat = sa[1];
                params.put("lng", lng);
                params.put("lat", lat);
            }
        }

        // saveTopics takes a list, so the single created topic is wrapped in a one-element list.
        return ApiServicesFactory.getFactory()
                .getApiService(TopicService.class)
                .publishTopic(params)
                .compose(this.<Topic>httpResponseTransformer())
                .map(new DataProcessFunc<Topic>() {
                    @Override
                    public void processData(Topic topic) {
                        List<Topic> topics = new ArrayList<Topic>();
                        topics.add(topic);
                        DataHelper.getInstance().saveTopics(topics);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Loads the discover module for the cached location. lng and lat stay empty strings when no
     * location is cached or the cached string has fewer than two parts.
     */
    public Observable<DiscoverTopModul> loadDiscoverTopic(final Action0 showWaiting, final Action0 hideWaiting) {
        // 使用已缓存的位置信息
        String savedLocationStr = GPSUtil.getSavedLocation();
        String lng = "";
        String lat = "";
        // For a cached "113.2,23.1", this sends lng "113.2" and lat "23.1". A string without a
        // comma leaves both empty.
        if (!StringUtil.isEmpty(savedLocationStr)) {
            String sa[] = savedLocationStr.split(",");
            if (sa.length > 1) {
                lng = sa[0];
                lat = sa[1];
            }
        }

        return ApiServicesFactory.getFactory()
                .getApiService(TopicService.class)
                .discoverTopic(lng, lat)
                .compose(this.<DiscoverTopModul>httpResponseTransformer())
                .compose(this.<DiscoverTopModul>showWaitingTransformer(showWaiting, hideWaiting))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Loads the discover poly list with no local caching and no waiting indicator.
     */
    public Observable<ListResult<DiscoverTopicPoly>> loadDiscoverPoly() {
        return ApiServicesFactory.getFactory()
                .getApiService(TopicService.class)
                .discoverPoly()
                .compose(this.<ListResult<DiscoverTopicPoly>>httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends a money gift with a message to userId. The amount goes through String.valueOf(double),
     * so 5 is sent as "5.0" and 0.1 as "0.1".
     */
    public Observable<JsonElement> presentMoney(String userId, double amount, String content, final Action0 showWaiting, final Action0 hideWaiting) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("reward_user_id", userId);
        params.put("amount", String.valueOf(amount));
        params.put("content", content);
        return ApiServicesFactory.getFactory()
                .getApiService(PresentMoneyService.class)
                .presentMoney(params)
                .compose(this.<JsonElement>httpResponseTransformer())
                .compose(this.<JsonElement>showWaitingTransformer(showWaiting, hideWaiting))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Opens the gift identified by rewardId and returns the resulting PresentModule, with the
     * waiting indicator shown during the call.
     */
    public Observable<PresentModule> openPresentMoney(String rewardId, final Action0 showWaiting, final Action0 hideWaiting) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("reward_id", rewardId);
        return ApiServicesFactory.getFactory()
                .getApiService(PresentMoneyService.class)
                .open(params)
                .compose(this.<PresentModule>httpResponseTransformer())
                .compose(this.<PresentModule>showWaitingTransformer(showWaiting, hideWaiting))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Queries whether a gift has been opened. The chain has the same shape as openPresentMoney but
     * calls the checkIsOpen endpoint with the id as a plain argument.
     */
    public Observable<PresentModule> checkOpenPresent(String rewardId, final Action0 showWaiting, final Action0 hideWaiting) {
        return ApiServicesFactory.getFactory()
                .getApiService(PresentMoneyService.class)
                .checkIsOpen(rewardId)
                .compose(this.<PresentModule>httpResponseTransformer())
                .compose(this.<PresentModule>showWaitingTransformer(showWaiting, hideWaiting))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Collects topic_id into folder_id. folder_id comes last, after the waiting actions, while the
     * service receives it right after topic_id.
     */
    public Observable<JsonElement> collect(int topic_id, final Action0 showWaiting, final Action0 hideWaiting, int folder_id) {
        return ApiServicesFactory.getFactory()
                .getApiService(CollectService.class)
                .collect(topic_id, folder_id)
                .compose(this.<JsonElement>httpResponseTransformer())
                .compose(this.<JsonElement>showWaitingTransformer(showWaiting, hideWaiting))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Removes a topic from the collection; no folder is passed.
     */
    public Observable<JsonElement> cancelCollect(int topicId, final Action0 showWaiting, final Action0 hideWaiting) {
        return ApiServicesFactory.getFactory()
                .getApiService(CollectService.class)
                .collectCancel(topicId)
                .compose(this.<JsonElement>httpResponseTransformer())
                .compose(this.<JsonElement>showWaitingTransformer(showWaiting, hideWaiting))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Loads recommended channels; nothing is cached.
     */
    public Observable<ListResult<RecommandTopicModule>> getRecommandChannel() {
        return ApiServicesFactory.getFactory()
                .getApiService(TopicService.class)
                .getRecommandChannel()
                .compose(this.<ListResult<RecommandTopicModule>>httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Loads the first page of collected topics with no local caching.
     */
    public Observable<ListResult<Topic>> loadCollect() {
        return ApiServicesFactory.getFactory()
                .getApiService(CollectService.class)
                .getCollect()
                .compose(this.<ListResult<Topic>>httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Loads a later page of collected topics from a full url supplied by the caller.
     */
    public Observable<ListResult<Topic>> loadMoreCollect(String url) {
        return ApiServicesFactory.getFactory()
                .getApiService(CollectService.class)
                .getMoreCollect(url)
                .compose(this.<ListResult<Topic>>httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 设置收款账号
     */
    public Observable<JsonElement> receiverAccount(String account, int type, String name, final Action0 showWaiting, final Action0 hideWaiting) {
        // Sends the account, its type and the holder name to the receiverAccount endpoint. Nothing
        // is cached.
        return ApiServicesFactory.getFactory()
                .getApiService(WithdrawCashService.class)
                .receiverAccount(account, type, name)
                .compose(this.<JsonElement>httpResponseTransformer())
                .compose(this.<JsonElement>showWaitingTransformer(showWaiting, hideWaiting))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 设置收款账号
     */
    public Observable<JsonElement> receiverJiGouAccount(String account, int type, String name, final Action0 showWaiting, final Action0 hideWaiting) {
        // Takes the same parameters as receiverAccount but sends them to the separate
        // receiverJiGouAccount endpoint.
        return ApiServicesFactory.getFactory()
                .getApiService(WithdrawCashService.class)
                .receiverJiGouAccount(account, type, name)
                .compose(this.<JsonElement>httpResponseTransformer())
                .compose(this.<JsonElement>showWaitingTransformer(showWaiting, hideWaiting))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends user_id to the currencySet endpoint. The User returned by the server becomes the app's
     * current user and is also saved. Because observeOn comes before the waiting transformer and
     * the map, hideWaiting and both writes run on the main thread.
     */
    public Observable<User> currencySet(String user_id, final Action0 showWaiting, final Action0 hideWaiting) {
        return ApiServicesFactory.getFactory()
                .getApiService(CurrencySetService.class)
                .currencySet(user_id)
                .compose(this.<User>httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<User>showWaitingTransformer(showWaiting, hideWaiting))
                .map(new DataProcessFunc<User>() {
                    @Override
                    public void processData(User user) {
                        SelsaNixApp.instance.setCurrentUser(user);
                        DataHelper.getInstance().saveUser(user);
                    }
                });
    }

    /**
     * Calls the currencyInit endpoint and delivers its payload as raw JSON for the caller to read.
     */
    public Observable<JsonElement> currencyInit(final Action0 showWaiting, final Action0 hideWaiting) {
        return ApiServicesFactory.getFactory()
                .getApiService(CurrencySetService.class)
                .currencyInit()
                .compose(this.<JsonElement>httpResponseTransformer())
                .compose(this.<JsonElement>showWaitingTransformer(showWaiting, hideWaiting))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Calls the exchangeTate endpoint and delivers the payload as raw JSON.
     */
    public Observable<JsonElement> exchangeTate(final Action0 showWaiting, final Action0 hideWaiting) {
        return ApiServicesFactory.getFactory()
                .getApiService(CurrencySetService.class)
                .exchangeTate()
                .compose(this.<JsonElement>httpResponseTransformer())
                .compose(this.<JsonElement>showWaitingTransformer(showWaiting, hideWaiting))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Loads the authentication status as raw JSON, leaving parsing to the caller.
     */
    public Observable<JsonElement> userAuthStatus(final Action0 showWaiting, final Action0 hideWaiting) {
        return ApiServicesFactory.getFactory()
                .getApiService(UserInfoService.class)
                .userAuthStatus()
                .compose(this.<JsonElement>httpResponseTransformer())
                .compose(this.<JsonElement>showWaitingTransformer(showWaiting, hideWaiting))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns the userAuthIsPerfect payload as a map of string keys to integers.
     */
    public Observable<Map<String, Integer>> userAuthIsPerfect(final Action0 showWaiting, final Action0 hideWaiting) {
        return ApiServicesFactory.getFactory()
                .getApiService(UserInfoService.class)
                .userAuthIsPerfect()
                .compose(this.<Map<String, Integer>>httpResponseTransformer())
                .compose(this.<Map<String, Integer>>showWaitingTransformer(showWaiting, hideWaiting))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Calls openInvitation with topic_id and cost and returns the OrderChat from the response.
     */
    public Observable<OrderChat> openInvitation(int topic_id, double cost) {
        return ApiServicesFactory.getFactory()
                .getApiService(ChatOperationService.class)
                .openInvitation(topic_id, cost)
                .compose(this.<OrderChat>httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the start value for conversation_id to invitationHandle and returns the updated
     * OrderChat.
     */
    public Observable<OrderChat> invitationHandle(String conversation_id, int start) {
        return ApiServicesFactory.getFactory()
                .getApiService(ChatOperationService.class)
                .invitationHandle(conversation_id, start)
                .compose(this.<OrderChat>httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Loads the home channels and replaces the stored set. Clearing first means channels the
     * server no longer returns also disappear locally.
     */
    public Observable<ListResult<TopicChannel>> loadHomeTopicChannel() {
        return ApiServicesFactory.getFactory()
                .getApiService(TopicService.class)
                .loadHomeTopicChannel()
                .compose(this.<ListResult<TopicChannel>>httpResponseTransformer())
                .map(new DataProcessFunc<ListResult<TopicChannel>>() {
                    @Override
                    public void processData(ListResult<TopicChannel> topicChannelListResult) {
                        if (topicChannelListResult != null) {
                            List<TopicChannel> topicChannels = topicChannelListResult.getResp_data();
                            // The order matters: saving before clearing would wipe the channels
                            // just received.
                            DataHelper.getInstance().clearTopicChannels();
                            DataHelper.getInstance().saveTopicChannels(topicChannels);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Loads home advertisements and saves them; a null result skips saving but is still delivered.
     */
    public Observable<ListResult<Advertisement>> loadHomeAdvertisement() {
        return ApiServicesFactory.getFactory()
                .getApiService(AdvertisementService.class)
                .getAdvertisement()
                .compose(this.<ListResult<Advertisement>>httpResponseTransformer())
                .map(new DataProcessFunc<ListResult<Advertisement>>() {
                    @Override
                    public void processData(ListResult<Advertisement> advertisements) {
                        if (advertisements != null) {
                            List<Advertisement> tmpLAds = advertisements.getResp_data();
                            DataHelper.getInstance().saveAdvertisements(tmpLAds);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Loads the topics of one home channel for the cached location and stores both the topics and
     * the channel-to-topic links. channel_id must parse as an integer; otherwise Integer.valueOf
     * throws inside the map and the stream ends with that error.
     */
    public Observable<ListResult<Topic>> loadHomeChannelTopic(final String channel_id) {
        // 使用已缓存的位置信息
        String savedLocationStr = GPSUtil.getSavedLocation();
        String lng = "";
        String lat = "";
        if (!StringUtil.isEmpty(savedLocationStr)) {
            String sa[] = savedLocationStr.split(",");
            if (sa.length > 1) {
                lng = sa[0];
                lat = sa[1];
            }
        }
        return ApiServicesFactory.getFactory()
                .getApiService(TopicService.class)
                .loadChannelTopic(channel_id, lng, lat, "0")
                .compose(this.<ListResult<Topic>>httpResponseTransformer())
                .map(new DataProcessFunc<ListResult<Topic>>() {
                    @Override
                    public void processData(ListResult<Topic> listResult) {
                        if (listResult != null) {
                            if (listResult.getResp_data() != null) {
                                List<Topic> contentListDataIndex = listResult.getResp_data();
                                // Ids are collected in the order the server returned the topics
                                // and passed on in that order.
                                List<Integer> topicIdList = new ArrayList<Integer>();
                                for (Topic topic : contentListDataIndex) {
                                    topicIdList.add(topic.getId());
                                }
                                // Topics are saved first, then the old links for this channel are
                                // deleted and the new ones written, so afterwards the channel's
                                // links cover exactly this response.
                                DataHelper.getInstance().saveTopics(contentListDataIndex);
                                DataHelper.getInstance().deleteChannelTopics(Integer.valueOf(channel_id));
                                DataHelper.getInstance().saveChannelTopicBridge(Integer.valueOf(channel_id), topicIdList);
                            }
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Shorthand for loadTopicList with type "1".
     */
    public Observable<ListResult<Topic>> loadHotTopic() {
        return loadTopicList("1");
    }

    /**
     * Loads a typed topic list for the cached location and stores it the same way as a channel,
     * under the negated type as the channel key.
     */
    public Observable<ListResult<Topic>> loadTopicList(final String type) {
        // 使用已缓存的位置信息
        String savedLocationStr = GPSUtil.getSavedLocation();
        String lng = "";
        String lat = "";
        if (!StringUtil.isEmpty(savedLocationStr)) {
            String sa[] = savedLocationStr.split(",");
            if (sa.length > 1) {
                lng = sa[0];
                lat = sa[1];
            }
        }
        return ApiServicesFactory.getFactory()
                .getApiService(TopicService.class)
                .loadTopic(type, lng, lat)
                .compose(this.<ListResult<Topic>>httpResponseTransformer())
                .map(new DataProcessFunc<ListResult<Topic>>() {
                    @Override
                    public void processData(ListResult<Topic> listResult) {
                        if (listResult != null) {
                            if (listResult.getResp_data() != null) {
                                List<Topic> contentListDataHot = listResult.getResp_data();
                                List<Integer> topicIdList = new ArrayList<Integer>();
                                for (Topic topic : contentListDataHot) {
                                    topicIdList.add(topic.getId());
                                }
                                DataHelper.getInstance().saveTopics(contentListDataHot);
                                // The negated type is the channel key, so type "1" is stored under
                                // -1. The type must parse as an integer, or Integer.valueOf throws
                                // and the stream ends in an error. Old links for that key are
                                // removed before the new ones are saved.
                                DataHelper.getInstance().deleteChannelTopics(-Integer.valueOf(type));
                                DataHelper.getInstance().saveChannelTopicBridge(-Integer.valueOf(type), topicIdList);
                            }
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Loads courses for userId with the fixed second argument "1".
     */
    public Observable<Course> getCourseListFromUserId(final String userId) {
        return ApiServicesFactory.getFactory()
                .getApiService(CourseService.class)
                .getCourseListFromUserId(userId, "1")
                .compose(this.<Course>httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Creates a course purchase. The service takes course_id first, while this method takes amount
     * first, so the arguments are reordered here.
     */
    public Observable<CourseBuyResult> buyCourse(String amount, String end_time, String course_id, Action0 showWaiting, Action0 hideWaiting) {
        return ApiServicesFactory.getFactory()
                .getApiService(CourseService.class)
                .buyCourse(course_id, amount, end_time)
                .compose(this.<CourseBuyResult>httpResponseTransformer())
                .compose(this.<CourseBuyResult>showWaitingTransformer(showWaiting, hideWaiting))
                .observeOn(AndroidSchedulers.mainThread())
                ;
    }

    /**
     * Pays an order. The ids become strings by concatenation, so orderId 42 is sent as "42",
     * followed by the fixed values "1" and "app".
     */
    public Observable<JsonElement> payCourse(int orderId, int paymentId, String payType, Action0 showWaiting, Action0 hideWaiting) {
        return ApiServicesFactory.getFactory()
                .getApiService(CourseService.class)
                .payCourse(orderId + "", paymentId + "", payType, "1", "app")
                .compose(this.<JsonElement>httpResponseTransformer())
                .compose(this.<JsonElement>showWaitingTransformer(showWaiting, hideWaiting))
                .observeOn(AndroidSchedulers.mainThread())
                ;
    }

    /**
     * Calls applyForBack for orderId with the waiting indicator and delivers the raw JSON payload.
     */
    public Observable<JsonElement> applyForBack(String orderId, Action0 showWaiting, Action0 hideWaiting) {
        return ApiServicesFactory.getFactory()
                .getApiService(CourseService.class)
                .applyForBack(orderId)
                .compose(this.<JsonElement>httpResponseTransformer())
                .compose(this.<JsonElement>showWaitingTransformer(showWaiting, hideWaiting))
                .observeOn(AndroidSchedulers.mainThread())
                ;
    }

    /**
     * Calls sendConsumeCode for orderId with the waiting indicator.
     */
    public Observable<JsonElement> sendConsumeCode(String orderId, Action0 showWaiting, Action0 hideWaiting) {
        return ApiServicesFactory.getFactory()
                .getApiService(CourseService.class)
                .sendConsumeCode(orderId)
                .compose(this.<JsonElement>httpResponseTransformer())
                .compose(this.<JsonElement>showWaitingTransformer(showWaiting, hideWaiting))
                .observeOn(AndroidSchedulers.mainThread())
                ;
    }

    /**
     * Sends code to confirmCode and delivers the raw JSON payload.
     */
    public Observable<JsonElement> confirmCode(String code, Action0 showWaiting, Action0 hideWaiting) {
        return ApiServicesFactory.getFactory()
                .getApiService(CourseService.class)
                .confirmCode(code)
                .compose(this.<JsonElement>httpResponseTransformer())
                .compose(this.<JsonElement>showWaitingTransformer(showWaiting, hideWaiting))
                .observeOn(AndroidSchedulers.mainThread())
                ;
    }

    /**
     * Polls the purchase state by repeating the request after each successful completion, up to
     * three times and three seconds apart. At most four requests are made, and every response is
     * emitted to the subscriber.
     */
    public Observable<JsonElement> checkBuyState(String orderId, String paymentId) {
        return ApiServicesFactory.getFactory()
                .getApiService(OrderCourseService.class)
                .checkBuyState(orderId, paymentId)
                .compose(this.<JsonElement>httpResponseTransformer())
                .repeatWhen(new Func1<Observable<? extends Void>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Void> notificationHandler) {

                        // Zipping each completion signal with range(1,3) allows exactly three
                        // repeats. On the fourth completion the range is used up, the zip
                        // completes and the whole stream completes. repeatWhen reacts only to
                        // completion, so an error ends polling at once.
                        return notificationHandler.zipWith(Observable.range(1, 3), new Func2<Void, Integer, Object>() {
                            @Override
                            public Object call(Void aVoid, Integer integer) {
                                return integer;
                            }
                        }).flatMap(new Func1<Object, Observable<?>>() {
                            @Override
                            public Observable<?> call(Object o) {

                                // Each repeat waits on a 3-second timer, so requests that finish
                                // instantly start at about 0, 3, 6 and 9 seconds.
                                return Observable.timer(3, TimeUnit.SECONDS);
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                ;
    }

    /**
     * Fetches patch info with HttpResponseFunc applied directly instead of
     * httpResponseTransformer, so the intimacy check is skipped. The io scheduling is therefore
     * set here explicitly.
     */
    public Observable<HotFix> hotFixObservable(String manufacturerId, String version, String is_test, String channel_version, String channel_id) {
        return ApiServicesFactory.getFactory()
                .getApiService(HotFixService.class)
                .getNetPatchInfo(manufacturerId, version, is_test, channel_version, channel_id)
                .map(new HttpResponseFunc<HotFix>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Loads evaluations from a full url supplied by the caller.
     */
    public Observable<ListResult<Evaluate>> getEvaluationList(String url) {
        return ApiServicesFactory.getFactory()
                .getApiService(UrlApiService.class)
                .getEvaluateListResult(url)
                .compose(this.<ListResult<Evaluate>>httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Loads the blacklisted users without caching them.
     */
    public Observable<ListResult<User>> getBlackList() {
        return ApiServicesFactory.getFactory()
                .getApiService(BlackListService.class)
                .getBlackList()
                .compose(this.<ListResult<User>>httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Removes user_id from the server blacklist; local follow data is left untouched.
     */
    public Observable<JsonElement> removeFromBlackList(String user_id, final Action0 onWaiting, final Action0 hideWaiting) {
        return ApiServicesFactory.getFactory()
                .getApiService(BlackListService.class)
                .removeBlackList(user_id)
                .compose(this.<JsonElement>httpResponseTransformer())
                .compose(this.<JsonElement>showWaitingTransformer(onWaiting, hideWaiting))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Adds user_id to the blacklist and then removes the stored follow relation with that user.
     * The current user id comes from getAccountInfo and is made a string by concatenating it with
     * "", unlike followWithCancel, which reads getCurrentUser.
     */
    public Observable<JsonElement> addToBlackList(final String user_id, final Action0 onWaiting, final Action0 hideWaiting) {
        return ApiServicesFactory.getFactory()
                .getApiService(BlackListService.class)
                .addBlackList(user_id)
                .compose(this.<JsonElement>httpResponseTransformer())
                .compose(this.<JsonElement>showWaitingTransformer(onWaiting, hideWaiting))
                .map(new DataProcessFunc<JsonElement>() {
                    @Override
                    public void processData(JsonElement jsonElement) {
                        String curUserId = "" + SelsaNixApp.instance.getAccountInfo().getUserId();
                        DataHelper.getInstance().removeFollowShip(curUserId, user_id);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends profile fields taken from user; gender becomes a string by concatenation, so 1 is sent
     * as "1". The returned User is delivered but not cached here.
     */
    public Observable<User> perfectUserInfo(User user, String language_id, final Action0 showWaiting, final Action0 hideWaiting) {
        return ApiServicesFactory.getFactory()
                .getApiService(UserInfoService.class)
                .perfectUserInfo(language_id, user.getFull_name(), user.getGender() + "", user.getCountry(), user.getConstellation(), user.getIntro())
                .compose(this.<User>httpResponseTransformer())
                .compose(this.<User>showWaitingTransformer(showWaiting, hideWaiting))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Loads the online configuration for the fixed platform value "android" as a map of strings.
     */
    public Observable<Map<String, String>> getOnLineConfig() {
        return ApiServicesFactory.getFactory()
                .getApiService(OnLineConfigService.class)
                .getOnLineConfig("android")
                .compose(this.<Map<String, String>>httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                ;
    }

    /**
     * Loads one page of orders for the given page and page_size.
     */
    public Observable<ListResult<OrderCourse>> getOrderCourses(int page, int page_size) {
        return ApiServicesFactory.getFactory()
                .getApiService(OrderCourseService.class)
                .getOrderCourses(page, page_size)
                .compose(this.<ListResult<OrderCourse>>httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                ;
    }

    /**
     * Loads a later page of orders from a full url.
     */
    public Observable<ListResult<OrderCourse>> getMoreOrderCourses(String url) {
        return ApiServicesFactory.getFactory()
                .getApiService(OrderCourseService.class)
                .getMoreOrderCourses(url)
                .compose(this.<ListResult<OrderCourse>>httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                ;
    }

    /**
     * Loads one order by orderId with the waiting indicator.
     */
    public Observable<OrderCourse> getOrderCourseInfo(String orderId, Action0 showWaiting, Action0 hideWaiting) {
        return ApiServicesFactory.getFactory()
                .getApiService(OrderCourseService.class)
                .getOrderCourseInfo(orderId)
                .compose(this.<OrderCourse>httpResponseTransformer())
                .compose(this.<OrderCourse>showWaitingTransformer(showWaiting, hideWaiting))
                .observeOn(AndroidSchedulers.mainThread())
                ;
    }

    /**
     * Sends code to verifyCode and returns the OrderCourse from the response.
     */
    public Observable<OrderCourse> verifyCode(String code, Action0 showWaiting, Action0 hideWaiting) {
        return ApiServicesFactory.getFactory()
                .getApiService(CourseService.class)
                .verifyCode(code)
                .compose(this.<OrderCourse>httpResponseTransformer())
                .compose(this.<OrderCourse>showWaitingTransformer(showWaiting, hideWaiting))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Loads one course by courseId with the waiting indicator.
     */
    public Observable<Course> getCourseFromId(int courseId, Action0 showWaiting, Action0 hideWaiting) {
        return ApiServicesFactory.getFactory()
                .getApiService(CourseService.class)
                .getCourseFromId(courseId)
                .compose(this.<Course>httpResponseTransformer())
                .compose(this.<Course>showWaitingTransformer(showWaiting, hideWaiting))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Logs in with caller-built params and returns the EncryptedTokenInfo; nothing is stored here.
     */
    public Observable<EncryptedTokenInfo> thirdLogin(Map<String, String> params, final Action0 showWaiting, final Action0 hideWaiting) {
        return ApiServicesFactory.getFactory()
                .getApiService(LoginService.class)
                .thirdLogin(params)
                .compose(this.<EncryptedTokenInfo>httpResponseTransformer())
                .compose(this.<EncryptedTokenInfo>showWaitingTransformer(showWaiting, hideWaiting))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same chain as thirdLogin but for account login, with params passed through unchanged.
     */
    public Observable<EncryptedTokenInfo> accountLogin(Map<String, String> params, final Action0 showWaiting, final Action0 hideWaiting) {
        return ApiServicesFactory.getFactory()
                .getApiService(LoginService.class)
                .accountLogin(params)
                .compose(this.<EncryptedTokenInfo>httpResponseTransformer())
                .compose(this.<EncryptedTokenInfo>showWaitingTransformer(showWaiting, hideWaiting))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same chain as the login methods, sending params to bindPhone.
     */
    public Observable<EncryptedTokenInfo> bindPhone(Map<String, String> params, final Action0 showWaiting, final Action0 hideWaiting) {
        return ApiServicesFactory.getFactory()
                .getApiService(LoginService.class)
                .bindPhone(params)
                .compose(this.<EncryptedTokenInfo>httpResponseTransformer())
                .compose(this.<EncryptedTokenInfo>showWaitingTransformer(showWaiting, hideWaiting))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Asks whether a password is set and delivers the raw JSON answer.
     */
    public Observable<JsonElement> isSetPassword(final Action0 showWaiting, final Action0 hideWaiting) {
        return ApiServicesFactory.getFactory()
                .getApiService(PasswordSetService.class)
                .isSetPassword()
                .compose(this.<JsonElement>httpResponseTransformer())
                .compose(this.<JsonElement>showWaitingTransformer(showWaiting, hideWaiting))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends phoneNumber and code to findPasswordByPhone with the fixed values 1 and "1".
     */
    public Observable<JsonElement> retrievePassword(String phoneNumber, String code, Action0 showWaiting, Action0 hideWaiting) {
        return ApiServicesFactory.getFactory()
                .getApiService(PasswordService.class)
                .findPasswordByPhone(phoneNumber, code, 1, "1")
                .compose(this.<JsonElement>httpResponseTransformer())
                .compose(this.<JsonElement>showWaitingTransformer(showWaiting, hideWaiting))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends password to verifyPassword and delivers the raw JSON answer.
     */
    public Observable<JsonElement> verifyPassword(String password, final Action0 showWaiting, final Action0 hideWaiting) {
        return ApiServicesFactory.getFactory()
                .getApiService(PasswordSetService.class)
                .verifyPassword(password)
                .compose(this.<JsonElement>httpResponseTransformer())
                .compose(this.<JsonElement>showWaitingTransformer(showWaiting, hideWaiting))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Loads the account status as an AccountStatue with the waiting indicator.
     */
    public Observable<AccountStatue> getAccountStatus(final Action0 showWaiting, final Action0 hideWaiting) {
        return ApiServicesFactory.getFactory()
                .getApiService(PasswordService.class)
                .getAccountStatus()
                .compose(this.<AccountStatue>httpResponseTransformer())
                .compose(this.<AccountStatue>showWaitingTransformer(showWaiting, hideWaiting))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Loads report reasons with the fixed argument 1.
     */
    public Observable<ListResult<Label>> getReportReason(final Action0 showWaiting, final Action0 hideWaiting) {
        return ApiServicesFactory.getFactory()
                .getApiService(BlackListService.class)
                .getReportReason(1)
                .compose(this.<ListResult<Label>>httpResponseTransformer())
                .compose(this.<ListResult<Label>>showWaitingTransformer(showWaiting, hideWaiting))
                .observeOn(AndroidSchedulers.mainThread())
                ;
    }

    /**
     * Sends a report built from params. Here the waiting actions come before params in the
     * parameter list.
     */
    public Observable<JsonElement> report(final Action0 showWaiting, final Action0 hideWaiting, Map<String, String> params) {
        return ApiServicesFactory.getFactory()
                .getApiService(BlackListService.class)
                .report(params)
                .compose(this.<JsonElement>httpResponseTransformer())
                .compose(this.<JsonElement>showWaitingTransformer(showWaiting, hideWaiting))
                .observeOn(AndroidSchedulers.mainThread())
                ;
    }

    /**
     * Sets the password and stores the returned User, updating an existing record or inserting a
     * new one.
     */
    public Observable<User> setPassword(String password, final Action0 showWaiting, final Action0 hideWaiting) {
        return ApiServicesFactory.getFactory()
                .getApiService(PasswordSetService.class)
                .setPassword(password)
                .compose(this.<User>httpResponseTransformer())
                .compose(this.<User>showWaitingTransformer(showWaiting, hideWaiting))
                .map(new DataProcessFunc<User>() {
                    @Override
                    public void processData(final User user) {

                        // hasUser answers through a callback. An error there is ignored, so the
                        // user may stay unsaved while still reaching the caller. user must be
                        // non-null, because getUser_id is called on it.
                        DataHelper.getInstance().hasUser(user.getUser_id(), new DatabaseCallBack<Boolean>() {
                            @Override
                            public void onSuccess(Boolean has) {
                                if (has) {
                                    DataHelper.getInstance().updateUser(user);
                                } else {
                                    DataHelper.getInstance().saveUser(user);
                                }
                            }

                            @Override
                            public void onError(String msg) {

                            }
                        });

                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Loads one user and stores it with the same update-or-insert check as setPassword, without a
     * waiting indicator.
     */
    public Observable<User> getUserInfo(String userId) {
        return ApiServicesFactory.getFactory()
                .getApiService(UserInfoService.class)
                .getUserInfo(userId)
                .compose(this.<User>httpResponseTransformer())
                .map(new DataProcessFunc<User>() {
                    @Override
                    public void processData(final User user) {
                        // The record is updated when it already exists and inserted otherwise;
                        // lookup errors skip storage silently.
                        DataHelper.getInstance().hasUser(user.getUser_id(), new DatabaseCallBack<Boolean>() {
                            @Override
                            public void onSuccess(Boolean has) {
                                if (has) {
                                    DataHelper.getInstance().updateUser(user);
                                } else {
                                    DataHelper.getInstance().saveUser(user);
                                }
                            }

                            @Override
                            public void onError(String msg) {

                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the share statistic to a full url and returns the counts as a map of strings to
     * integers.
     */
    public Observable<Map<String, Integer>> shareTopicSucceedStat(String url) {
        return ApiServicesFactory.getFactory()
                .getApiService(TopicService.class)
                .shareTopicSucceedStat(url)
                .compose(this.<Map<String, Integer>>httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the topic, both language ids, icon_type and the user id to recommandTopic with the
     * waiting indicator.
     */
    public Observable<JsonElement> recommandTopic(int topicId, int curLanguageId, int orUserLanguageId, int icon_type, int orUserId, Action0 sWaiting, Action0 hWaiting) {
        return ApiServicesFactory.getFactory()
                .getApiService(TopicService.class)
                .recommandTopic(topicId, curLanguageId, orUserLanguageId, icon_type, orUserId)
                .compose(this.<JsonElement>httpResponseTransformer())
                .compose(this.<JsonElement>showWaitingTransformer(sWaiting, hWaiting))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Loads extra user data as a map of strings.
     */
    public Observable<Map<String, String>> getUserExtra() {
        return ApiServicesFactory.getFactory()
                .getApiService(UserInfoService.class)
                .getUserExtra()
                .compose(this.<Map<String, String>>httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Searches topic polys by keyword; only the first page comes from this call.
     */
    public Observable<ListResult<TopicLabel>> topicPolySearch(String kWord) {
        return ApiServicesFactory.getFactory()
                .getApiService(TopicService.class)
                .topicPolySearch(kWord)
                .compose(this.<ListResult<TopicLabel>>httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Loads recommended topic polys as raw JSON.
     */
    public Observable<JsonElement> topicPolyRecommand() {
        return ApiServicesFactory.getFactory()
                .getApiService(TopicService.class)
                .topicPolyRecommand()
                .compose(this.<JsonElement>httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Loads a later page of topic poly search results from a full url.
     */
    public Observable<ListResult<TopicLabel>> topicPolySearchNext(String nextPageUrl) {
        return ApiServicesFactory.getFactory()
                .getApiService(TopicService.class)
                .topicPolySearchNext(nextPageUrl)
                .compose(this.<ListResult<TopicLabel>>httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Loads the first page of topic likes; the overload taking a topic id performs a like instead.
     */
    public Observable<ListResult<TopicLike>> topicLike() {
        return ApiServicesFactory.getFactory()
                .getApiService(TopicService.class)
                .topicLike()
                .compose(this.<ListResult<TopicLike>>httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Loads a later page of topic likes from a full url.
     */
    public Observable<ListResult<TopicLike>> topicLikeNext(String nextPageUrl) {
        return ApiServicesFactory.getFactory()
                .getApiService(TopicService.class)
                .topicLikeNext(nextPageUrl)
                .compose(this.<ListResult<TopicLike>>httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Loads the users who liked topic_id.
     */
    public Observable<ListResult<User>> getTopicListUsers(int topic_id) {
        return ApiServicesFactory.getFactory()
                .getApiService(TopicService.class)
                .getTopicLikeUsers(topic_id)
                .compose(this.<ListResult<User>>httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Passes its argument straight to fansList, so the first page is also addressed by url.
     */
    public Observable<ListResult<User>> fansList(String nextPageUrl) {
        return ApiServicesFactory.getFactory()
                .getApiService(UserInfoService.class)
                .fansList(nextPageUrl)
                .compose(this.<ListResult<User>>httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Loads a later page of fans from a full url.
     */
    public Observable<ListResult<User>> fansListNext(String nextPageUrl) {
        return ApiServicesFactory.getFactory()
                .getApiService(UserInfoService.class)
                .fansListNext(nextPageUrl)
                .compose(this.<ListResult<User>>httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Loads the first page of followed topic labels.
     */
    public Observable<ListResult<TopicLabel>> followTopicLabel() {
        return ApiServicesFactory.getFactory()
                .getApiService(TopicService.class)
                .followTopicLabel()
                .compose(this.<ListResult<TopicLabel>>httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Loads a later page of followed topic labels from a full url.
     */
    public Observable<ListResult<TopicLabel>> followTopicLabelNext(String nextPageUrl) {
        return ApiServicesFactory.getFactory()
                .getApiService(TopicService.class)
                .followTopicLabelNext(nextPageUrl)
                .compose(this.<ListResult<TopicLabel>>httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Searches users by keyword without caching the results.
     */
    public Observable<ListResult<User>> userSearch(String kword) {
        return ApiServicesFactory.getFactory()
                .getApiService(UserInfoService.class)
                .userSearch(kword)
                .compose(this.<ListResult<User>>httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Loads the topics of one topic poly. Unlike most methods, it adds no observeOn, so items
     * arrive on the emitting thread and callers must switch threads before touching views.
     */
    public Observable<ListResult<Topic>> getTopicPolyTopics(int topic_poly_id, String type) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        // Only type "near" adds the cached location. TextUtils.equals accepts a null type and
        // simply treats it as not "near".
        if (TextUtils.equals(type, "near")) {
            String savedLocationStr = GPSUtil.getSavedLocation();
            if (!TextUtils.isEmpty(savedLocationStr)) {
                String sa[] = savedLocationStr.split(",");
                if (sa.length > 1) {
                    params.put("lng", sa[0]);
                    params.put("lat", sa[1]);
                }
            }
        }
        return ApiServicesFactory.getFactory()
                .getApiService(TopicService.class)
                .getTopicPolyTopics(topic_poly_id, params)
                .compose(this.<ListResult<Topic>>httpResponseTransformer());
    }

    /**
     * Loads a later page of topics from a full url. Like getTopicPolyTopics, it adds no observeOn.
     */
    public Observable<ListResult<Topic>> getTopicNextPage(String nextPageUrl) {
        return ApiServicesFactory.getFactory()
                .getApiService(TopicService.class)
                .getTopicNextPage(nextPageUrl)
                .compose(this.<ListResult<Topic>>httpResponseTransformer());
    }

    /**
     * Loads one topic by id without a waiting indicator.
     */
    public Observable<Topic> getTopicByTopicId(int topicId) {
        return ApiServicesFactory.getFactory()
                .getApiService(TopicService.class)
                .getTopicByTopicId(topicId)
                .compose(this.<Topic>httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Overload that adds the waiting indicator around the same request.
     */
    public Observable<Topic> getTopicByTopicId(int topicId, Action0 showWaiting, Action0 hideWaiting) {
        return ApiServicesFactory.getFactory()
                .getApiService(TopicService.class)
                .getTopicByTopicId(topicId)
                .compose(this.<Topic>httpResponseTransformer())
                .compose(this.<Topic>showWaitingTransformer(showWaiting, hideWaiting))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Loads one topic poly by id.
     */
    public Observable<TopicLabel> getTopicPolyByTopicPolyId(int topic_poly_id) {
        return ApiServicesFactory.getFactory()
                .getApiService(TopicService.class)
                .getTopicPolyByTopicPolyId(topic_poly_id)
                .compose(this.<TopicLabel>httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Follows a topic poly; the payload is delivered as raw JSON.
     */
    public Observable<JsonElement> followTopicPoly(int topic_poly_id) {
        return ApiServicesFactory.getFactory()
                .getApiService(TopicService.class)
                .followTopicPoly(topic_poly_id)
                .compose(this.<JsonElement>httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Cancels following a topic poly.
     */
    public Observable<JsonElement> cancelFollowTopicPoly(int topic_poly_id) {
        return ApiServicesFactory.getFactory()
                .getApiService(TopicService.class)
                .cancelFollowTopicPoly(topic_poly_id)
                .compose(this.<JsonElement>httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Likes a topic. This overload takes an id, while the parameterless topicLike loads a list.
     */
    public Observable<JsonElement> topicLike(int topic_id) {
        return ApiServicesFactory.getFactory()
                .getApiService(TopicService.class)
                .topicLike(topic_id)
                .compose(this.<JsonElement>httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Removes the like from a topic.
     */
    public Observable<JsonElement> cancelTopicLike(int topic_id) {
        return ApiServicesFactory.getFactory()
                .getApiService(TopicService.class)
                .cancelTopicLike(topic_id)
                .compose(this.<JsonElement>httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Deletes a topic, sending the id as a string through concatenation together with the fixed
     * value "0".
     */
    public Observable<JsonElement> deleteTopic(int topic_id, Action0 show_waiting, Action0 hide_waiting) {
        return ApiServicesFactory.getFactory()
                .getApiService(TopicService.class)
                .deleteTopic(topic_id + "", "0")
                .compose(this.<JsonElement>httpResponseTransformer())
                .compose(this.<JsonElement>showWaitingTransformer(show_waiting, hide_waiting))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the new password to resetPassword with the waiting indicator.
     */
    public Observable<JsonElement> resetPassword(String password, Action0 show_waiting, Action0 hide_waiting) {
        return ApiServicesFactory.getFactory()
                .getApiService(PasswordService.class)
                .resetPassword(password)
                .compose(this.<JsonElement>httpResponseTransformer())
                .compose(this.<JsonElement>showWaitingTransformer(show_waiting, hide_waiting))
                .observeOn(AndroidSchedulers.mainThread());
    }
}
