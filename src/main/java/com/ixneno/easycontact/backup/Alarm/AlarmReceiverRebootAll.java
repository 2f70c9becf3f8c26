/*
 * Handles taps on the backup reminder's two actions, which Receiver posts as broadcasts carrying a
 * CODE extra. It closes the notification shade and cancels the reminder notification by its shared
 * id. Only CODE 111 (Backup) goes on to open VContactCardActivity; CODE 0 (Dismiss) or a missing
 * extra stops there.
 */
package com.ixneno.easycontact.backup.Alarm;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixneno.easycontact.backup.Activity.VContactCardActivity;

public class AlarmReceiverRebootAll extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int data = intent.getIntExtra("CODE", 0);
        Log.i("``noti", "onReceive:AlarmReceiverRebootAll  : " + data);

        Intent iclose = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Wrapped so that a failing broadcast still lets the notification be cancelled.
        try {
            context.sendBroadcast(iclose);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(Receiver.NOTIFICATION_ID);

        switch (data) {
            case 111:

                Log.i("``noti", "onReceive:11111 ");
                Intent intentact = new Intent(context, VContactCardActivity.class);
                // NEW_TASK is needed because a receiver's Context is not an Activity.
                intentact.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentact);

                break;

        }
    }
}
