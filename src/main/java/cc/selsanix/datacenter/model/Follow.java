/*
 * Read-only follow relation from user_id to follow_user_id, with an int star flag.
 */
package cc.selsanix.datacenter.model;

public class Follow extends BaseMode {
    private String user_id, follow_user_id;
    private int is_star;

    public String getUser_id() { return user_id; }

    public String getFollow_user_id() { return follow_user_id; }

    public int getIs_star() { return is_star; }
}
