/*
 * Read-only model of a course for sale: its price as amount plus currency, cover images in two
 * sizes, the total course count and a list of Introduce blocks.
 */
package cc.selsanix.datacenter.model;

import java.util.List;

/**
 * type 3 is a course that cannot be refunded.
 */
public class Course extends BaseMode {
    private int id, type, total_course_num;
    private String user_id, title, currency, cover_url, cover_small_url;
    /**
     * amount is a double and carries no currency of its own, so read it together with currency.
     */
    private double amount;
    private List<Introduce> introduce;

    public int getId() { return id; }

    public int getType() { return type; }

    public int getTotal_course_num() { return total_course_num; }

    public String getUser_id() { return user_id; }

    public String getTitle() { return title; }

    public String getCurrency() { return currency; }

    public String getCover_url() { return cover_url; }

    public String getCover_small_url() { return cover_small_url; }

    public double getAmount() { return amount; }

    public List<Introduce> getIntroduce() { return introduce; }
}
