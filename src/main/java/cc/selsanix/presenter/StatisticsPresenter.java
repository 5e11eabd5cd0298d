/*
 * Static fire-and-forget helpers that send statistics and like requests to the server. Two of them
 * post to statistics URLs through NetworkManager's callback API. The other two subscribe to
 * observable like and unlike calls. Every success and failure handler is empty, and no method
 * returns a result or reports an error to its caller.
 */
package cc.selsanix.presenter;

import cc.selsanix.common.HttpConstants;
import cc.selsanix.http.HttpCallBack;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.NetworkManager;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

public class StatisticsPresenter {

    public static void reportStat(int id) {
        try {
            // The id becomes a path segment, e.g. id 7 gives STATISTICS_URL + "/7". The cast tells
            // Java which overload a null parameter map binds to.
            String url = HttpConstants.STATISTICS_URL + "/" + id;
            NetworkManager.getInstance().compatAsyncHttpPostText(url, (Map<String, String>) null, new HttpCallBack() {
                @Override
                public void onSuccess(String content) {
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                }
            });
        } catch (Exception e) {

        }
    }

    public static void likeTopic(int targetId) {
        // The success handler ignores the reply, and any error handling is left to
        // HttpResponseSubscriber itself.
        NetworkManager.getInstance().topicLike(targetId).subscribe(new HttpResponseSubscriber<JsonElement>() {
            @Override
            public void onSuccess(JsonElement element) {
            }
        });
    }

    public static void cancelLikeTopic(int targetId) {
        NetworkManager.getInstance().cancelTopicLike(targetId).subscribe(new HttpResponseSubscriber<JsonElement>() {
            @Override
            public void onSuccess(JsonElement element) {
            }
        });
    }

    public static void reportTopicEvent(int topicId) {
        try {
            String url = HttpConstants.TOPIC_STATISTICS_URL;
            Map<String, String> params = new HashMap<>();
            // The topic id is sent as the form field topic_id, e.g. 15 becomes "15".
            params.put("topic_id", String.valueOf(topicId));
            NetworkManager.getInstance().compatAsyncHttpPostText(url, params, new HttpCallBack() {
                @Override
                public void onSuccess(String content) {
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                }
            });
        } catch (Exception e) {

        }
    }
}
