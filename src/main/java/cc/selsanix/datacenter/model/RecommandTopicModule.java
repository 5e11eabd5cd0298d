package cc.selsanix.datacenter.model;

/**
 * A channel offered to follow.
 */
public class RecommandTopicModule extends BaseMode {
    private int id;
    private String name;

    public int getId() { return id; }

    public String getName() { return name; }
}
