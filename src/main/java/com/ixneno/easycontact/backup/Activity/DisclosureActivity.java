/*
 * Shows the disclosure layout and waits for its accept button. A tap saves the acceptance in
 * AppPref, starts VContactCardActivity and finishes this screen.
 */
package com.ixneno.easycontact.backup.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ixneno.easycontact.backup.R;
import com.ixneno.easycontact.backup.view.AppPref;

/**
 * Shown by the splash until the terms are accepted. Accepting stores the flag and opens the main
 * screen.
 */
public class DisclosureActivity extends AppCompatActivity {

    /**
     * This field is public and static so other screens can open the same policy page; the drawer
     * and settings tests compare their intents against it.
     */
    public static String strPrivacyUri = "https://apps.example/privacy-policy";
    public static String strTermsUri = "https://apps.example/terms";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclosure);

        findViewById(R.id.accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPref.setIsTermsAccept(DisclosureActivity.this, true);
                startActivity(new Intent(DisclosureActivity.this, VContactCardActivity.class));
                // Finishing removes this screen from the back stack, so pressing Back on the main
                // screen does not come back here.
                finish();
            }
        });
    }
}
