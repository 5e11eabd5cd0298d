/*
 * Presenter behind a user profile screen. It builds REST URLs, adding the signed-in account's
 * access token where the code needs one, and fires asynchronous requests through NetworkManager,
 * handing parsed results to the attached View. Several loads also mirror what they fetch into the
 * local database through DataHelper: user records are upserted, album photos are synced, and
 * hidden topics are stored and later filtered out of topic lists. Blacklist changes go to the
 * server first and then to the Tencent IM friendship manager, and topics or user cards are shared
 * as IM messages. attachView must be called before any load, since the callbacks write to view;
 * reporting and sharing a topic also need the topic set first through setTopic or hideTopic.
 */
package cc.selsanix.presenter;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Parcelable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import cc.selsanix.R;
import cc.selsanix.activity.SelectUserOrGroupActivity;
import cc.selsanix.activity.base.NotToolbarBaseActivity;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.common.Constants;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.component.FlowLayout;
import cc.selsanix.component.ReportResonDialog;
import cc.selsanix.component.ShareDialog;
import cc.selsanix.database.DataHelper;
import cc.selsanix.database.DatabaseCallBack;
import cc.selsanix.datacenter.model.Evaluate;
import cc.selsanix.datacenter.model.FollowShip;
import cc.selsanix.datacenter.model.Group;
import cc.selsanix.datacenter.model.HideTopic;
import cc.selsanix.datacenter.model.Label;
import cc.selsanix.datacenter.model.Topic;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.datacenter.model.UserAlbum;
import cc.selsanix.datacenter.model.UserBadge;
import cc.selsanix.download.DownloadFile;
import cc.selsanix.http.ApiException;
import cc.selsanix.http.HttpCallBack;
import cc.selsanix.http.HttpResponseJSONArrayCompatSubscriber;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.ListResult;
import cc.selsanix.http.ListResultCompat;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.im.model.TopicMessageElement;
import cc.selsanix.im.model.VCardMessageElement;
import cc.selsanix.upload.FileUploadCallBack;
import cc.selsanix.upload.FileUploadManager;
import cc.selsanix.utils.AndroidUtilities;
import cc.selsanix.utils.DensityUtil;
import cc.selsanix.utils.GsonManager;
import cc.selsanix.utils.JsonUtils;
import cc.selsanix.utils.MessageManager;
import cc.selsanix.utils.ProfileManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMManager;
import com.tencent.TIMValueCallBack;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Besides its own load methods, it receives the chosen report reason from ReportResonDialog
 * (OnSelectReson) and the chosen share mode from ShareDialog (selectMode).
 */
public class UserInfoPresenter implements ReportResonDialog.SelectReportResonListener, ShareDialog.SelectShareModeListener, LifecycleCallbacks {

    private User user;

    /**
     * Host screen, used for the app's account and access token, resources and strings, the loading
     * indicator, toasts and starting activities.
     */
    private NotToolbarBaseActivity activity;
    /**
     * Receiver of every result. It is null until attachView runs, so a callback that arrives
     * before then would fail on the view call.
     */
    private View view;

    private int[] levelIcons = new int[] { R.mipmap.level_zero };

    public UserInfoPresenter(NotToolbarBaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Rejects null so that the asynchronous callbacks below can call view without checking it.
     */
    public void attachView(View view) {
        if (view == null) {
            throw new IllegalArgumentException("View must not be null!");
        }
        this.view = view;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * 加载用户信息
     */
    public void loadUserInfo(final String userId) {
        // A signed-in user gets the full endpoint with the token appended. Without an account the
        // URL is replaced outright by the public endpoint, for example PUBLIC_USER_INFO + "42".
        String url = HttpConstants.USER_INFO + userId;
        if (activity.getApp().getAccount() != null) {
            url += "?access_token=" + activity.getApp().getAccount().getAccessToken();
        } else {
            url = HttpConstants.PUBLIC_USER_INFO + userId;
        }
        // The whole reply body is parsed as one User object, with no resp_data wrapper, unlike the
        // album and topic loads.
        NetworkManager.getInstance().compatAsyncHttpGetText(url, new HttpCallBack() {
            @Override
            public void onSuccess(String jsonStr) {
                try {
                    User user = GsonManager.getInstance().createGson().fromJson(jsonStr, User.class);
                    // The view is updated before the database write starts, so the screen does not
                    // wait on storage.
                    view.showUserInfo(user);
                    // Upsert keyed by the returned user's id: an existing row is updated, a new
                    // one is inserted. A database error is ignored and the screen keeps the data
                    // already shown.
                    DataHelper.getInstance().isUserExists(user.getUser_id(), new DatabaseCallBack<Boolean>() {
                        @Override
                        public void onSuccess(Boolean isExist) {
                            if (isExist) {
                                DataHelper.getInstance().updateUser(user);
                            } else {
                                DataHelper.getInstance().insertUser(user);
                            }
                        }
                        @Override
                        public void onError(String error) {

                        }
                    });

                } catch (Exception e) {
                    // Parse errors are only logged and a network failure is ignored, so the view
                    // gets no call at all in those cases.
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, String error) {

            }
        });
    }

    /**
     * 下载用户发的图片
     */
    public void downloadImage(String userPhotoUrl) {
        // The cache file name is everything after the last slash, for example ".../photos/abc.jpg"
        // gives "abc.jpg". A URL with no slash makes lastIndexOf return -1, so the whole string is
        // used.
        String imgName = userPhotoUrl.substring(userPhotoUrl.lastIndexOf("/") + 1, userPhotoUrl.length());
        final File file = AndroidUtilities.getCacheFile(imgName);
        // A cached copy is shown at once with no network call. Two URLs that end in the same file
        // name share one cache file.
        if (file.exists()) {
            view.showImage(file.getAbsolutePath());
        } else {
            // The download is observed on the main thread, so showImage runs on the UI thread. The
            // file path is only handed to the view after the download succeeds.
            new DownloadFile().downloadFile(userPhotoUrl, file.getPath(), AndroidSchedulers.mainThread()).subscribe(new HttpResponseSubscriber<String>() {
                @Override
                public void onSuccess(String result) {
                    view.showImage(file.getAbsolutePath());
                }

                @Override
                public void onFailure(ApiException e) {

                }
            });
        }
    }

    /**
     * 加载举报理由
     */
    public void loadLabels() {
        // Needs a signed-in account, because getAccount() is dereferenced directly. Unlike
        // loadUserInfo, there is no public fallback.
        String url = HttpConstants.LABELS + "?access_token=" + activity.getApp().getAccount().getAccessToken() + "&type=2";
        NetworkManager.getInstance().compatAsyncHttpGetJSONArray(url, new HttpResponseJSONArrayCompatSubscriber<ListResultCompat>() {
            @Override
            public void onSuccess(int statusCode, String message, JSONArray data) {
                try {
                    // The reply arrives already unwrapped to a JSONArray and is re-serialised so
                    // that JsonUtils can map it to Label objects. Parse failures are only logged.
                    List<Label> labels = JsonUtils.parseList(data.toString(), Label.class);
                    view.showLabels(labels);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {

            }
        });
    }

    /**
     * 加载黑名单
     */
    public void loadBlackList() {
        String url = HttpConstants.BLACK_LIST + "?access_token=" + activity.getApp().getAccount().getAccessToken();
        // The request is built inside NetworkManager.getBlackList(). Errors and completion are
        // ignored, so the view is called only when a result arrives.
        NetworkManager.getInstance().getBlackList().subscribe(new Subscriber<ListResult<User>>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(ListResult<User> listResult) {
                handleResult(listResult);
            }

            public void handleResult(ListResult<User> listResult) {
                // Passes resp_data straight through. Whatever list, or null, the server returns
                // reaches the view unchanged.
                view.showBlackList(listResult.getResp_data());
            }
        });
    }

    /**
     * 加载用户相册照片
     */
    public void loadUserAlbums(final String userId) {
        // Only the user_id query parameter is sent, with no access token, so this works without an
        // account.
        String url = HttpConstants.USER_ALBUM + "?user_id=" + userId;
        NetworkManager.getInstance().compatAsyncHttpGetText(url, new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The album list sits under resp_data. A missing key or bad JSON throws and
                    // drops into the catch block, which shows an empty list.
                    String respData = jsonObject.getString("resp_data");
                    final List<UserAlbum> albums = JsonUtils.parseList(respData, UserAlbum.class);
                    view.showAlbums(albums);
                    // Once the fresh list is shown, the local copy for this user is reconciled
                    // against it.
                    DataHelper.getInstance().getUserAlbums(userId, new DatabaseCallBack<List<UserAlbum>>() {
                        @Override
                        public void onSuccess(List<UserAlbum> savedAlbums) {
                            // Sync rule: server albums that are missing locally get saved, and
                            // local albums that the server no longer lists get deleted. For
                            // example, server {1,2} and local {2,3}: album 1 is saved, album 2 is
                            // matched, album 3 is deleted.
                            List<UserAlbum> delAlbums = new ArrayList<>();
                            // An empty server list skips the whole sync, so the local albums are
                            // left untouched rather than cleared.
                            if (albums.size() > 0) {
                                for (UserAlbum album : albums) {
                                    boolean isSave = true;
                                    for (UserAlbum savedAlbum : savedAlbums) {
                                        if (album.getId() == savedAlbum.getId()) {
                                            isSave = false;
                                            // Matched local entries are collected and removed from
                                            // savedAlbums only after the loop. Removing them
                                            // during the for-each over savedAlbums would throw a
                                            // ConcurrentModificationException.
                                            delAlbums.add(savedAlbum);
                                            break;
                                        }
                                    }
                                    System.out.println(album.getId() + ",issave=" + isSave);
                                    if (isSave) {
                                        DataHelper.getInstance().saveUserAlbum(album);
                                    }
                                }
                                // What remains in savedAlbums after this is exactly the set of
                                // local albums that have no server counterpart.
                                savedAlbums.removeAll(delAlbums);
                                if (savedAlbums.size() > 0) {
                                    for (UserAlbum savedAlbum : savedAlbums) {
                                        DataHelper.getInstance().deleteUserAlbum(savedAlbum.getId());
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(String error) {

                        }

                    });
                } catch (Exception e) {
                    // Any exception in parsing or in starting the sync shows an empty album list.
                    // A network failure, by contrast, leaves the view untouched.
                    view.showAlbums(new ArrayList<UserAlbum>());
                }
            }
            @Override
            public void onFailure(int statusCode, String error) {

            }
        });
    }

    /**
     * 上传相册照片
     */
    public void uploadAlbumPhotos(final List<UserAlbum> userAlbums) {
        // Each album that has a local file path is uploaded independently, and albums whose path
        // is null are skipped. Every upload that succeeds goes on to be registered with the server
        // through savePhotoUrl.
        for (final UserAlbum album : userAlbums) {
            if (album.getPath() != null) {
                // Uploads go to the storage folder "uploads/topic_image". The returned URL is then
                // posted to the album endpoint.
                FileUploadManager.upload(new File(album.getPath()), "uploads/topic_image", new FileUploadCallBack() {
                    @Override
                    public void onSuccess(String photoUrl) {
                        savePhotoUrl(photoUrl, album);
                        // The loading indicator is dismissed here and again when savePhotoUrl
                        // finishes.
                        activity.dismissLoading();
                    }

                    @Override
                    public void onFail(String errorMsg, String fileName) {
                        activity.dismissLoading();
                    }

                    @Override
                    public void upProgress(double progress, String fileName) {

                    }
                });
            }
        }
    }

    /**
     * 保存上传相册照片的url
     */
    public void savePhotoUrl(String photoUrl, final UserAlbum localAlbum) {
        // Registers an uploaded photo URL as a new album entry for the signed-in account.
        String url = HttpConstants.USER_ALBUM + "?access_token=" + activity.getApp().getAccount().getAccessToken();
        Map<String, String> params = new HashMap<String, String>();
        params.put("photo_url", photoUrl);
        NetworkManager.getInstance().compatAsyncHttpPostText(url, params, new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                // The server reply is parsed as the created UserAlbum. The local file path is
                // copied onto it so the view and the database keep a link to the on-device image.
                UserAlbum remoteAlbum = new Gson().fromJson(result, UserAlbum.class);
                remoteAlbum.setPath(localAlbum.getPath());
                view.showAlbumPhoto(remoteAlbum);
                // Saved locally only after the server accepts it, so the local store holds server
                // ids, which loadUserAlbums later matches on.
                DataHelper.getInstance().saveUserAlbum(remoteAlbum);
                activity.dismissLoading();
            }
            @Override
            public void onFailure(int statusCode, String error) {
                activity.dismissLoading();
            }
        });
    }

    /**
     * 显示用户徽章和等级
     */
    public void showLevelAndBadges(FlowLayout badgesLayout, List<UserBadge> userBadges, int level) {
        // Icon ids come from the R.array.level typed array. The TypedArray must be recycled once
        // the ids are copied out, which is why they are read into a plain int array first.
        TypedArray levelArray = activity.getResources().obtainTypedArray(R.array.level);
        int icon_cnt = levelArray.length();
        int[] levelIcons = new int[icon_cnt];
        for (int i = 0; i < icon_cnt; i++) {
            levelIcons[i] = levelArray.getResourceId(i, 0);
        }
        levelArray.recycle();
        // Clearing first means repeated calls replace the icons instead of appending duplicates.
        badgesLayout.removeAllViews();
        //显示等级图标
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        // One margin-params object with a 9dp left margin is reused for every icon added below.
        int leftMargin = DensityUtil.dip2px(activity, 9);
        lp.setMargins(leftMargin, 0, 0, 0);
        ImageView levelIcon = new ImageView(activity);
        // level indexes the array directly, so it must be between 0 and the array length minus
        // one, otherwise an ArrayIndexOutOfBoundsException is thrown.
        levelIcon.setImageResource(levelIcons[level]);
        badgesLayout.addView(levelIcon, lp);

        //显示徽章
        if(userBadges != null && userBadges.size() > 0) {
            boolean isHasSeed = false;
            boolean isHas21Day = false;
            // The loop stops at the first badge that is either the 21-day or the seed type, so at
            // most one of the two flags becomes true. For example, badges [seed, badge21] set only
            // isHasSeed.
            for (UserBadge userBadge : userBadges) {
                if (Constants.UserBadge.badge21.getValue() == userBadge.getBadge_type()) {
                    isHas21Day = true;
                    break;
                }
                if (Constants.UserBadge.seed.getValue() == userBadge.getBadge_type()) {
                    isHasSeed = true;
                    break;
                }
            }
            if (isHas21Day) {
                ImageView day21Img = new ImageView(activity);
                day21Img.setImageResource(R.mipmap.icon_badge_21day);
                badgesLayout.addView(day21Img, lp);
            }
            if (isHasSeed) {
                ImageView seedImg = new ImageView(activity);
                seedImg.setImageResource(R.mipmap.icon_badge_seed);
                badgesLayout.addView(seedImg, lp);
            }
        }
    }

    /**
     * 加载用户评价列表
     */
    public void loadEvaluations(String userId, int lastId){
        // Paging: a lastId of 0 or less loads the first page. Otherwise, for example, lastId 30
        // gives EVALUATIONS + "/u1?last_id=30".
        String url = HttpConstants.EVALUATIONS + "/" + userId;
        if (lastId > 0) {
            url += "?last_id=" + lastId;
        }
        NetworkManager.getInstance().getEvaluationList(url).subscribe(new Subscriber<ListResult<Evaluate>>() {
            @Override
            public void onCompleted() {

            }
            @Override
            public void onError(Throwable e) {

            }
            @Override
            public void onNext(ListResult<Evaluate> listResult) {
                handleResult(listResult);
            }
            public void handleResult(ListResult<Evaluate> listResult) {
                // Errors and completion are ignored. The resp_data list, or null, goes straight to
                // the view.
                view.showEvaluations(listResult.getResp_data());
            }
        });
    }

    /**
     * 举报用户
     */
    public void reportUser(String userId, Label label) {
        // Reports a user with report type 2 and the chosen label id as the reason. The server call
        // needs a signed-in account.
        activity.showLoading("");
        String url = HttpConstants.REPORT + "?access_token=" + activity.getApp().getAccount().getAccessToken();
        Map<String, String> params = new HashMap<String, String>();
        params.put("reason", String.valueOf(label.getId()));
        params.put("type", String.valueOf(2));
        params.put("reported_user_id", userId);
        NetworkManager.getInstance().compatAsyncHttpPostText(url, params, new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                activity.dismissLoading();
                // Success only shows a toast. Nothing local changes, unlike topic reports, which
                // also hide the topic.
                activity.showToast(activity.getString(R.string.report_success));
            }
            @Override
            public void onFailure(int statusCode, String error) {
                activity.dismissLoading();
            }
        });
    }

    /**
     * 加载用户话题列表
     */
    public void loadUserTopics(int lastId) {
        // Fetches the signed-in account's own topics, so no user id goes into the URL.
        String url = HttpConstants.MY_TOPICS + "?access_token=" + activity.getApp().getAccount().getAccessToken();
        if (lastId > 0) {
            // The base URL already carries "?access_token=", so the page cursor is appended with
            // "&".
            url += "&last_id=" + lastId;
        }
        NetworkManager.getInstance().compatAsyncHttpGetText(url, new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String respData = jsonObject.getString("resp_data");
                    List<Topic> topics = JsonUtils.parseList(respData, Topic.class);
                    view.showTopics(topics);
                } catch (Exception e) {
                    // Both parse errors and network failures still call showTopics with an empty
                    // list, so the view always gets a response for each request.
                    view.showTopics(new ArrayList<Topic>());
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, String error) {
                view.showTopics(new ArrayList<Topic>());
            }
        });
    }

    /**
     * 加载可见的用户话题列表
     */
    public void loadVisibleTopics(final String userId, int lastId) {
        // Defaults to the public endpoint. With an account it switches to the authenticated one,
        // and the token then makes the URL already contain "?".
        String url = HttpConstants.PUBLIC_USER_TOPICS + "/" + userId;
        if (activity.getApp().getAccount() != null) {
            url = HttpConstants.USER_TOPICS + "/" + userId + "?access_token=" + activity.getApp().getAccount().getAccessToken();
        }
        if (lastId > 0) {
            // Picks the separator from the URL built so far. Public with lastId 5 gives
            // "/u?last_id=5", and authenticated gives "...?access_token=t&last_id=5".
            url += (url.contains("?") ? "&" : "?") + "last_id=" + lastId;
        }
        NetworkManager.getInstance().compatAsyncHttpGetJSONArray(url, new HttpResponseJSONArrayCompatSubscriber<ListResultCompat>() {
            @Override
            public void onSuccess(int statusCode, String message, JSONArray data) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<Topic>>() {}.getType();
                    // Parsed with a TypeToken so that Gson produces a typed List<Topic> instead of
                    // raw maps.
                    final List<Topic> tempTopics = gson.fromJson(data.toString(), type);
                    //隐藏话题
                    DataHelper.getInstance().getHideTopics(userId, new DatabaseCallBack<List<HideTopic>>() {
                        @Override
                        public void onSuccess(List<HideTopic> tempHideTopics) {
                            if (tempHideTopics != null && tempHideTopics.size() > 0) {
                                for (HideTopic tempHideTopic : tempHideTopics) {
                                    // A fresh iterator for each hidden entry removes every topic
                                    // whose id equals that entry's broadcast id. Removing through
                                    // the iterator avoids a ConcurrentModificationException.
                                    Iterator<Topic> topicListIterator = tempTopics.listIterator();
                                    while (topicListIterator.hasNext()) {
                                        Topic topic = topicListIterator.next();
                                        if (topic.getId() == tempHideTopic.getBroadcast_id()) {
                                            topicListIterator.remove();
                                        }
                                    }
                                }
                            }
                            view.showTopics(tempTopics);
                        }

                        @Override
                        public void onError(String msg) {
                            // If the hidden-topic lookup fails, the unfiltered list is shown.
                            view.showTopics(tempTopics);
                        }

                    });
                } catch (Exception e) {
                    // A parse error here is only logged and the view gets no call, unlike the
                    // failure branch below.
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                view.showTopics(new ArrayList<Topic>());
            }
        });
    }

    /**
     * 举报话题
     */
    @Override
    public void OnSelectReson(Label label) {
        // Reports the current topic field with report type 1. The topic must be set first through
        // setTopic or hideTopic, otherwise topic.getId() throws a NullPointerException.
        activity.showLoading("");
        String url = HttpConstants.REPORT + "?access_token=" + activity.getApp().getAccount().getAccessToken();
        Map<String, String> params = new HashMap<String, String>();
        params.put("reason", String.valueOf(label.getId()));
        params.put("type", String.valueOf(1));
        params.put("topic_id", String.valueOf(topic.getId()));
        NetworkManager.getInstance().compatAsyncHttpPostText(url, params, new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                activity.dismissLoading();
                activity.showToast(activity.getString(R.string.report_success));
                // A successful report also hides the topic locally, so it disappears now and stays
                // filtered out of later loadVisibleTopics results.
                hideTopic(topic);
            }
            @Override
            public void onFailure(int statusCode, String error) {
                activity.dismissLoading();
            }
        });
    }

    /**
     * The topic the report and share actions act on. It is written by setTopic and hideTopic and
     * read by OnSelectReson and sendTopicMessage.
     */
    private Topic topic;

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    /**
     * 隐藏话题
     */
    public void hideTopic(Topic reportTopic) {
        // Also makes the hidden topic the current one for later report or share calls.
        this.topic = reportTopic;
        HideTopic hideTopic = new HideTopic();
        // The record is keyed by the topic author's id as a string plus the topic id, which is
        // what loadVisibleTopics filters on.
        hideTopic.setUser_id(reportTopic.getUser_id() + "");
        hideTopic.setBroadcast_id(reportTopic.getId());
        DataHelper.getInstance().saveHideTopic(hideTopic);
        view.onTopicHidden(reportTopic);
    }

    public interface AddFollowListener {

    }

    /**
     * Lets the caller learn the outcome of addToBlackList, including an early failure when
     * permissions are missing.
     */
    public interface AddBlackListListener {
        void onSuccess();
        void onFailure();
    }

    /**
     * Outcome callback for removeFromBlackList, with the same pattern as AddBlackListListener.
     */
    public interface RemoveBlackListListener {
        void onSuccess();
        void onFailure();
    }

    /**
     * Only share mode 8 is handled here. It opens the user-or-group picker with request code 13,
     * and every other mode does nothing in this presenter.
     */
    @Override
    public void selectMode(int mode) {
        if (8 == mode) {
            Intent intent = new Intent(activity, SelectUserOrGroupActivity.class);
            activity.startActivityForResult(intent, 13);
        }
    }

    /**
     * 发送话题消息
     */
    public void sendTopicMessage(String type, Parcelable model) {
        // Shares the topic last acted on (setTopic, hideTopic). type must be "group" or "friend"; for any other
        // value, conversation stays null when passed to sendMessage. The success toast appears
        // without waiting for the send, since no callback is given.
        int topicId = topic.getId();
        int show_type = topic.getShow_type();
        String content = topic.getContent();
        String topicImgUrl = topic.getImage_url();
        String avatarUrl = topic.getCover_url();
        TIMConversation conversation = null;
        if ("group".equals(type)) {
            // The model must match type: a Group for "group" and a User for "friend". Any other
            // class throws a ClassCastException.
            Group group = (Group) model;
            conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, group.getId() + "");
        } else if ("friend".equals(type)) {
            User friend = (User) model;
            conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, friend.getUser_id());
        }
        // No send callback is passed, so delivery failures are not reported back here.
        MessageManager.getInstance().sendMessage(conversation, TopicMessageElement.create(topicId, show_type, content, topicImgUrl, avatarUrl), null);
        Toast.makeText(activity, activity.getString(R.string.share_success), Toast.LENGTH_LONG).show();
    }

    /**
     * 发送用户名片
     */
    public void sendUserCard(String type, Parcelable model, User userProfile) {
        // All card fields start empty and come from userProfile in both branches. Only the target
        // conversation differs between group and friend.
        String nickname = "";
        String avatarUrl = "";
        String userId = "";
        TIMConversation conversation = null;
        if ("group".equals(type)) {
            Group group = (Group) model;
            nickname = userProfile.getFull_name();
            avatarUrl = userProfile.getAvatar_original();
            userId = userProfile.getUser_id();
            // Group conversations are addressed by the group id converted to a string. C2C
            // conversations use the friend's user id.
            conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, group.getId() + "");
        } else if ("friend".equals(type)) {
            User friend = (User) model;
            nickname = userProfile.getFull_name();
            avatarUrl = userProfile.getAvatar_original();
            userId = userProfile.getUser_id();
            conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, friend.getUser_id());
        }
        // The type string is also embedded in the card element. For a type other than "group" or
        // "friend" the card is sent with empty fields and a null conversation.
        MessageManager.getInstance().sendMessage(conversation, VCardMessageElement.create(type, nickname, avatarUrl, userId), null);
        Toast.makeText(activity, activity.getString(R.string.share_success), Toast.LENGTH_LONG).show();
    }

    /**
     * 将用户添加到黑名单
     */
    public void addToBlackList(final List<String> blackUserIds, final AddBlackListListener addListener) {
        // On Android 6.0 and later the three runtime permissions are checked first. If any is
        // missing, the method reports failure at once and makes no network or IM call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (SelsaNixApp.instance.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    SelsaNixApp.instance.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    SelsaNixApp.instance.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(SelsaNixApp.instance, R.string.tim_permission_error, Toast.LENGTH_LONG).show();
                addListener.onFailure();
                return;
            }
        }
        activity.showLoading("");
        Map<String, String> params = new HashMap<String, String>();
        // Only the first id goes to the server, while the whole list is passed to the IM blacklist
        // and ProfileManager below. The list must have at least one element.
        String userId = blackUserIds.get(0);
        params.put("black_user_id", userId);
        String url = HttpConstants.BLACK_LIST + "?access_token=" + activity.getApp().getAccount().getAccessToken();
        NetworkManager.getInstance().compatAsyncHttpPostText(url, params, new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                // After the server accepts, the local follow relation from the signed-in user to
                // the blocked user is deleted and the view's follow state is cleared, before the
                // IM call runs.
                DataHelper.getInstance().deleteFollowShip("" + activity.getApp().getAccount().getUserId(), blackUserIds.get(0));
                view.setFollowShip(null);
                // The IM blacklist is updated only after the server call succeeds. If this step
                // fails, the server entry and the deleted follow record stay as they are, and only
                // the listener and the toast report failure.
                TIMFriendshipManager.getInstance().addBlackList(blackUserIds, new TIMValueCallBack<List<TIMFriendResult>>() {
                    @Override
                    public void onError(int code, String desc) {
                        if (addListener != null) {
                            addListener.onFailure();
                        }
                        activity.dismissLoading();
                        activity.showToast(activity.getString(R.string.add_blacklist_failed));
                    }

                    @Override
                    public void onSuccess(List<TIMFriendResult> ret) {
                        // The local profile cache is updated only when both the server and IM
                        // steps succeed.
                        ProfileManager.getInstance().addToBlackList(blackUserIds);
                        if (addListener != null) {
                            addListener.onSuccess();
                        }
                        activity.dismissLoading();
                        activity.showToast(activity.getString(R.string.add_blacklist_succeeded));
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, String error) {
                if (addListener != null) {
                    addListener.onFailure();
                }
                activity.dismissLoading();
                activity.showToast(activity.getString(R.string.add_blacklist_failed));
            }
        });

    }

    /**
     * 从黑名单删除
     */
    public void removeFromBlackList(final List<String> delBlackUserIds, final RemoveBlackListListener removeListener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (SelsaNixApp.instance.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    SelsaNixApp.instance.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    SelsaNixApp.instance.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(SelsaNixApp.instance, R.string.tim_permission_error, Toast.LENGTH_LONG).show();
                removeListener.onFailure();
                return;
            }
        }
        // The server delete targets only the first id in the path, while the IM and ProfileManager
        // updates receive the whole list.
        String url = HttpConstants.BLACK_LIST + "/" + delBlackUserIds.get(0) + "?access_token=" + activity.getApp().getAccount().getAccessToken();
        NetworkManager.getInstance().compatAsyncHttpDeleteText(url, new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                // The order mirrors addToBlackList: server first, then the IM friendship manager,
                // then the local profile cache on full success.
                TIMFriendshipManager.getInstance().delBlackList(delBlackUserIds, new TIMValueCallBack<List<TIMFriendResult>>() {
                    @Override
                    public void onError(int code, String desc) {
                        if (removeListener != null) {
                            removeListener.onFailure();
                        }
                        activity.dismissLoading();
                        activity.showToast(activity.getString(R.string.remove_blacklist_failed));
                    }

                    @Override
                    public void onSuccess(List<TIMFriendResult> ret) {
                        ProfileManager.getInstance().removeFromBlackList(delBlackUserIds);
                        if (removeListener != null) {
                            removeListener.onSuccess();
                        }
                        activity.dismissLoading();
                        activity.showToast(activity.getString(R.string.remove_blacklist_succeeded));
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, String error) {
                if (removeListener != null) {
                    removeListener.onFailure();
                }
                activity.dismissLoading();
                activity.showToast(activity.getString(R.string.remove_blacklist_failed));
            }
        });
    }

    /**
     * Deletes a photo on the server first. The local row and the view are updated only after the
     * server confirms.
     */
    public void deletePhoto(final int id) {
        activity.showLoading(activity.getString(R.string.waiting_msg));
        String url = HttpConstants.USER_ALBUM + "/" + id + "?access_token=" + activity.getApp().getAccount().getAccessToken();
        NetworkManager.getInstance().compatAsyncHttpDeleteText(url, new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                activity.dismissLoading();
                // Local deletion by the same id that loadUserAlbums syncs on, so the next sync
                // will not restore this photo.
                DataHelper.getInstance().deleteUserAlbum(id);
                view.onPhotoDeleted(id);
                activity.showToast(activity.getString(R.string.del_photo_success));
            }
            @Override
            public void onFailure(int statusCode, String error) {
                activity.dismissLoading();
                activity.showToast(activity.getString(R.string.del_photo_fail));
            }
        });
    }

    /**
     * Callbacks that this presenter invokes with results. Most are called from network or database
     * callbacks rather than directly from the caller's thread.
     */
    public interface View {
        void showUserInfo(User userInfo);

        void showImage(String path);

        void showLabels(List<Label> labels);

        void showBlackList(List<User> users);

        void showAlbums(List<UserAlbum> albums);

        void showAlbumPhoto(UserAlbum album);

        void showEvaluations(List<Evaluate> evaluations);

        void showTopics(List<Topic> topics);

        void onTopicHidden(Topic tempTopic);

        /**
         * Called with null after a successful blacklist add, to clear the follow relation shown on
         * screen.
         */
        void setFollowShip(FollowShip followShip);

        void onPhotoDeleted(int photoId);
    }

    /**
     * Posts the new order status for the signed-in account. Success and failure both only dismiss
     * the loading indicator, and no view method is called.
     */
    public void setStatus(int order_status) {
        activity.showLoading(activity.getString(R.string.waiting_msg));
        String url = HttpConstants.ORDER_STATUS+"?access_token=" + activity.getApp().getAccount().getAccessToken();
        Map<String,String> map=new HashMap<>();
        map.put("order_status",order_status+"");
        NetworkManager.getInstance().compatAsyncHttpPostText(url, map, new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                activity.dismissLoading();
            }

            @Override
            public void onFailure(int statusCode, String error) {
                activity.dismissLoading();
            }
        });
    }

}
