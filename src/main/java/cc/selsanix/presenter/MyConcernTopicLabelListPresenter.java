/*
 * Holds a callback for topic label lists; clearCallback drops that reference.
 */
package cc.selsanix.presenter;

import cc.selsanix.datacenter.model.TopicLabel;
import cc.selsanix.utils.DataCallBack;

import java.util.List;

public class MyConcernTopicLabelListPresenter {
    DataCallBack<List<TopicLabel>> callback;

    public void clearCallback() {
        callback = null;
    }
}
