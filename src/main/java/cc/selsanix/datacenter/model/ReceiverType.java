package cc.selsanix.datacenter.model;

/**
 * A kind of account that receives a withdrawal; kinds are equal by type.
 */
public class ReceiverType extends BaseMode {
    private int type;
    private String name;

    public int getType() { return type; }

    public void setType(int type) { this.type = type; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    @Override
    public boolean equals(Object o) {
        return o instanceof ReceiverType && type == ((ReceiverType) o).type;
    }

    @Override
    public int hashCode() {
        return type;
    }
}
