package cc.selsanix.datacenter.model;

/**
 * A report or evaluation reason; level groups evaluation reasons by score.
 */
public class Label extends BaseMode {
    private int id, level;
    private String reason;

    public int getId() { return id; }

    public int getLevel() { return level; }

    public String getReason() { return reason; }

    @Override
    public boolean equals(Object o) {
        return o instanceof Label && id == ((Label) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
