package cc.selsanix.datacenter.model;

/**
 * A channel offered to follow.
 */
public class RecommandTopicModule extends BaseMode {
    private int id;
    private String name;

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }
}
