package cc.selsanix.presenter;

import cc.selsanix.datacenter.model.TopicLabel;
import cc.selsanix.utils.LoadDataCallBack;

import java.util.List;

/**
 * Holds a list-load callback; clearCallback drops that reference.
 */
public class MyConcernTopicLabelListPresenter {
    LoadDataCallBack<List<TopicLabel>> callback;

    public void clearCallback() {
        callback = null;
    }
}
