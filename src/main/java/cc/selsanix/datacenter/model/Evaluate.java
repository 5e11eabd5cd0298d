package cc.selsanix.datacenter.model;

public class Evaluate extends BaseMode {
    private int id, score;
    private String order_sn, comment, language_id, created_at;
    private long millisecond;
    private Label[] reason;
    private User appraiser_profile, profile_for_teacher, profile_for_student;

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public int getScore() { return score; }

    public void setScore(int score) { this.score = score; }

    public String getOrder_sn() { return order_sn; }

    public void setOrder_sn(String order_sn) { this.order_sn = order_sn; }

    public String getComment() { return comment; }

    public void setComment(String comment) { this.comment = comment; }

    public String getLanguage_id() { return language_id; }

    public void setLanguage_id(String language_id) { this.language_id = language_id; }

    public String getCreated_at() { return created_at; }

    public void setCreated_at(String created_at) { this.created_at = created_at; }

    public long getMillisecond() { return millisecond; }

    public void setMillisecond(long millisecond) { this.millisecond = millisecond; }

    public Label[] getReason() { return reason; }

    public void setReason(Label[] reason) { this.reason = reason; }

    public User getAppraiser_profile() { return appraiser_profile; }

    public void setAppraiser_profile(User appraiser_profile) { this.appraiser_profile = appraiser_profile; }

    public User getProfile_for_teacher() { return profile_for_teacher; }

    public void setProfile_for_teacher(User profile_for_teacher) { this.profile_for_teacher = profile_for_teacher; }

    public User getProfile_for_student() { return profile_for_student; }

    public void setProfile_for_student(User profile_for_student) { this.profile_for_student = profile_for_student; }

    @Override
    public boolean equals(Object o) {
        return o instanceof Evaluate && id == ((Evaluate) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
