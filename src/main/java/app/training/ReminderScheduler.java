/*
 * Schedules and cancels one exact reminder alarm that broadcasts to NotificationPublisher,
 * recording the state in the isReminderAdded preference. Both paths build the same broadcast
 * PendingIntent, request code 0 for the same component, so cancelReminder matches the alarm
 * scheduleReminder set. Scheduling registers the notification channel first.
 */
package app.training;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.jaldarel.thirtydayupperbody.utils.NotificationPublisher;

import java.util.Calendar;

public abstract class ReminderScheduler {

    /**
     * Channel id registered by createChannel; notifications meant for this channel must use the
     * same string.
     */
    public static String CHANNEL_ID = "jaldarel_30_day_upper_body_id";
    private static String CHANNEL_NAME = "30 Days Upper Body Challenge";

    public static void scheduleReminder(Context context, Calendar time) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        createChannel(context);
        Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, 1);
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching PendingIntent; apps targeting API
        // 31 or higher must give a mutability flag such as FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A time already past is moved one day ahead: asking for 08:00 at 20:00 schedules 08:00
        // tomorrow. Only one day is added, and the caller's Calendar is changed in place.
        if (time.getTimeInMillis() - System.currentTimeMillis() < 0) {
            time.setTimeInMillis(time.getTimeInMillis() + AlarmManager.INTERVAL_DAY);
        }
        AppActions.logRating(time.getTimeInMillis());

        // The alarm fires once, at the exact time, even in idle mode; it does not repeat.
        am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pendingIntent);
        prefs.edit().putBoolean("isReminderAdded", true).apply();

    }

    public static void cancelReminder(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, 1);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // If cancel throws, the exception is dropped and isReminderAdded keeps its old value.
        try {
            alarmManager.cancel(pendingIntent);
            prefs.edit().putBoolean("isReminderAdded", false).apply();
        } catch (Exception e) {

        }

    }

    public static void createChannel(Context context) {
        NotificationManager mNotificationManager;
        // Channels exist only from API 26, so older devices skip this; registering the same id
        // again does not add a second channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // Pattern is off 1000 ms, then on 1000 ms.
            long[] v = {1000, 1000};
            mChannel.setVibrationPattern(v);
            mChannel.enableVibration(true);
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }


}
