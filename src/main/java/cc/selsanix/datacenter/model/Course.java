package cc.selsanix.datacenter.model;

import java.util.List;

/**
 * type 3 is a course that cannot be refunded.
 */
public class Course extends BaseMode {
    private int id, type, total_course_num;
    private String user_id, title, currency, cover_url, cover_small_url;
    private double amount;
    private List<Introduce> introduce;

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public int getType() { return type; }

    public void setType(int type) { this.type = type; }

    public int getTotal_course_num() { return total_course_num; }

    public void setTotal_course_num(int total_course_num) { this.total_course_num = total_course_num; }

    public String getUser_id() { return user_id; }

    public void setUser_id(String user_id) { this.user_id = user_id; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getCurrency() { return currency; }

    public void setCurrency(String currency) { this.currency = currency; }

    public String getCover_url() { return cover_url; }

    public void setCover_url(String cover_url) { this.cover_url = cover_url; }

    public String getCover_small_url() { return cover_small_url; }

    public void setCover_small_url(String cover_small_url) { this.cover_small_url = cover_small_url; }

    public double getAmount() { return amount; }

    public void setAmount(double amount) { this.amount = amount; }

    public List<Introduce> getIntroduce() { return introduce; }

    public void setIntroduce(List<Introduce> introduce) { this.introduce = introduce; }
}
