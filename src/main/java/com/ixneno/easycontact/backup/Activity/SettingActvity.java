/*
 * Settings screen. A checkbox stores the backup-reminder flag in AppPref and shows or hides the
 * interval row, and that row opens BkpNotificationActivity. The reminder label reads the weekly
 * flag and is set again in onResume, so a change saved on that screen shows on return. The terms
 * and privacy rows open URIs taken from DisclosureActivity's static fields with ACTION_VIEW.
 */
package com.ixneno.easycontact.backup.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneno.easycontact.backup.R;
import com.ixneno.easycontact.backup.view.AppPref;

public class SettingActvity extends AppCompatActivity {

    RelativeLayout rel_reminder_interval, rel_term_con, relprivancy, relaskque;
    TextView txtremindertype;
    RadioGroup radioGroup;
    CheckBox chk_reminder;

    Context context;
    String TAG = "``qq";
    String format;
    Toolbar toolbar;
    TextView txt_main_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_actvity);

        context = this;
        chk_reminder = findViewById(R.id.pcReminder);
        rel_reminder_interval = findViewById(R.id.explay_reminder_interval);
        relaskque = findViewById(R.id.askque);
        rel_term_con = findViewById(R.id.txtterm_con);
        relprivancy = findViewById(R.id.privancypolicy);
        txtremindertype = findViewById(R.id.txtRemindertype);
        radioGroup = findViewById(R.id.radio_reminder);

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

        chk_reminder.setChecked(AppPref.isbackupreminder(context));
        // The interval row's first visibility matches the stored reminder flag.
        rel_reminder_interval.setVisibility(chk_reminder.isChecked() ? View.VISIBLE : View.GONE);

        // The label depends only on AppPref.isweeklyreminder.
        txtremindertype.setText(AppPref.isweeklyreminder(context) ? "Weekly Reminder" : "Monthly Reminder");

        // The checkbox has already toggled itself when this runs. The handler stores the new state
        // and updates the interval row to match.
        chk_reminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chk_reminder.isChecked()) {
                    chk_reminder.setChecked(true);
                    AppPref.setbackupreminder(context, true);
                    rel_reminder_interval.setVisibility(View.VISIBLE);
                } else {
                    chk_reminder.setChecked(false);
                    AppPref.setbackupreminder(context, false);
                    rel_reminder_interval.setVisibility(View.GONE);

                }

            }
        });

        rel_reminder_interval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reachable only while the interval row is visible, which means the reminder is
                // on.
                startActivity(new Intent(SettingActvity.this, BkpNotificationActivity.class));
            }
        });

        relaskque.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Toast.makeText(context, "ask que...", Toast.LENGTH_LONG).show();
            }
        });

        rel_term_con.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the terms URI in whatever app handles ACTION_VIEW for it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DisclosureActivity.strTermsUri)));
            }
        });

        relprivancy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DisclosureActivity.strPrivacyUri)));
            }
        });


    }

    @Override
    protected void onResume() {
        // Updated again here because BkpNotificationActivity can change the weekly flag while this
        // screen is in the back stack.
        txtremindertype.setText(AppPref.isweeklyreminder(context) ? "Weekly Reminder" : "Monthly Reminder");
        super.onResume();
    }
}
