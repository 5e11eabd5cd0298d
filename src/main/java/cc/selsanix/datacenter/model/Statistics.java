package cc.selsanix.datacenter.model;

/**
 * Counters of a user: user_statistics in the current JSON, statistics in the older one.
 */
public class Statistics extends BaseMode {
    private int user_score, fans_num, follow_num, eva_num, topic_num, user_level, teacher_level,
            student_level, study_eva_num, teach_eva_num, charm;
    private double chat_hours, learn_hours;

    public int getUser_score() { return user_score; }

    public void setUser_score(int user_score) { this.user_score = user_score; }

    public int getFans_num() { return fans_num; }

    public void setFans_num(int fans_num) { this.fans_num = fans_num; }

    public int getFollow_num() { return follow_num; }

    public void setFollow_num(int follow_num) { this.follow_num = follow_num; }

    public int getEva_num() { return eva_num; }

    public void setEva_num(int eva_num) { this.eva_num = eva_num; }

    public int getTopic_num() { return topic_num; }

    public void setTopic_num(int topic_num) { this.topic_num = topic_num; }

    public int getUser_level() { return user_level; }

    public void setUser_level(int user_level) { this.user_level = user_level; }

    public int getTeacher_level() { return teacher_level; }

    public void setTeacher_level(int teacher_level) { this.teacher_level = teacher_level; }

    public int getStudent_level() { return student_level; }

    public void setStudent_level(int student_level) { this.student_level = student_level; }

    public int getStudy_eva_num() { return study_eva_num; }

    public void setStudy_eva_num(int study_eva_num) { this.study_eva_num = study_eva_num; }

    public int getTeach_eva_num() { return teach_eva_num; }

    public void setTeach_eva_num(int teach_eva_num) { this.teach_eva_num = teach_eva_num; }

    public int getCharm() { return charm; }

    public void setCharm(int charm) { this.charm = charm; }

    public double getChat_hours() { return chat_hours; }

    public void setChat_hours(double chat_hours) { this.chat_hours = chat_hours; }

    public double getLearn_hours() { return learn_hours; }

    public void setLearn_hours(double learn_hours) { this.learn_hours = learn_hours; }
}
