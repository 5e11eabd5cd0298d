/*
 * Pairs a Topic with an int count, both read-only.
 */
package cc.selsanix.datacenter.model;

public class DiscoverTopic extends BaseMode {
    private int num;
    private Topic topic;

    public int getNum() { return num; }

    public Topic getTopic() { return topic; }
}
