/*
 * Posts a weekly or monthly backup reminder when an alarm broadcast arrives, reading its settings
 * from AppPref. onReceive formats today's date, returns early when the backup reminder is switched
 * off, then compares today with the stored weekday or day of month and calls setNotification only
 * on a match. The notification carries Backup and Dismiss actions, both aimed at
 * AlarmReceiverRebootAll with different CODE extras, and is posted under NOTIFICATION_ID so that
 * receiver can cancel it.
 */
package com.ixneno.easycontact.backup.Alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ixneno.easycontact.backup.R;
import com.ixneno.easycontact.backup.view.AppPref;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Alarm receiver that checks whether today is the stored reminder day. When isweeklyreminder is true
 * it compares weekday names, otherwise days of the month.
 */
public class Receiver extends BroadcastReceiver {
    /**
     * AlarmReceiverRebootAll cancels the reminder with this same id, and each new post replaces
     * the previous one.
     */
    public static final int NOTIFICATION_ID = 101;
    public static final String NOTIFICATION_CHANNEL_ID = "com.ixneno.easycontact.backup";
    /**
     * Static and reassigned on each setNotification call, so it holds the manager from the most
     * recent post.
     */
    public static NotificationManager notificationManager;
    Notification notification;
    String TAG = "``noti";

    @Override
    public void onReceive(Context context, Intent intent) {
        String WeekDay;
        String MonthDay;

        Date date = Calendar.getInstance().getTime();
        // "d" gives the day of the month without padding, for example "5" on the 5th, so the
        // stored monthly day only matches when it is in that same form.
        DateFormat dateFormat = new SimpleDateFormat("d");
        MonthDay = dateFormat.format(date);
        // "EEEE" gives the full weekday name in the device's default locale, for example "Monday".
        DateFormat dateFormat1 = new SimpleDateFormat("EEEE");
        WeekDay = dateFormat1.format(date);
        Log.i(TAG, "onReceive: " + AppPref.isweeklyreminder(context) + " - " + WeekDay + ":" + AppPref.getWeeklyNotificationDay(context)
                + " - " + MonthDay + ":" + AppPref.getMonthlyNotificationDay(context));
        // The reminder is posted only while the settings checkbox keeps it on.
        if (!AppPref.isbackupreminder(context)) {
            return;
        }
        if (AppPref.isweeklyreminder(context)) {

            // A case-insensitive match, so a stored "monday" still matches "Monday".
            if (WeekDay.equalsIgnoreCase(AppPref.getWeeklyNotificationDay(context))) {
                setNotification(context);
            }

        } else {
            if (MonthDay.equalsIgnoreCase(AppPref.getMonthlyNotificationDay(context))) {
                setNotification(context);
            }
        }
    }

    /**
     * Builds and posts the reminder through a channel on Android O and later, or through
     * NotificationCompat on older versions.
     */
    public void setNotification(Context context) {
        Log.i(TAG, "setNotification: ");
        // Vibration pattern: wait 0 ms, then vibrate for 1000 ms.
        long[] vPattern = {0, 1000};
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intentoff = new Intent(context, AlarmReceiverRebootAll.class);
        intentoff.putExtra("CODE", 0);

        // The two PendingIntents use request codes 1 and 0. PendingIntent matching ignores extras,
        // so with one shared code FLAG_UPDATE_CURRENT would overwrite one CODE with the other and
        // both buttons would send the same value.
        PendingIntent pending1 = PendingIntent.getBroadcast(context, 1, intentoff, PendingIntent.FLAG_UPDATE_CURRENT);


        Intent intentStart = new Intent(context, AlarmReceiverRebootAll.class);
        intentStart.putExtra("CODE", 111);

        PendingIntent pending3 = PendingIntent.getBroadcast(context, 0, intentStart, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.i(TAG, "setNotification: iffff");
            String channelName = "Reminder";
            // Creating a channel again with an existing id leaves the user's settings for that
            // channel as they are, so this call is repeated on every post.
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.enableVibration(true);
            channel.setVibrationPattern(vPattern);
            notificationManager.createNotificationChannel(channel);

            notification = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setSmallIcon(R.drawable.notification)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText("Take Backup of your Contacts")
                    .setCategory(Notification.CATEGORY_SOCIAL)
                    .setAutoCancel(true)
                    .addAction(0, "Backup", pending3)
                    .addAction(0, "Dismiss", pending1)
                    .build();

            notificationManager.notify(NOTIFICATION_ID, notification);
        } else {
            Log.i(TAG, "setNotification: elseee");
            // Before O there are no channels, so vibration is set on the notification itself.
            NotificationCompat.Builder notification =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.notification)
                            .setVibrate(vPattern)
                            .setContentTitle(context.getResources().getString(R.string.app_name))
                            .setContentText("Take Backup of your Contacts")
                            .setVibrate(vPattern)
                            .setAutoCancel(true)
                            .addAction(0, "Backup", pending3)
                            .addAction(0, "Dismiss", pending1);
            notificationManager.notify(NOTIFICATION_ID, notification.build());
        }

    }
}
