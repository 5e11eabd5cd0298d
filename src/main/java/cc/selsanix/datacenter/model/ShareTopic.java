package cc.selsanix.datacenter.model;

/**
 * The topic card inside an LL:Topic chat message.
 */
public class ShareTopic extends BaseMode {
    private int show_type;
    private String content, image_url, cover_url;

    public int getShow_type() { return show_type; }

    public String getContent() { return content; }

    public String getImage_url() { return image_url; }

    public String getCover_url() { return cover_url; }
}
