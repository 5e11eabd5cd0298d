/*
 * Holds a user's counters as read-only values; a counter whose key is missing stays 0 and an hours
 * value stays 0.0, since nothing here assigns defaults. No setters exist, so only whatever fills
 * fields directly can change them. User.setStatistics copies five of these (user_level,
 * user_score, eva_num, topic_num, chat_hours) onto the flat User fields. The other counters, such
 * as teacher_level, charm and learn_hours, are read only through this object.
 */
package cc.selsanix.datacenter.model;

/**
 * Counters of a user: user_statistics in the current JSON, statistics in the older one.
 */
public class Statistics extends BaseMode {
    private int user_score, fans_num, follow_num, eva_num, topic_num, user_level, teacher_level,
            student_level, study_eva_num, teach_eva_num, charm;
    private double chat_hours, learn_hours;

    public int getUser_score() { return user_score; }

    public int getFans_num() { return fans_num; }

    public int getFollow_num() { return follow_num; }

    public int getEva_num() { return eva_num; }

    public int getTopic_num() { return topic_num; }

    public int getUser_level() { return user_level; }

    public int getTeacher_level() { return teacher_level; }

    public int getStudent_level() { return student_level; }

    public int getStudy_eva_num() { return study_eva_num; }

    public int getTeach_eva_num() { return teach_eva_num; }

    public int getCharm() { return charm; }

    public double getChat_hours() { return chat_hours; }

    public double getLearn_hours() { return learn_hours; }
}
