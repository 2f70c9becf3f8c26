/*
 * Shows a screen whose toolbar is titled "Ads Free" and whose back arrow returns to the previous
 * screen. The row with id addfree only shows a long toast saying "ads free" when tapped, and
 * nothing else happens.
 */
package com.ixneno.easycontact.backup.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneno.easycontact.backup.R;

public class Ads_freeActivity extends AppCompatActivity {


    Toolbar toolbar;
    TextView txt_main_text;


    RelativeLayout reladdfree;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads_free);


        toolbar = findViewById(R.id.toolbar);

        txt_main_text = findViewById(R.id.toolbarText);

        reladdfree=findViewById(R.id.addfree) ;

        txt_main_text.setText("Ads Free");



        toolbar.setNavigationIcon(R.drawable.back);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });


        // The click only shows a toast. No preference, purchase or state change happens here.
        reladdfree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), "ads free", Toast.LENGTH_LONG).show();
            }
        });


    }
}
