/*
 * Model holding only a numeric id, read through getId.
 */
package cc.selsanix.datacenter.model;

public class CustomerService extends BaseMode {
    private int id;

    public int getId() { return id; }
}
