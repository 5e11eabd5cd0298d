package cc.selsanix.utils;

import android.content.Context;

import cc.selsanix.R;
import cc.selsanix.app.SelsaNixApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server sends them ("yyyy-MM-dd HH:mm:ss") and as the lists show them.
 */
public class DateUtil {

    /**
     * The server's date text, or null when it is not one.
     */
    public static Date parse(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /**
     * A moment for a list row: the time alone today, "Yesterday HH:mm" the day before, the date
     * and time before that.
     */
    public static String formatTime(long millis) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        String time = new SimpleDateFormat("HH:mm", Locale.US).format(new Date(millis));
        if (millis >= day.getTimeInMillis()) return time;
        if (millis >= day.getTimeInMillis() - 24 * 3600 * 1000L) {
            return SelsaNixApp.context.getString(R.string.yesterday) + " " + time;
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(millis));
    }

    /**
     * How long ago, from a difference in seconds: minutes below an hour (at least 1), hours below
     * a day, days after that.
     */
    public static String formatTimeDiff(Context context, long seconds) {
        long minutes = seconds / 60;
        if (minutes < 60) return Math.max(1, minutes) + context.getString(R.string.minute_q);
        if (minutes < 24 * 60) return minutes / 60 + context.getString(R.string.hour_q);
        return minutes / (24 * 60) + context.getString(R.string.day_q);
    }

    /**
     * A chat length given in hours: hours from one hour up, whole minutes below.
     */
    public static String formatChatTime(double hours) {
        Context context = SelsaNixApp.context;
        if (hours >= 1) return ToolsUtils.formatDecimal(hours) + context.getString(R.string.hour);
        return Math.round(hours * 60) + context.getString(R.string.minute);
    }
}
