/*
 * Edits the backup reminder schedule. The option wheel picks weekly (position 0) or monthly
 * (position 1), and that choice decides what the value wheel lists: weekday strings from a
 * resource, or the day numbers 1 to 31. The time comes from a TimePickerDialog and is stored in
 * AppPref as milliseconds, with 0 meaning no time is set. Save first writes both wheel positions
 * and the chosen day to AppPref, then calls Utils.setAlarm, then opens SettingActvity. On start
 * the wheels are restored from the saved positions.
 */
package com.ixneno.easycontact.backup.Activity;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.aigestudio.wheelpicker.WheelPicker;
import com.ixneno.easycontact.backup.R;
import com.ixneno.easycontact.backup.Utils;
import com.ixneno.easycontact.backup.view.AppPref;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class BkpNotificationActivity extends AppCompatActivity {
    WheelPicker option_picker;
    WheelPicker value_picker;
    /**
     * Filled by setMonthlyOptions before setSubPickerOptions can hand it to the value wheel.
     * setSpinnersOptions keeps that order.
     */
    private ArrayList<String> monthlyOptions;

    RelativeLayout set_time;
    Button save;
    TextView txttime;

    Context context;
    String TAG = "``noti";
    Toolbar toolbar;
    TextView txt_main_text;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_layout);
        context = this;
        set_time = findViewById(R.id.reltime);
        save = findViewById(R.id.save);
        option_picker = findViewById(R.id.option_picker);
        value_picker = findViewById(R.id.value_picker);
        txttime = findViewById(R.id.txttime);

        // Must run after both wheels are found, because it sets their data and selected positions.
        initialize();

        toolbar = findViewById(R.id.toolbar);

        txt_main_text = findViewById(R.id.toolbarText);

        txt_main_text.setText("Settings");

        toolbar.setNavigationIcon(R.drawable.back);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        set_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                TimePikerDialog();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preferences are written before Utils.setAlarm runs, and setAlarm reads the
                // stored time.
                setReminders();
                Utils.setAlarm(context);
                startActivity(new Intent(BkpNotificationActivity.this, SettingActvity.class));
            }
        });

        // Each change of the option wheel refills the value wheel with weekly or monthly choices.
        option_picker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                setSubPickerOptions(position);
            }
        });
    }

    @Override
    protected void onResume() {

        // A stored time of 0 shows "12:00PM". A stored time is shown in 24-hour form with a
        // suffix, so 14:05 becomes "14:05 PM" and 9:03 becomes "9:03 AM".
        if (AppPref.getNotificationTime(context) == 0) {
            txttime.setText(12 + ":" + "00" + "PM");
        } else {
            Calendar calendar=Calendar.getInstance();
            calendar.setTimeInMillis(AppPref.getNotificationTime(context));
            int hour=calendar.get(Calendar.HOUR_OF_DAY);
            int minute=calendar.get(Calendar.MINUTE);
            String am_pm="";
            am_pm= hour<12 ?"AM":"PM";
            String min=minute<10 ? "0" : "";
            txttime.setText(hour+":"+min+minute+" "+am_pm);
        }
        super.onResume();
    }

    public void initialize() {

        setSpinnersOptions();
    }

    /**
     * Position 0 loads the weekday strings and position 1 loads the day numbers. Any other
     * position leaves the value wheel unchanged.
     */
    private void setSubPickerOptions(int position) {

        switch (position) {
            case 0:
                value_picker.setData(Arrays.asList(getResources().getStringArray(R.array.weekly_options)));
                break;
            case 1:
                value_picker.setData(monthlyOptions);
                break;
        }
    }

    private void setMonthlyOptions() {
        monthlyOptions = new ArrayList<>();
        // Value position p stands for day p + 1, so position 0 is "1" and position 30 is "31".
        for (int i = 1; i <= 31; i++) {
            monthlyOptions.add(Integer.toString(i));
        }
    }

    private void setSpinnersOptions() {
        setMonthlyOptions();
        option_picker.setData(Arrays.asList(getResources().getStringArray(R.array.main_options)));
        // The option position is restored first, then the value wheel is filled for that option,
        // and only then is the value position restored. That way the saved index applies to the
        // right list.
        option_picker.setSelectedItemPosition(AppPref.getOptionPickerValue(context));
        setSubPickerOptions(AppPref.getOptionPickerValue(context));
        value_picker.setSelectedItemPosition(AppPref.getValuePickerValue(context));
    }

    /**
     * Saves both wheel positions. Weekly sets the weekly flag and stores the trimmed weekday
     * string. Monthly clears the flag and stores the trimmed day-number string.
     */
    private void setReminders() {
        AppPref.setOptionPickerValue(context, option_picker.getCurrentItemPosition());
        AppPref.setValuePickerValue(context, value_picker.getCurrentItemPosition());

        if (option_picker.getCurrentItemPosition() == 0) {
            Log.i(TAG, "setReminders:iffff " + (value_picker.getCurrentItemPosition() + 1) + "     " + value_picker.getData().get(value_picker.getCurrentItemPosition()));
            AppPref.setweeklyreminder(context, true);
            String day=value_picker.getData().get(value_picker.getCurrentItemPosition()).toString().trim();
            AppPref.setWeeklyNotificationDay(context,  day);
        } else if (option_picker.getCurrentItemPosition() == 1) {
            AppPref.setweeklyreminder(context, false);
            Log.i(TAG, "setReminders:elseee " + (value_picker.getCurrentItemPosition() + 1) + "     " + value_picker.getData().get(value_picker.getCurrentItemPosition()));
            String date=value_picker.getData().get(value_picker.getCurrentItemPosition()).toString().trim();
            AppPref.setMonthlyNotificationDay(context, date);
        }
    }


    /**
     * Opens a 24-hour time picker preset to the stored time, or 12:00 when none is stored. Both
     * buttons use the dialog itself as their click handler, so OK still reaches onTimeSet while
     * showing the app's own labels.
     */
    public void TimePikerDialog() {
        int hour, minute;
        if (AppPref.getNotificationTime(context) == 0) {
            hour = 12;
            minute = 0;
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(AppPref.getNotificationTime(context));
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        }
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(this, new TimePikerListner(this), hour, minute, true);
        mTimePicker.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), mTimePicker);
        mTimePicker.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), mTimePicker);
        mTimePicker.show();
    }

    class TimePikerListner implements TimePickerDialog.OnTimeSetListener {

        BkpNotificationActivity activity;

        TimePikerListner(BkpNotificationActivity context) {
            activity = context;
        }

        @Override
        public void onTimeSet(TimePicker timePicker, int hour, int min) {
            String am_pm = "";

            // Only the hour and minute are replaced, and the date, seconds and milliseconds stay
            // at the current moment. Readers of this value use only HOUR_OF_DAY and MINUTE.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, hour);
            c.set(Calendar.MINUTE, min);

            am_pm = hour < 12 ? "AM" : "PM";
            String m = "";
            if (min < 10) {
                m = "0";
            }
            txttime.setText(hour + ":" + m + min + " " + am_pm);
            // Stores today's timestamp at the chosen time. Any real timestamp is non-zero, so it
            // is never mistaken for the unset value 0.
            AppPref.setNotificationTime(activity.context, c.getTimeInMillis());
        }
    }


}
