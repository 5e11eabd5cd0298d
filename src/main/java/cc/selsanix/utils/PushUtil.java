/*
 * Posts the new-message notice, reading the "new_messages_notification_settings" switches on each
 * call. Every notice uses one id, so a newer message replaces the earlier notice instead of adding
 * another.
 */
package cc.selsanix.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import cc.selsanix.R;
import cc.selsanix.activity.MainActivity;
import cc.selsanix.app.SelsaNixApp;

/**
 * The status-bar notices of new messages, as the new-message settings (NewMessageRemindActivity)
 * allow: none while "do not disturb" is on; sound and vibration as chosen there.
 */
public class PushUtil {
    private static final String CHANNEL = "messages";
    /**
     * The fixed id makes each notify replace the notice already shown.
     */
    private static final int NOTIFICATION_ID = 1;

    private static NotificationManager manager() {
        return (NotificationManager) SelsaNixApp.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Shows (or replaces) the notice of a new message; tapping it opens the app.
     */
    public static void notifyNewMessage(String title, String text) {
        Context context = SelsaNixApp.context;
        SharedPreferences prefs = context.getSharedPreferences("new_messages_notification_settings", Context.MODE_PRIVATE);
        if (prefs.getBoolean("new_messages_not_disturb", false)) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8 a notice needs a channel.
            manager().createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.new_message_notice), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Each switch that is true (the default when unset) adds its effect: both true gives
        // DEFAULT_SOUND | DEFAULT_VIBRATE, both false gives 0.
        int defaults = (prefs.getBoolean("new_messages_no_sound", true) ? Notification.DEFAULT_SOUND : 0)
                | (prefs.getBoolean("new_messages_no_vibrator", true) ? Notification.DEFAULT_VIBRATE : 0);
        // NEW_TASK lets the activity start from outside an activity; CLEAR_TOP brings a running
        // MainActivity forward rather than stacking another.
        Intent intent = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent; FLAG_IMMUTABLE is
        // added only from API 23, where it exists.
        PendingIntent open = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
        manager().notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.mipmap.chat_icon).setContentTitle(title).setContentText(text)
                .setDefaults(defaults).setAutoCancel(true).setContentIntent(open).build());
    }

    /**
     * Removes the app's notices from the status bar.
     */
    public static void clearNotifications() {
        // Cancels every notice this app posted.
        manager().cancelAll();
    }
}
