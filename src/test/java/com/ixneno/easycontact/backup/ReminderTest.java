/*
 * Covers the settings screen, the reminder setup screen and the alarm receiver under Robolectric;
 * they share state through AppPref. The setup screen saves its picker values and time to AppPref
 * and schedules an alarm through AlarmManager. When broadcast, the receiver reads those values and
 * posts a notification only on the chosen day. Results depend on the time of day, so the default
 * zone is shifted to make it morning before each test and restored afterwards.
 */
package com.ixneno.easycontact.backup;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.ixneno.easycontact.backup.Activity.BkpNotificationActivity;
import com.ixneno.easycontact.backup.Activity.DisclosureActivity;
import com.ixneno.easycontact.backup.Activity.SettingActvity;
import com.ixneno.easycontact.backup.Activity.VContactCardActivity;
import com.ixneno.easycontact.backup.Alarm.Receiver;
import com.ixneno.easycontact.backup.view.AppPref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, the reminder setup, and the reminder alarm and notification. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default zone is captured at construction, before morning() runs, so restoreZone can put
     * it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Application.ALARM_SERVICE);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);

    /** The clock can't be set, so the zone is: it is between 08:00 and 09:00 in the one chosen. */
    @Before
    public void morning() {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // This picks a whole-hour offset, kept in the range -12 to +11, that puts local time in
        // the 08 hour. With UTC hour 20, 8 - 20 + 12 = 0 gives offset -12; with UTC hour 3 it
        // gives 17 - 12 = +5. Either way, the UTC hour plus the offset is 8.
        int offset = Math.floorMod(8 - utcHour + 12, 24) - 12;
        // %+03d always writes the sign and two digits, so offset 5 becomes GMT+05:00 and -12
        // becomes GMT-12:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private void broadcastAlarm() {
        // This is an explicit intent to Receiver, the same component the scheduled alarm targets;
        // idling lets the receiver's work run.
        app.sendBroadcast(new Intent(app, Receiver.class));
        shadowOf(getMainLooper()).idle();
    }

    private String today() {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Calendar numbers the days Sunday 1 through Saturday 7, and (day + 5) % 7 maps Monday (2)
        // to index 0 and Sunday (1) to 6, matching an array that starts on Monday.
        return app.getResources().getStringArray(R.array.weekly_options)[(day + 5) % 7];
    }

    @Test
    public void settingsShowTheSavedReminderAndOpenTheirRows() {
        AppPref.setbackupreminder(app, false);
        AppPref.setweeklyreminder(app, false);
        SettingActvity settings = Robolectric.setupActivity(SettingActvity.class);
        CheckBox reminder = settings.findViewById(R.id.pcReminder);
        assertFalse(reminder.isChecked());
        assertFalse(settings.findViewById(R.id.explay_reminder_interval).isShown());
        // With the weekly flag off, the settings row names the monthly type.
        assertEquals("Monthly Reminder", ((TextView) settings.findViewById(R.id.txtRemindertype)).getText().toString());

        reminder.performClick();
        assertTrue(AppPref.isbackupreminder(app));
        assertTrue(settings.findViewById(R.id.explay_reminder_interval).isShown());
        // A second instance reads the box's state from AppPref, which proves the click was saved
        // and not only drawn.
        assertTrue(((CheckBox) Robolectric.setupActivity(SettingActvity.class).findViewById(R.id.pcReminder)).isChecked());

        settings.findViewById(R.id.explay_reminder_interval).performClick();
        assertEquals(BkpNotificationActivity.class.getName(), nextStarted().getComponent().getClassName());
        settings.findViewById(R.id.txtterm_con).performClick();
        assertEquals(Uri.parse(DisclosureActivity.strTermsUri), nextStarted().getData());
        settings.findViewById(R.id.privancypolicy).performClick();
        assertEquals(Uri.parse(DisclosureActivity.strPrivacyUri), nextStarted().getData());
        settings.findViewById(R.id.askque).performClick();
        assertEquals("ask que...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void monthlyReminderIsSavedScheduledAndShownAgain() {
        BkpNotificationActivity setup = Robolectric.setupActivity(BkpNotificationActivity.class);
        WheelPicker option = setup.findViewById(R.id.option_picker);
        WheelPicker value = setup.findViewById(R.id.value_picker);
        assertEquals(Arrays.asList("Weekly", "Monthly"), option.getData());
        // The weekly data begins with Monday; switching to Monthly must replace it with 31 day
        // numbers.
        assertEquals("Monday", value.getData().get(0));
        assertEquals("12:00PM", ((TextView) setup.findViewById(R.id.txttime)).getText().toString());

        option.setValue(1);
        // The change listener is called by hand, from index 0 to 1, as a user scroll would call
        // it.
        shadowOf(option).getOnValueChangeListener().onValueChange(option, 0, 1);
        assertEquals(31, value.getData().size());
        value.setValue(14);
        setup.findViewById(R.id.reltime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker opens in 24-hour mode, yet the label reads 9:30 AM below, so the screen
        // formats the chosen time itself.
        assertTrue(shadowOf(time).getIs24HourView());
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("9:30 AM", ((TextView) setup.findViewById(R.id.txttime)).getText().toString());

        setup.findViewById(R.id.save).performClick();
        assertEquals(1, AppPref.getOptionPickerValue(app));
        assertEquals(14, AppPref.getValuePickerValue(app));
        assertFalse(AppPref.isweeklyreminder(app));
        // Position 14 is stored as it is, while the saved day is one higher: index 14 means day
        // 15.
        assertEquals("15", AppPref.getMonthlyNotificationDay(app));
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // The trigger is compared as minutes of the day, so only the hour and minute are checked:
        // 9 * 60 + 30 = 570.
        assertEquals(9 * 60 + 30, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
        // Saving returns to the settings screen.
        assertEquals(SettingActvity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());

        // A new setup screen must restore both wheel positions and the time label from AppPref.
        BkpNotificationActivity again = Robolectric.setupActivity(BkpNotificationActivity.class);
        assertEquals(1, ((WheelPicker) again.findViewById(R.id.option_picker)).getCurrentItemPosition());
        assertEquals(14, ((WheelPicker) again.findViewById(R.id.value_picker)).getCurrentItemPosition());
        assertEquals("9:30 AM", ((TextView) again.findViewById(R.id.txttime)).getText().toString());
    }

    @Test
    public void setAlarmRepeatsDailyAtNoonOrTheStoredTimeTomorrowOnceItHasPassed() {
        // With no time stored, setAlarm uses noon today; morning() makes sure noon is still ahead,
        // so no day is added.
        Utils.setAlarm(app);
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.set(Calendar.SECOND, 0);
        noon.set(Calendar.MILLISECOND, 0);
        assertEquals(noon.getTimeInMillis(), alarm.getTriggerAtMs());
        // The alarm repeats daily, is of type RTC_WAKEUP and is aimed at Receiver.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(Receiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Five hours before noon is 07:00, which has already passed in the 08 hour, so the trigger
        // moves to the same time tomorrow.
        noon.add(Calendar.HOUR_OF_DAY, -5);
        AppPref.setNotificationTime(app, noon.getTimeInMillis());
        Utils.setAlarm(app);
        noon.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(noon.getTimeInMillis(), shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void receiverPostsOnlyOnTheChosenDayWhileTheReminderIsOn() throws Exception {
        // Any weekday but today makes the weekly check fail, so nothing is posted.
        AppPref.setWeeklyNotificationDay(app, today().equals("Monday") ? "Tuesday" : "Monday");
        broadcastAlarm();
        assertEquals(0, shadowOf(notifications).size());

        // Today's day now matches, but the main reminder flag is off, so still nothing is posted.
        AppPref.setbackupreminder(app, false);
        AppPref.setWeeklyNotificationDay(app, today());
        broadcastAlarm();
        assertEquals(0, shadowOf(notifications).size());

        AppPref.setweeklyreminder(app, false);
        AppPref.setbackupreminder(app, true);
        // Monthly mode is set with today's day of the month as the stored day, so the receiver
        // posts.
        AppPref.setMonthlyNotificationDay(app, String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
        broadcastAlarm();
        Notification reminder = shadowOf(notifications).getNotification(Receiver.NOTIFICATION_ID);
        assertEquals("Take Backup of your Contacts", shadowOf(reminder).getContentText().toString());

        // Action 1 is Dismiss: sending it clears the notification and starts no activity.
        assertEquals("Dismiss", reminder.actions[1].title.toString());
        reminder.actions[1].actionIntent.send();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).size());
        assertNull(nextStarted());

        // Weekly mode again, with today still stored as the weekly day from above, so a new
        // notification is posted.
        AppPref.setweeklyreminder(app, true);
        broadcastAlarm();
        reminder = shadowOf(notifications).getNotification(Receiver.NOTIFICATION_ID);
        // Action 0 is Backup: it also clears the notification, and it opens the main screen.
        assertEquals("Backup", reminder.actions[0].title.toString());
        reminder.actions[0].actionIntent.send();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(VContactCardActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
