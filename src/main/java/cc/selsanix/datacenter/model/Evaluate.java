/*
 * Read-only evaluation of an order: a score, a comment, the chosen reason labels and the profiles
 * of the appraiser, teacher and student. Two evaluations count as the same when their ids match.
 */
package cc.selsanix.datacenter.model;

public class Evaluate extends BaseMode {
    private int id, score;
    private String order_sn, comment, language_id, created_at;
    private long millisecond;
    private Label[] reason;
    private User appraiser_profile, profile_for_teacher, profile_for_student;

    public int getId() { return id; }

    public int getScore() { return score; }

    public String getOrder_sn() { return order_sn; }

    public String getComment() { return comment; }

    public String getLanguage_id() { return language_id; }

    public String getCreated_at() { return created_at; }

    public long getMillisecond() { return millisecond; }

    public Label[] getReason() { return reason; }

    public User getAppraiser_profile() { return appraiser_profile; }

    public User getProfile_for_teacher() { return profile_for_teacher; }

    public User getProfile_for_student() { return profile_for_student; }

    @Override
    public boolean equals(Object o) {
        // Only id is compared, so a set or list lookup treats an updated copy of the same
        // evaluation as equal. hashCode returns id to stay consistent with this.
        return o instanceof Evaluate && id == ((Evaluate) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
