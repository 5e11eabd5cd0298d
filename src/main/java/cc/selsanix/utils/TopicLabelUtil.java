package cc.selsanix.utils;

import android.content.Context;

import cc.selsanix.datacenter.model.TopicLabel;

import java.util.ArrayList;
import java.util.List;

/**
 * The topic labels picked last (at most 10, newest first), kept in the preferences.
 */
public class TopicLabelUtil {
    private static final String KEY = "topic_label_history";
    private static final int MAX = 10;

    public static List<TopicLabel> getHistory(Context context) {
        String json = SharedPreferencesUtil.getString(context, KEY, "[]");
        return new ArrayList<>(JsonUtils.parseList(json, TopicLabel.class));
    }

    /**
     * Puts the labels first in the history; an older entry of the same id is dropped.
     */
    public static void saveHistory(Context context, List<TopicLabel> labels) {
        List<TopicLabel> history = new ArrayList<>(labels);
        for (TopicLabel old : getHistory(context)) {
            boolean known = false;
            for (TopicLabel label : labels) known |= label.getId() == old.getId();
            if (!known && history.size() < MAX) history.add(old);
        }
        SharedPreferencesUtil.putString(context, KEY, GsonManager.getInstance().createGson().toJson(history));
    }
}
