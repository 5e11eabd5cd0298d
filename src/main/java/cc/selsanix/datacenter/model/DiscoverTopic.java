package cc.selsanix.datacenter.model;

public class DiscoverTopic extends BaseMode {
    private int num;
    private Topic topic;

    public int getNum() { return num; }

    public void setNum(int num) { this.num = num; }

    public Topic getTopic() { return topic; }

    public void setTopic(Topic topic) { this.topic = topic; }
}
