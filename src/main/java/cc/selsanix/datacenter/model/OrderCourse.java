/*
 * Read-only order for a course, joining the order number, buyer and seller ids, pay status, each
 * side's amount and currency, a User profile and the Course.
 */
package cc.selsanix.datacenter.model;

/**
 * The buyer pays amount_initative in currency_initative; the seller gets amount_passive in currency_passive.
 */
public class OrderCourse extends BaseMode {
    private String order_sn, buyer_user_id, seller_user_id, currency_initative, currency_passive;
    private int pay_status;
    /**
     * The two amounts can be in different currencies, so compare each one only with its own
     * currency field.
     */
    private double amount_initative, amount_passive;
    private User profile;
    private Course course;

    public String getOrder_sn() { return order_sn; }

    public String getBuyer_user_id() { return buyer_user_id; }

    public String getSeller_user_id() { return seller_user_id; }

    public String getCurrency_initative() { return currency_initative; }

    public String getCurrency_passive() { return currency_passive; }

    public int getPay_status() { return pay_status; }

    public double getAmount_initative() { return amount_initative; }

    public double getAmount_passive() { return amount_passive; }

    public User getProfile() { return profile; }

    public Course getCourse() { return course; }
}
