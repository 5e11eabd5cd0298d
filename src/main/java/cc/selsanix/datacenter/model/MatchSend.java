/*
 * Wraps a read-only list of User objects in its data field.
 */
package cc.selsanix.datacenter.model;

import java.util.List;

public class MatchSend extends BaseMode {
    private List<User> data;

    public List<User> getData() { return data; }
}
