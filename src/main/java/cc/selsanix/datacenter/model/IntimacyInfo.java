/*
 * Read-only pair of a user id and an int intimacy_up value.
 */
package cc.selsanix.datacenter.model;

public class IntimacyInfo extends BaseMode {
    private String user_id;
    private int intimacy_up;

    public String getUser_id() { return user_id; }

    public int getIntimacy_up() { return intimacy_up; }
}
