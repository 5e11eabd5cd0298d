package cc.selsanix.datacenter.model;

public class DiscoverTopModul extends BaseMode {
    private DiscoverTopic newest, near;

    public DiscoverTopic getNewest() { return newest; }

    public void setNewest(DiscoverTopic newest) { this.newest = newest; }

    public DiscoverTopic getNear() { return near; }

    public void setNear(DiscoverTopic near) { this.near = near; }
}
