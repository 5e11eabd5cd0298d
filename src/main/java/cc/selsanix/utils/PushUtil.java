package cc.selsanix.utils;

import android.app.NotificationManager;
import android.content.Context;

import cc.selsanix.app.SelsaNixApp;

public class PushUtil {
    /**
     * Removes the app's notifications from the status bar.
     */
    public static void clearNotifications() {
        NotificationManager manager = (NotificationManager) SelsaNixApp.context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }
}
