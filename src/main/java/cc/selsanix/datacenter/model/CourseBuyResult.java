package cc.selsanix.datacenter.model;

public class CourseBuyResult extends BaseMode {
    private String full_name, order_sn, seller_user_id;
    private double diff_amount, order_amount;

    public String getFull_name() { return full_name; }

    public void setFull_name(String full_name) { this.full_name = full_name; }

    public String getOrder_sn() { return order_sn; }

    public void setOrder_sn(String order_sn) { this.order_sn = order_sn; }

    public String getSeller_user_id() { return seller_user_id; }

    public void setSeller_user_id(String seller_user_id) { this.seller_user_id = seller_user_id; }

    public double getDiff_amount() { return diff_amount; }

    public void setDiff_amount(double diff_amount) { this.diff_amount = diff_amount; }

    public double getOrder_amount() { return order_amount; }

    public void setOrder_amount(double order_amount) { this.order_amount = order_amount; }
}
