/*
 * Mutable language entry of a user, with type, level, teach and learn status, and a unit price
 * kept as a string. Two entries are equal when their language_id matches, whatever the user, level
 * or type.
 */
package cc.selsanix.datacenter.model;

import android.text.TextUtils;

/**
 * A language of a user: type 0 is a mother tongue, level 1-5; language_id is the key the server uses.
 */
public class LanguageInfo extends BaseMode {
    private int id, type, level, teach_status, learn_status;
    private String user_id, language_id, en_name, full_name, unit_price;

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public int getType() { return type; }

    public void setType(int type) { this.type = type; }

    public int getLevel() { return level; }

    public void setLevel(int level) { this.level = level; }

    public int getTeach_status() { return teach_status; }

    public void setTeach_status(int teach_status) { this.teach_status = teach_status; }

    public int getLearn_status() { return learn_status; }

    public void setLearn_status(int learn_status) { this.learn_status = learn_status; }

    public String getUser_id() { return user_id; }

    public void setUser_id(String user_id) { this.user_id = user_id; }

    public String getLanguage_id() { return language_id; }

    public void setLanguage_id(String language_id) { this.language_id = language_id; }

    public String getEn_name() { return en_name; }

    public void setEn_name(String en_name) { this.en_name = en_name; }

    public String getFull_name() { return full_name; }

    public void setFull_name(String full_name) { this.full_name = full_name; }

    public String getUnit_price() { return unit_price; }

    public void setUnit_price(String unit_price) { this.unit_price = unit_price; }

    /**
     * The older name of getFull_name.
     */
    public String getFullName() { return full_name; }

    /**
     * Writes the same full_name field as setFull_name, so both name pairs always read the same
     * value.
     */
    public void setFullName(String fullName) { this.full_name = fullName; }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals is null-safe, so two entries that both lack a language_id count as
        // equal. A set keeps one entry per language_id; for example, a mother-tongue entry and a
        // learned entry with the same id collapse into one.
        return o instanceof LanguageInfo && TextUtils.equals(language_id, ((LanguageInfo) o).language_id);
    }

    @Override
    public int hashCode() {
        // Mirrors equals: a null language_id hashes to 0, a value every null-keyed entry shares.
        return language_id == null ? 0 : language_id.hashCode();
    }
}
