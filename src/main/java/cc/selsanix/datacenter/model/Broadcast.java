/*
 * Holds one broadcast post: text or voice content, time fields, like state, the poster's User
 * profile and languages. Identity rests on id alone: equals, hashCode and compareTo all use only
 * it, so hash and sorted collections treat two instances with the same id as one entry even when
 * every other field differs. The string constants spell the names of several of the fields.
 */
package cc.selsanix.datacenter.model;

import java.util.List;

public class Broadcast extends BaseMode implements Comparable<Broadcast> {
    /**
     * Key names matching the field names below; nothing in this class reads them.
     */
    public final static String ID = "id";
    public final static String USERID = "user_id";
    public final static String CONTENT = "content";
    public final static String IS_MINE = "is_mine";
    public final static String IS_LIKE = "is_like";
    public final static String LIKE_NUM = "like_num";
    public final static String VOICE = "voice";
    public final static String VOICE_LENGTH = "voice_length";
    public final static String TIME = "time";
    public final static String TIME_DIFF = "time_diff";
    public final static String TEACHER_LEVEL = "teacher_level";
    public final static String TRAINING_TIME = "training_time";

    private int id;
    private int user_id;
    private String content;
    private String voice;
    private String voice_length;
    private String time;
    private User profile;
    private int is_like;
    private int is_mine;
    private long time_diff;
    private int like_num;
    /**
     * Starts at -1, so an instance whose level was never set reports -1, not 0.
     */
    private int teacher_level = -1;
    private float training_time;

    /**
     * Null until set; toString leaves it out.
     */
    private List<LanguageInfo> user_language;


    /**
     * Orders by id ascending. Two broadcasts with the same id compare as 0.
     */
    @Override
    public int compareTo(Broadcast other) {
        // Integer.compare avoids the overflow a subtraction would hit, e.g. Integer.MIN_VALUE
        // minus 1 wraps to a positive result and would flip the order.
        return Integer.compare(this.id, other.getId());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The exact-class check means a subclass instance never equals a plain Broadcast, even
        // with the same id.
        if (getClass() != obj.getClass())
            return false;
        Broadcast other = (Broadcast) obj;
        // Only id is compared, so two posts with id 7 but different content count as equal.
        if (getId() != other.getId())
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Returning id keeps hashCode consistent with equals: equal ids give equal hashes.
        return getId();
    }

    public String getContent() {
        return content;
    }

    public int getId() {
        return id;
    }

    public int getIs_like() {
        return is_like;
    }

    public int getIs_mine() {
        return is_mine;
    }

    public int getLike_num() {
        return like_num;
    }

    public User getProfile() {
        return profile;
    }

    public int getTeacher_level() {
        return teacher_level;
    }

    public String getTime() {
        return time;
    }

    public long getTime_diff() {
        return time_diff;
    }

    public float getTraining_time() {
        return training_time;
    }

    public int getUser_id() {
        return user_id;
    }

    /**
     * Returns the stored list itself, so changes made through it change this object.
     */
    public List<LanguageInfo> getUser_language() {
        return user_language;
    }

    public String getVoice() {
        return voice;
    }

    public String getVoice_length() {
        return voice_length;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_like(int is_like) {
        this.is_like = is_like;
    }

    public void setIs_mine(int is_mine) {
        this.is_mine = is_mine;
    }

    public void setLike_num(int like_num) {
        this.like_num = like_num;
    }

    public void setProfile(User profile) {
        this.profile = profile;
    }

    public void setTeacher_level(int teacher_level) {
        this.teacher_level = teacher_level;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTime_diff(long time_diff) {
        this.time_diff = time_diff;
    }

    public void setTraining_time(float training_time) {
        this.training_time = training_time;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setUser_language(List<LanguageInfo> user_language) {
        this.user_language = user_language;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public void setVoice_length(String voice_length) {
        this.voice_length = voice_length;
    }

    @Override
    public String toString() {
        // Prints the profile through its own toString; user_language is not included.
        return "Broadcast{" +
                "id=" + id +
                ", user_id=" + user_id +
                ", content='" + content + '\'' +
                ", voice='" + voice + '\'' +
                ", voice_length='" + voice_length + '\'' +
                ", time='" + time + '\'' +
                ", profile=" + profile +
                ", is_like=" + is_like +
                ", is_mine=" + is_mine +
                ", time_diff=" + time_diff +
                ", like_num=" + like_num +
                ", teacher_level=" + teacher_level +
                ", training_time=" + training_time +
                '}';
    }
}
