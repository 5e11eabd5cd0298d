package cc.selsanix.event;

import cc.selsanix.datacenter.model.Advertisement;
import cc.selsanix.datacenter.model.TopThree;
import cc.selsanix.datacenter.model.Topic;
import cc.selsanix.datacenter.model.TopicChannel;

import java.util.List;

/**
 * Bundles topics, advertisements, a TopThree value and topic channels into one event object. Every
 * field is set only by the constructor.
 */
public class HomeEvent {
    private List<Topic>topics;
    private List<Advertisement> advertisements;
    private TopThree topThree;
    private List<TopicChannel> topicChannels;

    /**
     * The lists are stored as given, so later changes to them show through this event.
     */
    public HomeEvent(List<Topic> topics, List<Advertisement> advertisements, TopThree topThree, List<TopicChannel> topicChannels) {
        this.topics = topics;
        this.advertisements = advertisements;
        this.topThree = topThree;
        this.topicChannels = topicChannels;
    }
}
