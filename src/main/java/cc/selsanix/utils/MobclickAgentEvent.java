package cc.selsanix.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Counts a named user action with the Umeng analytics.
 */
public class MobclickAgentEvent {
    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }
}
