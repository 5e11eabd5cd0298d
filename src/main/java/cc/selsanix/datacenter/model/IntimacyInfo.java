package cc.selsanix.datacenter.model;

public class IntimacyInfo extends BaseMode {
    private String user_id;
    private int intimacy_up;

    public String getUser_id() { return user_id; }

    public void setUser_id(String user_id) { this.user_id = user_id; }

    public int getIntimacy_up() { return intimacy_up; }

    public void setIntimacy_up(int intimacy_up) { this.intimacy_up = intimacy_up; }
}
