/*
 * Runs the main screen of a contacts backup tool. It asks for contact and storage permissions,
 * shows how many contacts there are, and on a tap writes each contact's vCard into one timestamped
 * .vcf file in a backup folder on external storage. Permission handling goes from
 * askForContactPermission through the system prompt to onRequestPermissionsResult, and a fully
 * granted outcome runs displaytotal to show the count. A backup tap opens mFileOutputStream and
 * sets path, then getvcf calls writeVcards on a worker thread, which passes each cursor row to
 * writeVcard. Both methods write to that shared stream, which writeVcards closes after its loop,
 * so the stream must be open before the task starts. The navigation drawer leads to history,
 * settings, sharing, a rating dialog and web pages.
 */
package com.ixneno.easycontact.backup.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.ixneno.easycontact.backup.R;
import com.ixneno.easycontact.backup.Utils;
import com.ixneno.easycontact.backup.view.AppPref;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class VContactCardActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {


    /**
     * Used as the tag by the logs in writeVcards, writeVcard and sendMail; the other log calls
     * pass their own literal tags.
     */
    public static String TAG = "``VCardActivity";
    /**
     * Set by writeVcards for the contacts query and handed row by row to writeVcard.
     */
    Cursor cursor;
    // stream the backup .vcf file is written to
    FileOutputStream mFileOutputStream;
    /**
     * Set in onCreate to this activity and used for toasts, AppPref and alarm setup.
     */
    Context context;
    /**
     * Full path of the most recent backup file, rebuilt on each backup tap and read by sendMail;
     * it stays null until the first tap.
     */
    String path;
    /**
     * file is the backup folder; vfile holds only a bare file name with no parent, so it is a
     * relative File.
     */
    File file, vfile;
    DrawerLayout drawer;
    AlertDialog mMyDialog;
    NavigationView navigationView;
    /**
     * Collects the text of each vCard written during the current run; writeVcards replaces it with
     * a new list at the start of each run.
     */
    ArrayList<String> vCard;
    Toolbar toolbar;
    TextView txt_main_text;
    LinearLayout btn_backup, btn_send;
    ProgressBar progressBar;
    private final int REQUEST_CODE_PERMISSION_READ_EXT_STORAGE = 101;
    /**
     * Request code shared by every permission request here and matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST = 112;
    private static final int PICK_CONTACT = 1001;
    private TextView txt_TotalContact;
    String title = "If you enjoy using Easy Contacts Backup & Restore - Export Contacts App, would you mind taking a moment to rate it? " +
            "It won\u2019t take more than a minute.";
    String playStoreUrl = "https://play.google.com/store/apps/details?id=com.ixneno.easycontact.backup";

    /**
     * All three entries must be granted for hasPermissions to return true, and the whole array is
     * requested in a single prompt.
     */
    String[] PERMISSIONS = {
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        context = VContactCardActivity.this;
        txt_TotalContact = findViewById(R.id.txt_totalContacts);
        progressBar = findViewById(R.id.progressBar1);
        btn_backup = findViewById(R.id.backup);

        // Asking at start-up lets the contact count appear at once when the permissions are
        // already held, because that branch starts displaytotal directly.
        askForContactPermission();
        toolbar = findViewById(R.id.toolbarmain);
        txt_main_text = findViewById(R.id.toolbarTextmain);

        txt_main_text.setText(getApplicationContext().getResources().getString(R.string.app_name));
        toolbar.setNavigationIcon(R.drawable.menu);
        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.loading_content, R.string.loading_content);
        drawer.addDrawerListener(toggle);
        navigationView = findViewById(R.id.nav_view);

        // A null tint list leaves the drawer menu icons in their own colours instead of one tint.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);

        // The backup folder sits under the external storage root. mkdir creates only the last
        // level of the path and its result is ignored.
        file = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + File.separator
                + Utils.BKP_FILEPATH);
        if (!file.exists()) {
            file.mkdir();
        }
        btn_backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is not awaited, so the backup below goes ahead whether or not the
                // prompt is answered.
                askForContactPermission();
                // write the cursor file on the SDCARD
                String filename = "Contacts_";
                // The name includes seconds. Two taps within the same second give the same name,
                // and the false flag on the stream then overwrites the first file. The month
                // abbreviation follows the default locale.
                SimpleDateFormat sdf = new SimpleDateFormat("dd_MMM_yyyy_HHmmss", Locale.getDefault());
                filename += sdf.format(Calendar.getInstance().getTime());
                vfile = new File(filename + ".vcf");

                // Because vfile is relative, its string form is just the file name, which is
                // appended after the folder path and a separator.
                path = file.getAbsolutePath() + File.separator + vfile;
                try {
                    // The folder is made again if it went missing since start-up.
                    file.mkdirs();
                    // false truncates any existing file of that name instead of appending to it.
                    mFileOutputStream = new FileOutputStream(path, false);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Backup failed", Toast.LENGTH_SHORT).show();
                    // Returning here means getvcf never starts without an open stream.
                    return;
                }
                Log.i("File last modified @ : ", "File" + new File(path).lastModified());

                // The task runs asynchronously, so the lines after it run before any vCard has
                // been written.
                new getvcf().execute();
                // Both times come from the backup folder's lastModified, not from the new file,
                // and are passed to the two AppPref setters.
                String presentTime = new SimpleDateFormat("dd MMM yyyy HH:mm").format(file.lastModified());
                AppPref.setlasttime(context, presentTime);
                String presentTime1 = new SimpleDateFormat("HH:mm").format(file.lastModified());
                AppPref.setlastremindertime(context, presentTime1);
            }
        });
        txt_TotalContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the device's contacts list in whichever app handles that content URI.
                Intent intent = new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI);
                startActivity(intent);

            }
        });
        try {
            // Any failure while scheduling the alarm is printed and swallowed, so onCreate still
            // finishes.
            Utils.setAlarm(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //ALERT DIALOG BOX TO ACCESS PERMISSION
    public void show_alert() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(VContactCardActivity.this);
        builder1.setMessage("This application requires permission. Please ensure that this is enabled in settings, then press the back button to continue ");

        // The dialog cannot be cancelled, so the user must press OK. OK opens this app's system
        // settings page, where permissions can be granted, with request code 1005.
        builder1.setCancelable(false);
        builder1.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {

                        Intent intent = new Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package",
                                getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, 1005);
                        mMyDialog.dismiss();
                    }
                });

        mMyDialog = builder1.show();
    }

    /**
     * Returns true below Android M, where permissions are granted at install, and also when
     * context or permissions is null. Otherwise it stops at the first permission not granted and
     * returns false.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @SuppressLint("WrongConstant")
    public void display_total_contacts() {

        // managedQuery hands the cursor's lifetime to the activity, which is why it is not closed
        // here; only its row count is used.
        Cursor cursor = managedQuery(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        int get_total_contacts_count = cursor.getCount();

        // Restores the backup button, which getvcf makes unclickable while it runs.
        btn_backup.setClickable(true);
        txt_TotalContact.setText(getResources().getString(R.string.str_total) + " : " + get_total_contacts_count + " " + getResources().getString(R.string.str_Contacts));
        btn_backup.setVisibility(View.VISIBLE);
    }

    //SEND MAIL
    public void sendMail() {
        boolean networkEnable = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null
                    && activeNetwork.isConnected() && activeNetwork.isAvailable())
                networkEnable = true;
        }
        if (networkEnable) {
            // The authority string must match a FileProvider the app declares, or getUriForFile
            // throws.
            Uri uri = FileProvider.getUriForFile(VContactCardActivity.this, "com.ixneno.easycontact.backup", new File(path));
            Log.i(TAG, "data:uri " + uri);
            final String to = "h";
            final String subject = "Vcf file";
            final String body = "Body of email";
            Intent emailIntent = new Intent(
                    android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/x-vcard");
            // Lets the receiving mail app read the content URI without holding storage permission
            // itself.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            emailIntent.putExtra(Intent.EXTRA_TEXT, body);
            startActivity(Intent.createChooser(emailIntent, "Email:"));
        } else {
            Toast.makeText(context, "Please check your network connection!",
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Below Android M there is no runtime prompt, so the count is shown straight away.
     */
    public void askForContactPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            Log.i("Permission length", "onCreate: " + PERMISSIONS.length);
            if (!hasPermissions(VContactCardActivity.this, PERMISSIONS)) {
                Log.d("TAG", "@@@ IN IF hasPermissions");
                ActivityCompat.requestPermissions(VContactCardActivity.this, PERMISSIONS, REQUEST);
            } else {
                new displaytotal().execute();
                Log.d("TAG", "@@@ IN ELSE hasPermissions");
            }
        } else {
            new displaytotal().execute();
            Log.d("TAG", "@@@ IN ELSE  Build.VERSION.SDK_INT >= 23");
        }
    }

    /**
     * doInBackground does nothing, so the task only defers display_total_contacts to
     * onPostExecute. The contacts query therefore runs on the main thread.
     */
    class displaytotal extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            display_total_contacts();
            super.onPostExecute(o);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST:

                // 0 = all granted, 1 = denied but may ask again, 2 = denied permanently
                int nDeniedStatus = 0;
                // Example: if READ_CONTACTS is denied but a rationale may still be shown, the
                // status becomes 1. If a later permission is denied with no rationale allowed, the
                // alert opens, the status becomes 2 and the loop stops, so a permanent denial
                // overrides earlier ones.
                for (int nIndex = 0; nIndex < permissions.length; nIndex++) {
                    String permission = permissions[nIndex];
                    if (grantResults[nIndex] == PackageManager.PERMISSION_DENIED) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                                || !VContactCardActivity.this.shouldShowRequestPermissionRationale(permission)) {
                            show_alert();
                            nDeniedStatus = 2;
                            break;
                        }
                        nDeniedStatus = 1;
                    }
                }


                // Status 1 repeats the same request, which loops until the user grants or
                // permanently denies. Status 2 does nothing further here and leaves the user to
                // the settings screen.
                if (nDeniedStatus == 1) {
                    ActivityCompat.requestPermissions(VContactCardActivity.this,
                            permissions,
                            REQUEST);
                } else if (nDeniedStatus == 0) {
                    new displaytotal().execute();
                }

                break;
        }
    }

    // writes the vCard of every contact into the backup file
    private void writeVcards() {
        try {
            vCard = new ArrayList<String>();
            cursor = getContentResolver().query(
                    ContactsContract.Contacts.CONTENT_URI, null, null, null,
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The bar's maximum is the row count, and progress is set to each row's zero-based
                // index.
                progressBar.setMax(cursor.getCount());

                // The loop counts rows rather than testing moveToNext, so it visits exactly
                // getCount rows starting from the first.
                for (int i = 0; i < cursor.getCount(); i++) {

                    Log.i(TAG, "writeVcards: ");

                    // writeVcard reads the row the cursor points to now, so moveToNext must come
                    // after it.
                    writeVcard(cursor);
                    progressBar.setProgress(i);
                    cursor.moveToNext();
                }

            } else {
                Log.d(TAG, "No Contacts in Your Phone");
                // This runs on getvcf's worker thread, and toasts must be shown on the main
                // thread, hence runOnUiThread.
                runOnUiThread(() -> Toast.makeText(getApplicationContext(), "No Contacts in Your Phone", Toast.LENGTH_SHORT).show());
            }
            if (cursor != null) {
                cursor.close();
            }
            // Closing the stream finishes the file. The next backup tap opens a new stream for a
            // new path.
            mFileOutputStream.close();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void writeVcard(Cursor cursor) {
        // The lookup key identifies the contact inside the vCard content URI built below.
        String lookupKey = cursor.getString(cursor
                .getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
        Uri uri = Uri.withAppendedPath(
                ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
        try {
            // The contacts provider serves the vCard as an asset file. Any failure for one contact
            // is printed and that contact is skipped while writeVcards goes on to the next row.
            FileInputStream fis = getContentResolver().openAssetFileDescriptor(uri, "r").createInputStream();
            byte[] buf = new byte[8192];
            // The stream is read to its end in pieces of at most 8192 bytes, then closed with its
            // descriptor. An empty vCard yields an empty string.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int read; (read = fis.read(buf)) > 0; ) {
                bytes.write(buf, 0, read);
            }
            fis.close();
            // toString and getBytes both use the platform default charset, so the bytes written
            // match those read.
            String VCard = bytes.toString();
            vCard.add(VCard);
            // Each vCard is appended in turn, so the file ends up as the concatenation of all
            // contacts' vCards in cursor order.
            mFileOutputStream.write(VCard.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onPreExecute shows the progress bar and blocks the button, doInBackground runs writeVcards,
     * and onPostExecute opens the history screen and re-enables the button.
     */
    public class getvcf extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);
            btn_backup.setClickable(false);

        }

        @Override
        protected Object doInBackground(Object[] params) {

            writeVcards();

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {

            // Opened only after writing completes, so the history screen can list the finished
            // file.
            Intent intent = new Intent(VContactCardActivity.this, BackupHistory.class);
            startActivity(intent);

            progressBar.setVisibility(View.GONE);
            btn_backup.setVisibility(View.VISIBLE);
            btn_backup.setClickable(true);
            super.onPostExecute(o);
        }
    }

    private void showDialog() {
        // The "shownever" flag lives in a private preference file. Once the feedback form is
        // submitted, later calls show a toast instead of the dialog.
        final SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences("com.example.king.toggledemo.duplicatefiles", Context.MODE_PRIVATE);
        final RatingDialog ratingDialog = new RatingDialog.Builder(VContactCardActivity.this)
                .session(1)
                .threshold(4)
                .title(title)
                .icon(getResources().getDrawable(R.mipmap.ic_launcher))
                .titleTextColor(R.color.black)
                .negativeButtonText("Never")
                .positiveButtonTextColor(R.color.colorPrimary)
                .negativeButtonTextColor(R.color.colorPrimary)
                .feedbackTextColor(R.color.colorPrimary)
                .formTitle("Submit Feedback")
                .formHint("Tell us where we can improve")
                .formSubmitText("Submit")
                .formCancelText("Cancel")
                .ratingBarColor(R.color.colorAccent)
                .playstoreUrl(playStoreUrl)
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(String feedback) {
                        // The feedback is handed to the mail intent first, then the flag is saved.
                        // commit writes it synchronously before returning.
                        EmailUs(feedback);
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putBoolean("shownever", true);
                        editor.commit();
                    }
                }).build();
        if (sharedpreferences.getBoolean("shownever", false)) {
            Toast.makeText(VContactCardActivity.this, "Already Submitted", Toast.LENGTH_SHORT).show();
        } else {
            ratingDialog.show();
        }
    }

    /**
     * Builds a mailto intent whose subject carries the app name and package and whose body is the
     * feedback plus the device maker, model and Android release. Any failure, such as no app
     * handling it, is only logged.
     */
    public void EmailUs(String content) {
        try {
            String model = Build.MODEL;
            String manufacturer = Build.MANUFACTURER;
            Intent emailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:feedback@apps.example"));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Your Suggestion - " + getString(R.string.app_name) + "(" + getPackageName() + ")");
            emailIntent.putExtra(Intent.EXTRA_TEXT, content +
                    "\n\nDevice Manufacturer : " + manufacturer +
                    "\nDevice Model : " + model +
                    "\nAndroid Version : " + Build.VERSION.RELEASE);
            startActivityForResult(emailIntent, 9);
        } catch (Exception e) {
            Log.d("", e.toString());
        }
    }


    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        int id = item.getItemId();
        // The drawer is closed first, so it is shut whichever screen opens next.
        drawer.closeDrawers();
        switch (id) {
            case R.id.home:
                // Starts another instance of this screen on top of the current one.
                startActivity(new Intent(this, VContactCardActivity.class));
                break;
            case R.id.backuphistory:
                startActivity(new Intent(this, BackupHistory.class));
                break;
            case R.id.share:
                try {
                    Intent Shareintent = new Intent(android.content.Intent.ACTION_SEND);
                    Shareintent.setType("text/plain");
                    String shareBody = "Easy Contacts Backup & Restore - Export Contacts\n" +
                            "Easy to take backup & make it restore including share attachment your backup.\n" +
                            "- Export Contacts allow to take backup & import of your contacts in one tap\n" +
                            "- Show all backups history with date & time\n" +
                            "- Best contacts backup, sharing fulfilling all your sharing needs\n" +
                            "- Easy Manage Backups share and delete\n" +
                            "\n" +
                            "https://play.google.com/store/apps/details?id=" + getPackageName();

                    Shareintent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                    // The chooser is started with request code 9, the same code EmailUs uses.
                    startActivityForResult(Intent.createChooser(Shareintent, "Share via"), 9);
                } catch (Exception e) {
                    Log.d("", e.toString());
                }

                break;
            case R.id.rate:
                showDialog();
                break;
            case R.id.nav_privacy:
                uriparse(DisclosureActivity.strPrivacyUri);
                break;
            case R.id.nav_TermsofService:
                uriparse(DisclosureActivity.strTermsUri);
                break;

            case R.id.settings:
                startActivity(new Intent(this, SettingActvity.class));
                break;
        }

        // Returning false leaves the tapped item unmarked as selected in the drawer.
        return false;
    }

    /**
     * The flags open the page as a separate document in its own task, kept out of history. If no
     * app can view the URI, a store developer page is opened instead.
     */
    public void uriparse(String uri1) {
        Uri uri = Uri.parse(uri1);
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(viewIntent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("https://play.google.com/store/apps/developer?id=Sample+Studio")));
        }
    }
}
