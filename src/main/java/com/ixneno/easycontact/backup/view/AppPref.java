/*
 * Reads and writes the app's settings as static helpers over a single private SharedPreferences
 * file named "userPref". It holds the notification time, picker values, the weekly or monthly
 * reminder day, the weekly-or-monthly switch, the backup reminder on/off flag, last-time strings
 * and terms acceptance. Every accessor goes through getApplicationContext, so any Context reaches
 * the same file. Every setter uses commit(), which writes to storage synchronously on the caller's
 * thread. Each getter supplies its own default for a key that has never been written.
 */
package com.ixneno.easycontact.backup.view;

import android.content.Context;
import android.content.SharedPreferences;

import static android.content.Context.MODE_PRIVATE;

public class AppPref {

    static final String MyPref = "userPref";
    static final String NotificationTime = "notificationTime";
    public static final String KEY_OPTION_PICKER_SELECTED_VALUE = "mainPickerValue";
    public static final String KEY_VALUE_PICKER_SELECTED_VALUE = "subPickerValue";
    static final String WeeklyNotificationDay = "WeeklyNotificationDay";
    static final String MonthlyNotificationDay = "MonthlyNotificationDay";
    static final String IS_Reminder = "IS_Reminder";
    static final String IS_backup_Reminder = "IS_backup_Reminder";
    static final String Last_time = "Last_time";
    static final String Last_Reminder_time = "Last_Reminder_time";
    static final String IS_TERMS_ACCEPT = "IS_TERMS_ACCEPT";

    /**
     * Stored as a long; getNotificationTime returns 0 until this has been called.
     */
    public static void setNotificationTime(Context context, long time) {
        context.getApplicationContext().getSharedPreferences(MyPref, MODE_PRIVATE).edit().putLong(NotificationTime, time).commit();
    }

    public static long getNotificationTime(Context context) {
        return context.getApplicationContext().getSharedPreferences(MyPref, MODE_PRIVATE).getLong(NotificationTime, 0);
    }

    public static void setOptionPickerValue(Context context, int optionValue) {
        context.getApplicationContext().getSharedPreferences(MyPref, MODE_PRIVATE).edit().putInt(KEY_OPTION_PICKER_SELECTED_VALUE, optionValue).commit();
    }

    public static int getOptionPickerValue(Context context) {
        // Returns 0 when unset, while getValuePickerValue returns 1 when unset.
        return context.getApplicationContext().getSharedPreferences(MyPref, MODE_PRIVATE).getInt(KEY_OPTION_PICKER_SELECTED_VALUE, 0);
    }

    public static void setValuePickerValue(Context context, int value) {
        context.getApplicationContext().getSharedPreferences(MyPref, MODE_PRIVATE).edit().putInt(KEY_VALUE_PICKER_SELECTED_VALUE, value).commit();
    }

    public static int getValuePickerValue(Context context) {
        return context.getApplicationContext().getSharedPreferences(MyPref, MODE_PRIVATE).getInt(KEY_VALUE_PICKER_SELECTED_VALUE, 1);
    }

    public static String getWeeklyNotificationDay(Context context) {
        // Returns "Monday" when unset; Receiver compares this case-insensitively with today's
        // weekday name.
        return context.getApplicationContext().getSharedPreferences(MyPref, MODE_PRIVATE).getString(WeeklyNotificationDay, "Monday");
    }

    public static void setWeeklyNotificationDay(Context context, String notificationDay) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(MyPref, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(WeeklyNotificationDay, notificationDay);
        editor.commit();
    }

    public static String getMonthlyNotificationDay(Context context) {
        // Returns "01" when unset; Receiver compares this string with today's day of the month as
        // formatted there.
        return context.getApplicationContext().getSharedPreferences(MyPref, MODE_PRIVATE).getString(MonthlyNotificationDay, "01");
    }

    public static void setMonthlyNotificationDay(Context context, String notificationDay) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(MyPref, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(MonthlyNotificationDay, notificationDay);
        editor.commit();
    }

    /**
     * Writes the IS_Reminder flag that isweeklyreminder reads. Receiver treats true as the weekly
     * check and false as the monthly one.
     */
    public static void setweeklyreminder(Context context, boolean reminder) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(MyPref, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(IS_Reminder, reminder);
        editor.commit();
    }

    /**
     * Defaults to true, so Receiver uses the weekly comparison until this is set to false.
     */
    public static boolean isweeklyreminder(Context context) {
        return context.getApplicationContext().getSharedPreferences(MyPref, Context.MODE_PRIVATE).getBoolean(IS_Reminder, true);
    }

    public static void setbackupreminder(Context context, boolean reminder) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(MyPref, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(IS_backup_Reminder, reminder);
        editor.commit();
    }

    public static boolean isbackupreminder(Context context) {
        // Defaults to true, so reminders are posted until this is turned off; Receiver returns
        // early when it is false.
        return context.getApplicationContext().getSharedPreferences(MyPref, Context.MODE_PRIVATE).getBoolean(IS_backup_Reminder, true);
    }

    public static void setlasttime(Context context, String time) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(MyPref, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(Last_time, time);
        editor.commit();
    }

    public static String getlasttime(Context context) {
        // Returns an empty string when no time has been stored.
        return context.getApplicationContext().getSharedPreferences(MyPref, Context.MODE_PRIVATE).getString(Last_time, "");
    }

    public static void setlastremindertime(Context context, String time) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(MyPref, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(Last_Reminder_time, time);
        editor.commit();
    }

    public static String getlastremindertime(Context context) {
        // Returns an empty string when no reminder time has been stored.
        return context.getApplicationContext().getSharedPreferences(MyPref, Context.MODE_PRIVATE).getString(Last_Reminder_time, "");
    }

    public static boolean IsTermsAccept(Context context) {
        // Defaults to false, so the terms count as not accepted until setIsTermsAccept(true) is
        // called.
        return context.getApplicationContext().getSharedPreferences(MyPref, MODE_PRIVATE).getBoolean(IS_TERMS_ACCEPT, false);
    }

    public static void setIsTermsAccept(Context context, boolean value) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(MyPref, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(IS_TERMS_ACCEPT, value);
        editor.commit();
    }
}
