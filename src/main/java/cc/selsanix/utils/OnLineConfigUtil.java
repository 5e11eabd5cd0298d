package cc.selsanix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The online configuration fetched at start, kept so that later screens read it at once.
 */
public class OnLineConfigUtil {
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("online_config", Context.MODE_PRIVATE);
    }

    public static void saveConfig(Context context, Map<String, String> config) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (Map.Entry<String, String> entry : config.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    /**
     * The stored value of key, "" when none was fetched.
     */
    public static String getConfigValue(Context context, String key) {
        return prefs(context).getString(key, "");
    }
}
