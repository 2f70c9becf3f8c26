/*
 * Shows a full-screen splash layout, then after TIME_OUT milliseconds opens VContactCardActivity
 * if AppPref says the terms were accepted, or DisclosureActivity if not, and finishes itself. The
 * delayed move is posted on the handler and cancelled in onDestroy.
 */
package com.ixneno.easycontact.backup.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.ixneno.easycontact.backup.R;
import com.ixneno.easycontact.backup.view.AppPref;

public class Splash_Activity extends Activity {
    Boolean full_Ad = false;
    /**
     * The delay in milliseconds before leaving the splash.
     */
    private int TIME_OUT = 3000;
    private Boolean isLoaded = true;
    boolean Ad_Show = true;
    SharedPreferences sharedPreferences;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The window feature and fullscreen flag are set before setContentView, which
        // requestWindowFeature requires.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        handler.postDelayed(new TimeoutRunnable(), TIME_OUT);

        Ad_Show = true;

    }


    class TimeoutRunnable implements Runnable {

        @Override
        public void run() {
            // GoToMainScreen clears Ad_Show on entry, so it runs at most once while the flag stays
            // false.
            if (Ad_Show) {
                GoToMainScreen();
            }
        }
    }

    private void GoToMainScreen() {

        Ad_Show = false;
        if (AppPref.IsTermsAccept(this)) {
            startActivity(new Intent(Splash_Activity.this, VContactCardActivity.class));

        } else {
            startActivity(new Intent(Splash_Activity.this, DisclosureActivity.class));

        }
        // Finishing removes the splash from the back stack, so back from the next screen does not
        // return here.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash before the timeout cancels the pending move to the next screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


}
