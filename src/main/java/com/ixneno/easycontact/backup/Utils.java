/*
 * Holds app-wide constants and schedules the daily reminder alarm. setAlarm reads the stored
 * notification time (noon when it is 0) and uses only its hour and minute. It then registers an
 * inexact daily repeating RTC_WAKEUP broadcast to Receiver, starting at the next time that time of
 * day comes round.
 */
package com.ixneno.easycontact.backup;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixneno.easycontact.backup.Alarm.Receiver;
import com.ixneno.easycontact.backup.view.AppPref;

import java.util.Calendar;

public class Utils {

    /**
     * The request code for the reminder PendingIntent. The same code and intent give the same
     * PendingIntent, so calling setAlarm again replaces the earlier alarm instead of adding
     * another.
     */
    public static int Notification_Code = 100;

    /**
     * A folder name relative to the external storage root, used by BackupHistory to list, open,
     * send and delete backups.
     */
    public static String BKP_FILEPATH = "BKP_Contact";

    public static void setAlarm(Context context) {

        Calendar calendar;
        int hour;
        int minute;
        if (AppPref.getNotificationTime(context) == 0) {
            hour = 12;
            minute = 0;

        } else {
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(AppPref.getNotificationTime(context));
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        }

        Log.i("``noti", "setAlarm:UTILS " + AppPref.getNotificationTime(context) + " / " + hour + " / " + minute);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent1 = new Intent(context, Receiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Notification_Code, intent1, PendingIntent.FLAG_UPDATE_CURRENT);

        // A fresh calendar for today. Only the stored hour and minute are taken, and seconds and
        // milliseconds are zeroed.
        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);

        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // Once today's time has passed, the first alarm is tomorrow at that time.
        if (System.currentTimeMillis() > calendar.getTimeInMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // For example, a stored time of 12:00 set at 13:00 first fires tomorrow at about 12:00,
        // then roughly once a day. Inexact delivery may drift from the exact minute.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

}
