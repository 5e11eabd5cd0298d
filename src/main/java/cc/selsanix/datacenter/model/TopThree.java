/*
 * Holds an array of Top entries, read through one getter.
 */
package cc.selsanix.datacenter.model;

public class TopThree extends BaseMode {
    /**
     * May be null when the data has none; the getter returns the array itself, not a copy.
     */
    private Top[] tops;

    public Top[] getTops() { return tops; }
}
