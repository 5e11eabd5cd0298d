/*
 * Keeps the ids of topics the user has hidden and removes those topics from lists before they are
 * shown. loadHiddenTopics clears the ids and refills them from the database through a callback.
 * hideTopic stores a record and adds its id. Both filter methods remove matching entries in place
 * and return the same list they were given.
 */
package cc.selsanix.utils;

import cc.selsanix.database.DataHelper;
import cc.selsanix.database.DatabaseCallBack;
import cc.selsanix.datacenter.model.HideTopic;
import cc.selsanix.datacenter.model.Topic;
import cc.selsanix.datacenter.model.TopicRecommand;
import cc.selsanix.datacenter.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HideTopicManager {
    /**
     * A copy-on-write list, so filters can read it while the database callback adds ids.
     */
    private List<Integer> topicIds = new CopyOnWriteArrayList<>();
    private static HideTopicManager instance;

    private HideTopicManager() {
    }

    /**
     * Created lazily on first call.
     */
    public static HideTopicManager getInstance() {
        if (instance == null) {
            instance = new HideTopicManager();
        }
        return instance;
    }

    public void loadHiddenTopics(User currentUser) {
        // Cleared before the asynchronous load, so the filters hide nothing until onSuccess runs.
        // A null user leaves the list empty.
        topicIds.clear();
        if (currentUser != null) {
            DataHelper.getInstance().getHideTopics(currentUser.getUser_id(), new DatabaseCallBack<List<HideTopic>>() {
                @Override
                public void onSuccess(List<HideTopic> data) {
                    for (HideTopic topic : data) {
                        topicIds.add(topic.getBroadcast_id());
                    }
                }

                @Override
                public void onError(String message) {

                }
            });
        }
    }

    public List<Topic> filterHiddenTopics(List<Topic> topics) {
        if (topics == null || topics.size() == 0) {
            return topics;
        }

        // Matches are collected first and removed afterwards, because removing from the list
        // during the for-each loop would throw ConcurrentModificationException for ArrayList.
        // remove(Object) drops the first element equal to each match.
        List<Topic> toRights = new ArrayList<>();
        for (Topic topic : topics) {
            if (topicIds.contains(topic.getId())) {
                toRights.add(topic);
            }
        }

        for (Topic topic : toRights) {
            topics.remove(topic);
        }

        return topics;
    }

    public void hideTopic(Topic topic) {
        // Topics that are already hidden are ignored, so no duplicate record is inserted.
        if (!topicIds.contains(topic.getId())) {
            HideTopic hideTopicRecord = new HideTopic();
            // The owner's id is stored as a string, and the topic id is written both as the record
            // id and as broadcast_id. loadHiddenTopics reads broadcast_id back.
            hideTopicRecord.setUser_id(topic.getUser_id() + "");
            hideTopicRecord.setId(topic.getId());
            hideTopicRecord.setBroadcast_id(topic.getId());
            DataHelper.getInstance().insertHideTopic(hideTopicRecord);
            topicIds.add(topic.getId());
        }
    }

    public List<TopicRecommand> filterHiddenRecommands(List<TopicRecommand> topics) {
        if (topics == null || topics.size() == 0) {
            return topics;
        }

        List<TopicRecommand> toRights = new ArrayList<>();
        for (TopicRecommand topic : topics) {
            // Recommendations are matched by the id of the topic they wrap.
            if (topicIds.contains(topic.getTopic().getId())) {
                toRights.add(topic);
            }
        }

        for (TopicRecommand topic : toRights) {
            topics.remove(topic);
        }

        return topics;
    }
}
