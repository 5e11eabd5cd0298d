package cc.selsanix.datacenter.model;

/**
 * The buyer pays amount_initative in currency_initative; the seller gets amount_passive in currency_passive.
 */
public class OrderCourse extends BaseMode {
    private String order_sn, buyer_user_id, seller_user_id, currency_initative, currency_passive;
    private int pay_status;
    private double amount_initative, amount_passive;
    private User profile;
    private Course course;

    public String getOrder_sn() { return order_sn; }

    public void setOrder_sn(String order_sn) { this.order_sn = order_sn; }

    public String getBuyer_user_id() { return buyer_user_id; }

    public void setBuyer_user_id(String buyer_user_id) { this.buyer_user_id = buyer_user_id; }

    public String getSeller_user_id() { return seller_user_id; }

    public void setSeller_user_id(String seller_user_id) { this.seller_user_id = seller_user_id; }

    public String getCurrency_initative() { return currency_initative; }

    public void setCurrency_initative(String currency_initative) { this.currency_initative = currency_initative; }

    public String getCurrency_passive() { return currency_passive; }

    public void setCurrency_passive(String currency_passive) { this.currency_passive = currency_passive; }

    public int getPay_status() { return pay_status; }

    public void setPay_status(int pay_status) { this.pay_status = pay_status; }

    public double getAmount_initative() { return amount_initative; }

    public void setAmount_initative(double amount_initative) { this.amount_initative = amount_initative; }

    public double getAmount_passive() { return amount_passive; }

    public void setAmount_passive(double amount_passive) { this.amount_passive = amount_passive; }

    public User getProfile() { return profile; }

    public void setProfile(User profile) { this.profile = profile; }

    public Course getCourse() { return course; }

    public void setCourse(Course course) { this.course = course; }
}
