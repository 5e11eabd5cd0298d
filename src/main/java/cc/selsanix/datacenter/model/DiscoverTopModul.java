/*
 * Pairs two DiscoverTopic entries, newest and near, each with a count and a Topic.
 */
package cc.selsanix.datacenter.model;

public class DiscoverTopModul extends BaseMode {
    private DiscoverTopic newest, near;

    public DiscoverTopic getNewest() { return newest; }

    public DiscoverTopic getNear() { return near; }
}
