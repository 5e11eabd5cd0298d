/*
 * Holds one row of the phone-code picker, either a country with its code or a letter header, and
 * toString picks the label to show according to type.
 */
package cc.selsanix.datacenter.model;

/**
 * A row of the phone-code picker: a country, or a letter header when type is "group".
 */
public class CountryPhone extends BaseMode {
    private String id, name, code, type, groupName;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getCode() { return code; }

    public void setCode(String code) { this.code = code; }

    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    public String getGroupName() { return groupName; }

    public void setGroupName(String groupName) { this.groupName = groupName; }

    @Override
    public String toString() {
        // The constant is on the left so that a null type does not throw. A null type yields name,
        // the same as any non-group row.
        return "group".equals(type) ? groupName : name;
    }
}
