/*
 * Coordinates the main screen. It opens conversations, sends the user to login when there is no
 * token, reacts to upload state changes, and acts as the HTTP callback for the home feed.
 * loadHomeData fetches HOME_URL as text. onSuccess then parses advertisements, topics and language
 * filters, saves or clears advertisements through DataHelper, replaces the app-wide language
 * filter list, and posts a HomeEvent on EventBus. The refreshPending flag links refresh requests
 * and finished uploads to an AttentionFragment: flushPendingRefresh hands the flag over and then
 * clears it.
 */
package cc.selsanix.presenter;

import android.content.Intent;

import cc.selsanix.activity.ConversationActivity;
import cc.selsanix.activity.LoginActivity;
import cc.selsanix.activity.MainActivity;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.database.DataHelper;
import cc.selsanix.datacenter.model.Advertisement;
import cc.selsanix.datacenter.model.LanguageInfo;
import cc.selsanix.datacenter.model.TopThree;
import cc.selsanix.datacenter.model.Topic;
import cc.selsanix.datacenter.model.TopicChannel;
import cc.selsanix.event.HomeEvent;
import cc.selsanix.fragment.AttentionFragment;
import cc.selsanix.http.HttpCallBack;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.upload.UploadModel;
import cc.selsanix.utils.GsonManager;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class MainActivityPresenter extends HttpCallBack {
    private MainActivity activity;
    /**
     * Set by requestRefresh, by upload state 3 or by setRefreshPending. Cleared only when
     * flushPendingRefresh delivers it.
     */
    private boolean refreshPending = false;

    public MainActivityPresenter(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Forwards only a true flag, so this method never passes false to the fragment. Clearing the
     * flag afterwards means each pending refresh is delivered once.
     */
    public void flushPendingRefresh(AttentionFragment fragment) {
        if (refreshPending) {
            fragment.setRefreshOnResume(refreshPending);
            refreshPending = false;
        }
    }

    public void openPeerConversation(String userId) {
        openConversation(userId);
    }

    /**
     * Opens ConversationActivity for a one-to-one chat. It passes "C2C" as the conversation type
     * and the receiver id as the peer extra.
     */
    public void openConversation(String receiver) {

        Intent chatIntent = new Intent(activity, ConversationActivity.class);
        chatIntent.putExtra("conversation_type", "C2C");
        chatIntent.putExtra("peer", receiver);
        activity.startActivity(chatIntent);

    }

    /**
     * Returns whether the app holds token info. When it does not, LoginActivity is opened as a
     * side effect, so a false result should stop the caller's action.
     */
    public boolean checkLogin() {
        // 如果未登录去登录
        boolean hasLoggedIn = activity.getApp().getTokenInfo() != null;
        if (!hasLoggedIn) {
            activity.openActivity(LoginActivity.class);
        }
        return hasLoggedIn;
    }

    /**
     * The response is handled by this presenter's onSuccess or onFailure.
     */
    public void loadHomeData() {
        String url = HttpConstants.HOME_URL;
        NetworkManager.getInstance()
                .compatAsyncHttpGetText(url, this);
    }

    public void setRefreshPending(boolean refresh) {
        this.refreshPending = refresh;
    }

    @Override
    public void onSuccess(String responseString) {
        // Any parsing exception skips the remaining steps and is only logged, so a malformed
        // response posts no HomeEvent.
        try {
            JSONObject dataObject = new JSONObject(responseString);
            Gson gson = GsonManager.getInstance().createGson();
            // 解析广告
            JSONArray adJsonArray = dataObject.optJSONArray("advertisement");
            List<Advertisement> advertisements = new ArrayList<>();
            TopThree topThree = new TopThree();
            List<Topic> hotTopList = new ArrayList<>();
            // A missing or empty advertisement array clears the stored advertisements instead of
            // keeping old ones.
            if (adJsonArray != null && adJsonArray.length() > 0) {
                for (int i = 0; i < adJsonArray.length(); i++) {
                    Advertisement advertisement = gson.fromJson(adJsonArray.getJSONObject(i).toString(), Advertisement.class);
                    advertisements.add(advertisement);
                }

                DataHelper.getInstance()
                        .saveAdvertisements(advertisements);
            } else {
                DataHelper.getInstance()
                        .clearAdvertisements();
            }

            // 解析动态
            JSONArray dynamicsJsonArray = dataObject.optJSONArray("topic");
            List<Topic> newDynamicList = new ArrayList<>();
            if (dynamicsJsonArray != null && dynamicsJsonArray.length() > 0) {
                for (int i = 0; i < dynamicsJsonArray.length(); i++) {
                    Topic topic = gson.fromJson(dynamicsJsonArray.getJSONObject(i).toString(), Topic.class);
                    // Every feed topic is tagged with data type 1 before it is published.
                    topic.setData_type(1);
                    newDynamicList.add(topic);
                }
            }

            // 语言
            JSONArray languageJsonArray = dataObject.optJSONArray("language_filter");
            // The global filter list is replaced only when the response carries a non-empty array.
            // Otherwise the previous filters remain.
            if (languageJsonArray != null && languageJsonArray.length() > 0) {
                List<LanguageInfo> languageInfoList = new ArrayList<>();
                for (int i = 0; i < languageJsonArray.length(); i++) {
                    LanguageInfo languageInfo = gson.fromJson(languageJsonArray.getJSONObject(i).toString(), LanguageInfo.class);
                    languageInfoList.add(languageInfo);
                }

                SelsaNixApp.languageFilters.clear();
                SelsaNixApp.languageFilters.addAll(languageInfoList);
            }

            // 话题推荐列表
            JSONArray topList = dataObject.optJSONArray("topic_channel_recommend");

            ArrayList<TopicChannel> topicChannelList = new ArrayList<>();

            // 发送事件
            EventBus.getDefault().post(new HomeEvent(newDynamicList, advertisements, null, topicChannelList));
        } catch (Exception e) {
            Timber.e(e, "MainActivityPresenter");
        }
    }

    @Override
    public void onFailure(int statusCode, String response) {

    }

    /**
     * Only when the fragment is on its first page is a refresh set and delivered at once.
     * Otherwise nothing changes.
     */
    public void requestRefresh(AttentionFragment fragment) {
        if (fragment.isFirstPage()) {
            setRefreshPending(true);
            flushPendingRefresh(fragment);
        }
    }

    /**
     * State 5 restarts MainActivity with CLEAR_TOP and the upload_start_action action. State 3
     * marks a refresh as pending, and when the fragment is on its first page and visible it also
     * starts MainActivity with add_topic set to true. All other states are ignored.
     */
    public void onUploadStateChanged(UploadModel model, AttentionFragment fragment, boolean visible) {
        if (model.getState() == 5) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction("upload_start_action");
            activity.startActivity(intent);
        } else if (model.getState() == 3) {
            refreshPending = true;
            if (fragment.isFirstPage() && visible) {
                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("add_topic", true);
                activity.startIntent(intent);
            }
        }
    }
}
