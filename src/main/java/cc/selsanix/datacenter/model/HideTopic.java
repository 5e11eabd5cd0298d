/*
 * Model of a hidden topic: an int id, a user id string and an int broadcast id, each with its own
 * getter and setter.
 */
package cc.selsanix.datacenter.model;

public class HideTopic extends BaseMode {

    /**
     * These strings equal the names of the fields below, so other code can name a field as text.
     */
    public final static String ID = "id";
    public final static String USER_ID = "user_id";
    public final static String BROADCAST_ID = "broadcast_id";

    private int id;
    private String user_id;
    private int broadcast_id;

    public int getBroadcast_id() {
        return broadcast_id;
    }

    public void setBroadcast_id(int broadcast_id) {
        this.broadcast_id = broadcast_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    @Override
    public String toString() {
        // For example, id 3, user "a" and broadcast 7 give HideTopic{id=3, user_id='a',
        // broadcast_id='7'}.
        return "HideTopic{" +
                "id=" + id +
                ", user_id='" + user_id + '\'' +
                ", broadcast_id='" + broadcast_id + '\'' +
                '}';
    }
}
