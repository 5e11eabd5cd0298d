/*
 * Stand-in for the app's own backend (which can't be had): what a fresh system needs to be usable,
 * created at start. See Backend.java.
 */
package stubs.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubs.backend.Backend.*;

final class Seed {
    static void seed(String base) {
        // the language ids the app knows (SelsaNixApp.languageCodeMap)
        String[][] langs = {{"15", "中文", "Chinese"}, {"22", "English", "English"}, {"45", "日本語", "Japanese"}, {"50", "한국어", "Korean"}};
        for (String[] l : langs) {
            Topics.LANGUAGES.add(obj("id", Integer.parseInt(l[0]), "language_id", l[0], "full_name", l[1], "en_name", l[2], "level", 0));
        }
        Money.usdCnyLow = 6.8;
        Money.usdCnyHigh = 7.0;
        Users.REASONS.put(1, labels("reason", "Spam or advertising", "Pornographic or vulgar", "Violent or illegal", "Harassment", "Other"));
        List<JsonObject> userReasons = labels("reason", "Fake profile", "Harassment", "Spam or advertising", "Inappropriate avatar or name", "Other");
        Users.REASONS.put(2, userReasons);
        Users.REASONS.put(0, userReasons);
        // evaluation reasons (report_reason?type=3), each for the score (level) it goes with
        String[][] eval = {{"Patient", "5"}, {"Well prepared", "5"}, {"Clear pronunciation", "4"}, {"Punctual", "4"},
            {"Fun to talk to", "3"}, {"Often late", "2"}, {"Poor connection", "1"}};
        for (String[] e : eval) {
            Practice.EVAL_LABELS.add(obj("id", id(), "reason", e[0], "level", Integer.parseInt(e[1])));
        }
        Users.REASONS.put(3, Practice.EVAL_LABELS);
        Users.TAGS.addAll(labels("tag_name", "Travel", "Music", "Movies", "Food", "Sports", "Reading", "Business", "Technology"));
        for (String c : new String[]{"Recommended", "Language tips", "Culture", "Daily life"}) {
            int id = id();
            Topics.CHANNELS.put(id, obj("id", id, "title", c, "description", c, "icon_url", "", "bg_url", "", "rise", 0));
        }
        // level table: top price per hour, evaluations and average score (teachers), hours learned (students)
        for (int i = 0; i <= 9; i++) {
            Practice.LEVELS.add(obj("level", i, "top_price", 10.0 + 10 * i, "comment_num", 5 * i,
                    "average_score", i == 0 ? 0.0 : Math.min(5.0, 3.5 + 0.15 * i), "total_time", 10.0 * i * i));
        }
        // the notice accounts that the server sends from (Relay.notice), with a name and an avatar each
        String[][] notices = {{"9997", "New fans", "3f7fbf"}, {"9998", "Likes", "d9534f"}, {"10000", "System messages", "5cb85c"}};
        for (String[] n : notices) {
            Accounts.create(Integer.parseInt(n[0]), n[1], Uploads.square(base, "uploads/notice/" + n[0] + ".png",
                    Integer.parseInt(n[2], 16)), "").addProperty("_notice", 1);
        }
        // staff: an assistant (may recommend topics to channels), who signs in with the phone 86-10000000000
        JsonObject assistant = Accounts.create("SelsaNix Assistant", "", "");
        assistant.addProperty("is_assistant", 1);
        Accounts.setPhone(assistant, "86-10000000000");
        JsonObject seller = Accounts.create("SelsaNix Courses", "", "");
        seller.addProperty("currency", "CNY");
        seller.addProperty("intro", "Courses offered on SelsaNix");
        Money.addCourse(seller, "Spoken English for beginners", 99, "CNY", "Ten lessons of everyday English conversation.", "");
        Money.addCourse(seller, "Business Chinese", 29, "USD", "Chinese for meetings, mails and phone calls.", "");
    }

    private static List<JsonObject> labels(String key, String... names) {
        List<JsonObject> l = new ArrayList<>();
        for (String n : names) {
            l.add(obj("id", id(), key, n));
        }
        return l;
    }

    private Seed() {
    }
}
