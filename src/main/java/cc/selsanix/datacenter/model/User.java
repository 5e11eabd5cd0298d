/*
 * Holds a user profile, its nested lists and statistics, and the access token of the signed-in
 * account. Two helpers prepare the object for the flat users table: setStatistics lifts counters
 * out of user_statistics, and setUserTagUserId stamps this user's id on each tag. Both only work
 * once those nested values are present, so they belong after the object is filled. getKeyName and
 * compareTo sort users by a pinyin key, with "#" standing in for a missing name. IntimacyList
 * carries a nested list of further User objects.
 */
package cc.selsanix.datacenter.model;

import android.text.TextUtils;

import cc.selsanix.utils.PinYinUtil;

import java.util.List;

/**
 * A user profile as the server sends it (snake_case JSON keys); the users table keeps a flat copy.
 */
public class User extends JsonParcel implements Comparable<User> {
    /**
     * Strings are kept as given and stay null when never set; nothing here trims or validates
     * them.
     */
    private String user_id, full_name, avatar_original, avatar_small, avatar, email, password,
            code, phone, areacode, timezone, service_num, scholarship, intro, voice, country,
            school, company, job, specialty, birthday, sw_user_id, auth_name, auth_refresh_time,
            currency, created_at, perfect_status;
    /**
     * Ints default to 0 when never set, so a 0 cannot be told apart from a missing value.
     */
    private int id, identity, voice_length, gender, online_status, user_level, user_score, eva_num,
            applause_rate, topic_num, is_assistant, is_perfect, auth_identity, constellation,
            teacher_level, student_level, total_evaluate_num, charm;
    private double chat_hours, eva_avg_score, learn_hours;
    /**
     * motherLangs and secondLangss hold LanguageInfo objects and have setters, while mother_langs
     * and second_langs below are string lists with getters only; no shown code converts between
     * them.
     */
    private List<LanguageInfo> user_language, motherLangs, secondLangss;
    private List<String> mother_langs, second_langs;
    private List<UserBadge> user_badge;
    private List<Tag> user_tag;
    /**
     * Two statistics objects: setStatistics reads only user_statistics, and statistics is exposed
     * through a getter with nothing here copying from it.
     */
    private Statistics user_statistics, statistics;
    private IntimacyList intimacy_list;
    private FollowShip followship;
    /**
     * follow and mutual_follow have getters only, so only direct field filling sets them.
     */
    private Follow follow, mutual_follow;

    /**
     * Made by the JsonParcel creator helper for User; accessToken, being transient, is not among
     * the JSON fields.
     */
    public static final Creator<User> CREATOR = creator(User.class);

    public String getUser_id() { return user_id; }

    public void setUser_id(String user_id) { this.user_id = user_id; }

    public String getFull_name() { return full_name; }

    public void setFull_name(String full_name) { this.full_name = full_name; }

    public String getAvatar_original() { return avatar_original; }

    public void setAvatar_original(String avatar_original) { this.avatar_original = avatar_original; }

    public String getAvatar_small() { return avatar_small; }

    public void setAvatar_small(String avatar_small) { this.avatar_small = avatar_small; }

    public String getAvatar() { return avatar; }

    public void setAvatar(String avatar) { this.avatar = avatar; }

    public String getEmail() { return email; }

    public void setEmail(String email) { this.email = email; }

    public String getPassword() { return password; }

    public void setPassword(String password) { this.password = password; }

    public String getCode() { return code; }

    public void setCode(String code) { this.code = code; }

    public String getPhone() { return phone; }

    public void setPhone(String phone) { this.phone = phone; }

    public String getAreacode() { return areacode; }

    public void setAreacode(String areacode) { this.areacode = areacode; }

    public String getTimezone() { return timezone; }

    public void setTimezone(String timezone) { this.timezone = timezone; }

    public String getService_num() { return service_num; }

    public void setService_num(String service_num) { this.service_num = service_num; }

    public String getScholarship() { return scholarship; }

    public void setScholarship(String scholarship) { this.scholarship = scholarship; }

    public String getIntro() { return intro; }

    public void setIntro(String intro) { this.intro = intro; }

    public String getVoice() { return voice; }

    public void setVoice(String voice) { this.voice = voice; }

    public String getCountry() { return country; }

    public void setCountry(String country) { this.country = country; }

    public String getSchool() { return school; }

    public void setSchool(String school) { this.school = school; }

    public String getCompany() { return company; }

    public void setCompany(String company) { this.company = company; }

    public String getJob() { return job; }

    public void setJob(String job) { this.job = job; }

    public String getSpecialty() { return specialty; }

    public void setSpecialty(String specialty) { this.specialty = specialty; }

    public String getBirthday() { return birthday; }

    public void setBirthday(String birthday) { this.birthday = birthday; }

    public String getSw_user_id() { return sw_user_id; }

    public void setSw_user_id(String sw_user_id) { this.sw_user_id = sw_user_id; }

    public String getAuth_name() { return auth_name; }

    public void setAuth_name(String auth_name) { this.auth_name = auth_name; }

    public String getAuth_refresh_time() { return auth_refresh_time; }

    public void setAuth_refresh_time(String auth_refresh_time) { this.auth_refresh_time = auth_refresh_time; }

    public String getCurrency() { return currency; }

    public void setCurrency(String currency) { this.currency = currency; }

    public String getCreated_at() { return created_at; }

    public void setCreated_at(String created_at) { this.created_at = created_at; }

    public String getPerfect_status() { return perfect_status; }

    public void setPerfect_status(String perfect_status) { this.perfect_status = perfect_status; }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public int getIdentity() { return identity; }

    public void setIdentity(int identity) { this.identity = identity; }

    public int getVoice_length() { return voice_length; }

    public void setVoice_length(int voice_length) { this.voice_length = voice_length; }

    public int getGender() { return gender; }

    public void setGender(int gender) { this.gender = gender; }

    public int getOnline_status() { return online_status; }

    public void setOnline_status(int online_status) { this.online_status = online_status; }

    public int getUser_level() { return user_level; }

    public void setUser_level(int user_level) { this.user_level = user_level; }

    public int getUser_score() { return user_score; }

    public void setUser_score(int user_score) { this.user_score = user_score; }

    public int getEva_num() { return eva_num; }

    public void setEva_num(int eva_num) { this.eva_num = eva_num; }

    public int getApplause_rate() { return applause_rate; }

    public void setApplause_rate(int applause_rate) { this.applause_rate = applause_rate; }

    public int getTopic_num() { return topic_num; }

    public void setTopic_num(int topic_num) { this.topic_num = topic_num; }

    public int getIs_assistant() { return is_assistant; }

    public void setIs_assistant(int is_assistant) { this.is_assistant = is_assistant; }

    public int getIs_perfect() { return is_perfect; }

    public void setIs_perfect(int is_perfect) { this.is_perfect = is_perfect; }

    public int getAuth_identity() { return auth_identity; }

    public void setAuth_identity(int auth_identity) { this.auth_identity = auth_identity; }

    public int getConstellation() { return constellation; }

    public void setConstellation(int constellation) { this.constellation = constellation; }

    public int getTeacher_level() { return teacher_level; }

    public void setTeacher_level(int teacher_level) { this.teacher_level = teacher_level; }

    public int getStudent_level() { return student_level; }

    public void setStudent_level(int student_level) { this.student_level = student_level; }

    /**
     * total_evaluate_num has a setter but no getter in this class.
     */
    public void setTotal_evaluate_num(int total_evaluate_num) { this.total_evaluate_num = total_evaluate_num; }

    public int getCharm() { return charm; }

    public void setCharm(int charm) { this.charm = charm; }

    public double getChat_hours() { return chat_hours; }

    public void setChat_hours(double chat_hours) { this.chat_hours = chat_hours; }

    public double getEva_avg_score() { return eva_avg_score; }

    public void setEva_avg_score(double eva_avg_score) { this.eva_avg_score = eva_avg_score; }

    public double getLearn_hours() { return learn_hours; }

    public void setLearn_hours(double learn_hours) { this.learn_hours = learn_hours; }

    public List<LanguageInfo> getUser_language() { return user_language; }

    public void setUser_language(List<LanguageInfo> user_language) { this.user_language = user_language; }

    public List<LanguageInfo> getMotherLangs() { return motherLangs; }

    public void setMotherLangs(List<LanguageInfo> motherLangs) { this.motherLangs = motherLangs; }

    public List<LanguageInfo> getSecondLangss() { return secondLangss; }

    public void setSecondLangss(List<LanguageInfo> secondLangss) { this.secondLangss = secondLangss; }

    public List<String> getMother_langs() { return mother_langs; }

    public List<String> getSecond_langs() { return second_langs; }

    public List<UserBadge> getUser_badge() { return user_badge; }

    public void setUser_badge(List<UserBadge> user_badge) { this.user_badge = user_badge; }

    /**
     * Returns the list itself, so setUserTagUserId changes the same Tag objects that callers hold.
     */
    public List<Tag> getUser_tag() { return user_tag; }

    public void setUser_tag(List<Tag> user_tag) { this.user_tag = user_tag; }

    public Statistics getUser_statistics() { return user_statistics; }

    public Statistics getStatistics() { return statistics; }

    public IntimacyList getIntimacy_list() { return intimacy_list; }

    public FollowShip getFollowship() { return followship; }

    public void setFollowship(FollowShip followship) { this.followship = followship; }

    public Follow getFollow() { return follow; }

    public Follow getMutual_follow() { return mutual_follow; }

    /**
     * The token of the signed-in account; set by the app, never read from or written to JSON.
     */
    private transient String accessToken;

    public String getAccessToken() { return accessToken; }

    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }

    /**
     * Copies the counters of user_statistics onto the flat fields the users table stores.
     */
    public void setStatistics() {
        // Without user_statistics nothing changes, and existing flat values are kept. Example:
        // user_statistics with user_level 3 and chat_hours 12.5 sets user_level to 3 and
        // chat_hours to 12.5, while teacher_level, student_level, learn_hours and charm are left
        // untouched.
        if (user_statistics != null) {
            user_level = user_statistics.getUser_level();
            user_score = user_statistics.getUser_score();
            eva_num = user_statistics.getEva_num();
            topic_num = user_statistics.getTopic_num();
            chat_hours = user_statistics.getChat_hours();
        }
    }

    /**
     * The tags come without their owner; each gets this user's id.
     */
    public void setUserTagUserId() {
        // A null list is skipped. When user_id is null, each tag gets null as its owner, since the
        // value is copied as it stands.
        if (user_tag != null) {
            for (Tag tag : user_tag) {
                tag.setUser_id(user_id);
            }
        }
    }

    /**
     * The name as the letter lists sort it (pinyin for Chinese names), never empty.
     */
    public String getKeyName() {
        // Null and empty names both skip the conversion, and an empty conversion result is also
        // replaced. Example: a null full_name and an empty pinyin result both give "#".
        String key = TextUtils.isEmpty(full_name) ? null : PinYinUtil.toPinyin(full_name);
        return TextUtils.isEmpty(key) ? "#" : key;
    }

    @Override
    public int compareTo(User another) {
        // Compares ignoring case, so "alice" and "Alice" are equal, and "#" (0x23) sorts before
        // any letter. Each comparison converts both names again, and a null argument throws a
        // NullPointerException.
        return getKeyName().compareToIgnoreCase(another.getKeyName());
    }

    /**
     * The users closest to this one, shown as a row of avatars.
     */
    public static class IntimacyList {
        /**
         * May be null when the data has none; each entry is a full User, so its own nested fields
         * may also be filled.
         */
        private List<User> intimacy_users;

        public List<User> getIntimacy_users() { return intimacy_users; }
    }
}
