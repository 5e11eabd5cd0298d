/*
 * Read-only entry of a topic group: its numeric id, a title and an icon URL.
 */
package cc.selsanix.datacenter.model;

public class DiscoverTopicPoly extends BaseMode {
    private int topic_poly_id;
    private String title, icon_url;

    public int getTopic_poly_id() { return topic_poly_id; }

    public String getTitle() { return title; }

    public String getIcon_url() { return icon_url; }
}
