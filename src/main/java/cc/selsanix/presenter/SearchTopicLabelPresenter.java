/*
 * initData requests the recommended labels and reads the topicPolyRecommend array from the answer.
 * It marks each label as a recommendation, adds the labels to CrashData.cachedTopicLabels and
 * appends them to the activity's list. The subscription joins the activity's subscriptions.
 */
package cc.selsanix.presenter;

import cc.selsanix.activity.TopicLabelSearchActivity;
import cc.selsanix.app.CrashData;
import cc.selsanix.datacenter.model.TopicLabel;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.utils.JsonUtils;

import com.google.gson.JsonElement;

import java.util.List;

import org.json.JSONObject;

/**
 * Loads the recommended labels offered before anything is typed, keeps them in CrashData for the
 * next visit and hands them to the label picker.
 */
public class SearchTopicLabelPresenter {
    private TopicLabelSearchActivity activity;

    public SearchTopicLabelPresenter(TopicLabelSearchActivity activity) {
        this.activity = activity;
    }

    public void initData() {
        activity.subscriptions.add(NetworkManager.getInstance().topicPolyRecommand()
                .subscribe(new HttpResponseSubscriber<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement result) {
                        try {
                            JSONObject object = new JSONObject(result.toString());
                            // An answer without the key changes nothing. A body that fails to
                            // parse is printed and leaves both the cache and the activity
                            // untouched.
                            if (object.has("topicPolyRecommend")) {
                                List<TopicLabel> labels = JsonUtils.parseList(object.getJSONArray("topicPolyRecommend").toString(), TopicLabel.class);
                                for (TopicLabel label : labels) {
                                    // Tagged before caching, so the cached copies keep the
                                    // recommendation type too.
                                    label.setType(TopicLabel.TYPE_RECOMMEND);
                                }
                                // addAll appends, so the cache grows by the whole list on each
                                // successful call.
                                CrashData.cachedTopicLabels.addAll(labels);
                                activity.appendLabels(labels);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }));
    }
}
