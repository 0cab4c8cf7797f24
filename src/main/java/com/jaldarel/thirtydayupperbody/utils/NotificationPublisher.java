/*
 * Broadcast receiver that, on each alarm broadcast, makes sure the reminder channel exists. It
 * then builds a notification with the app name and reminder text, which opens MainActivity when
 * tapped and is dismissed by the tap, and posts it under the id carried in the intent.
 */
package com.jaldarel.thirtydayupperbody.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaldarel.thirtydayupperbody.R;
import com.jaldarel.thirtydayupperbody.main_screen.MainActivity;

import app.training.NotificationBuilders;
import app.training.ReminderScheduler;

/**
 * Armed by ReminderScheduler; posts the training reminder when the alarm fires.
 */
public class NotificationPublisher extends BroadcastReceiver {

    /**
     * Intent extra key for the notification id; without the extra the id is 0, so each new post
     * replaces the previous one with that id.
     */
    public static final String NOTIFICATION_ID = "notification_id";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The channel is created before the notification is built and posted, so the post has a
        // channel to go to.
        ReminderScheduler.createChannel(context);
        // Request code 0 with FLAG_IMMUTABLE; the tap intent carries no extras.
        PendingIntent openApp = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = NotificationBuilders.createBuilder(context, ReminderScheduler.CHANNEL_ID)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.reminder_notification_text))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(openApp)
                .setAutoCancel(true)
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(intent.getIntExtra(NOTIFICATION_ID, 0), notification);
    }
}
