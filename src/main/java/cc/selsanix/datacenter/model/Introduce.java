package cc.selsanix.datacenter.model;

/**
 * intro_type "text" carries its text in intro_content.
 */
public class Introduce extends BaseMode {
    private String intro_type, intro_content;

    public String getIntro_type() { return intro_type; }

    public String getIntro_content() { return intro_content; }
}
