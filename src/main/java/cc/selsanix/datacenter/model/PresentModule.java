package cc.selsanix.datacenter.model;

/**
 * A present (reward): the sender pays amount_initative, the receiver gets amount_passive.
 */
public class PresentModule extends JsonParcel {
    private int user_id, reward_user_id;
    private String content, updated_at;
    private double amount_initative, amount_passive;

    public static final Creator<PresentModule> CREATOR = creator(PresentModule.class);

    public int getUser_id() { return user_id; }

    public void setUser_id(int user_id) { this.user_id = user_id; }

    public int getReward_user_id() { return reward_user_id; }

    public void setReward_user_id(int reward_user_id) { this.reward_user_id = reward_user_id; }

    public String getContent() { return content; }

    public void setContent(String content) { this.content = content; }

    public String getUpdated_at() { return updated_at; }

    public void setUpdated_at(String updated_at) { this.updated_at = updated_at; }

    public double getAmount_initative() { return amount_initative; }

    public void setAmount_initative(double amount_initative) { this.amount_initative = amount_initative; }

    public double getAmount_passive() { return amount_passive; }

    public void setAmount_passive(double amount_passive) { this.amount_passive = amount_passive; }
}
