/*
 * A country entry with a name and a code. toString returns the name alone, so widgets that show
 * toString display it.
 */
package cc.selsanix.datacenter.model;

/**
 * c is the country code.
 */
public class CountryInfo extends BaseMode {
    private String name, c;

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getC() { return c; }

    public void setC(String c) { this.c = c; }

    @Override
    public String toString() {
        return name;
    }
}
