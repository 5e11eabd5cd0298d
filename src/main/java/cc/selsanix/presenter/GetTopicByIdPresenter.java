/*
 * Holds no state. It subscribes to NetworkManager.getTopicByTopicId and forwards the topic to
 * callBack.onSuccess, or the ApiException's message to callBack.onError.
 */
package cc.selsanix.presenter;

import cc.selsanix.datacenter.model.Topic;
import cc.selsanix.http.ApiException;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.utils.DataCallBack;

/**
 * Fetches one topic from the server by its id.
 */
public class GetTopicByIdPresenter {

    public void getTopicById(int topicId, final DataCallBack<Topic> callBack) {
        // The returned subscription is not kept, so nothing here can cancel the request.
        NetworkManager.getInstance().getTopicByTopicId(topicId).subscribe(new HttpResponseSubscriber<Topic>() {
            @Override
            public void onSuccess(Topic topic) {
                callBack.onSuccess(topic);
            }

            @Override
            public void onFailure(ApiException e) {
                callBack.onError(e.getMessage());
            }
        });
    }
}
