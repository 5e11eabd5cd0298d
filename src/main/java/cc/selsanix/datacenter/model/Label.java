package cc.selsanix.datacenter.model;

/**
 * A report, evaluation or profile label; level groups evaluation reasons by score, selected marks a chosen label.
 */
public class Label extends BaseMode {
    private int id, level, selected;
    private String reason;

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public int getLevel() { return level; }

    public void setLevel(int level) { this.level = level; }

    public int getSelected() { return selected; }

    public void setSelected(int selected) { this.selected = selected; }

    public String getReason() { return reason; }

    public void setReason(String reason) { this.reason = reason; }

    @Override
    public boolean equals(Object o) {
        return o instanceof Label && id == ((Label) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
