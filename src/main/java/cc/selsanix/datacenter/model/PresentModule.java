/*
 * Read-only present record parceled through JsonParcel as Gson JSON. It holds sender and receiver
 * ids as ints, a message, an update time and the two amounts.
 */
package cc.selsanix.datacenter.model;

/**
 * A present (reward): the sender pays amount_initative, the receiver gets amount_passive.
 */
public class PresentModule extends JsonParcel {
    private int user_id, reward_user_id;
    private String content, updated_at;
    private double amount_initative, amount_passive;

    /**
     * Rebuilds a PresentModule from the parceled JSON string.
     */
    public static final Creator<PresentModule> CREATOR = creator(PresentModule.class);

    public int getUser_id() { return user_id; }

    public int getReward_user_id() { return reward_user_id; }

    public String getContent() { return content; }

    public String getUpdated_at() { return updated_at; }

    public double getAmount_initative() { return amount_initative; }

    public double getAmount_passive() { return amount_passive; }
}
