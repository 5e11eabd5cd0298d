package cc.selsanix.datacenter.model;

public class DiscoverTopicPoly extends BaseMode {
    private int topic_poly_id;
    private String title, icon_url;

    public int getTopic_poly_id() { return topic_poly_id; }

    public void setTopic_poly_id(int topic_poly_id) { this.topic_poly_id = topic_poly_id; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getIcon_url() { return icon_url; }

    public void setIcon_url(String icon_url) { this.icon_url = icon_url; }
}
