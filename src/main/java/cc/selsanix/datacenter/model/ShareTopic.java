package cc.selsanix.datacenter.model;

/**
 * The topic card inside an LL:Topic chat message.
 */
public class ShareTopic extends BaseMode {
    private int show_type;
    private String content, image_url, cover_url;

    public int getShow_type() { return show_type; }

    public void setShow_type(int show_type) { this.show_type = show_type; }

    public String getContent() { return content; }

    public void setContent(String content) { this.content = content; }

    public String getImage_url() { return image_url; }

    public void setImage_url(String image_url) { this.image_url = image_url; }

    public String getCover_url() { return cover_url; }

    public void setCover_url(String cover_url) { this.cover_url = cover_url; }
}
