/*
 * Read-only result of buying a course: the order number, the buyer's full name, the seller id, the
 * order amount and a diff_amount beside it.
 */
package cc.selsanix.datacenter.model;

public class CourseBuyResult extends BaseMode {
    private String full_name, order_sn, seller_user_id;
    private double diff_amount, order_amount;

    public String getFull_name() { return full_name; }

    public String getOrder_sn() { return order_sn; }

    public String getSeller_user_id() { return seller_user_id; }

    public double getDiff_amount() { return diff_amount; }

    public double getOrder_amount() { return order_amount; }
}
