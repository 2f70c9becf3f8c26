/*
 * Builds a list of the files in the backup folder on external storage, one Contact row each with
 * file name, last-modified time and a rounded size, sorted newest first and shown in a
 * RecyclerView. onResume switches between the list and the empty-state layout. Tapping a row opens
 * a dialog with three choices: send the file through a share chooser (only when a network is
 * connected), view it with ACTION_VIEW, or delete it after a confirmation dialog. The static list
 * is shared state: row positions index it in openFile, sendFile and the static deleteFile. The
 * delete path passes its position through the deletePosition field, not as an argument.
 */
package com.ixneno.easycontact.backup.Activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ActionMode;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneno.easycontact.backup.Contact;
import com.ixneno.easycontact.backup.R;
import com.ixneno.easycontact.backup.Utils;
import com.ixneno.easycontact.backup.view.BackupListAdapter;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BackupHistory extends AppCompatActivity implements BackupListAdapter.ItemClickListener {
    /**
     * Replaced in every onCreate. Adapter positions, sendFile, openFile and deleteFile all index
     * into this one list, so a row removed here must also be removed from the adapter's view of
     * it.
     */
    public static ArrayList<Contact> list;
    public static final String EVENT_PARAM_VALUE_NO = "0";
    // The row's time text; DateDescending parses it back with the same pattern.
    private static final String TIME_FORMAT = "dd/MMM/yyyy HH:mm";
    public RecyclerView recyclerView;
    File file;
    long i;
    Context context;
    BackupListAdapter adapter;
    Toolbar toolbar;
    TextView txt_text;
    RelativeLayout rl_no_contacts_in_list;
    private ActionMode actionMode;
    private List<String> selectedIds = new ArrayList<>();
    private boolean isMultiSelect = false;
    /**
     * Set by the dialog's delete option just before delete() opens its confirmation. The OK
     * handler reads this field, not the original click position.
     */
    private int deletePosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        list = new ArrayList<Contact>();
        try {
            // The folder is the external storage root, then a separator, then Utils.BKP_FILEPATH.
            // The same path is rebuilt in openFile, sendFile and deleteFile.
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Utils.BKP_FILEPATH);
            // listFiles returns null when the folder is missing or unreadable; the list stays empty.
            File[] files = file.listFiles();
            for (File f : files == null ? new File[0] : files) {
                String fname = f.getName();
                // The pattern has minute precision, so seconds are dropped. Two files modified in
                // the same minute get equal strings and compare as equal in DateDescending.
                String date = new SimpleDateFormat(TIME_FORMAT).format(f.lastModified());
                String s = size(f.length());

                Contact p = new Contact(fname, date, s);
                list.add(p);
                // The list is sorted again after each add, so it is newest first once the loop
                // ends. With no files the loop body never runs.
                Collections.sort(list, new DateDescending());
            }

            // The layout and adapter are set up after the list is built, so the adapter starts
            // with the full sorted list.
            setContentView(R.layout.activity_vcffiles_list);
            recyclerView = findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            adapter = new BackupListAdapter(this, list);
            recyclerView.setAdapter(adapter);

            adapter.setClickListener(this);
            // Kept for the item dialog and the offline toast in sendFile.
            context = this;


            toolbar = findViewById(R.id.toolbar);
            txt_text = findViewById(R.id.toolbarText);
            rl_no_contacts_in_list = findViewById(R.id.rl_no_contacts_in_list);
            txt_text.setText("Backup History");

            toolbar.setNavigationIcon(R.drawable.back);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });


        } catch (Exception e) {
            // Any exception is printed and onCreate returns without rethrowing.
            e.printStackTrace();
        }
    }

    /**
     * Parses getTime() back into a date, so the newest comes first across days, months and years.
     */
    class DateDescending implements Comparator<Contact> {

        /**
         * Each DateDescending instance has its own formatter. A new comparator is created for each
         * sort call in onCreate.
         */
        private final SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);

        @Override
        public int compare(Contact d1, Contact d2) {
            // Descending order by time
            try {
                return format.parse(d2.getTime()).compareTo(format.parse(d1.getTime()));
            } catch (ParseException e) {
                // If either time fails to parse, the order falls back to reverse string order of
                // the raw time text.
                return d2.getTime().compareTo(d1.getTime());
            }
        }
    }

    /**
     * Picks the largest 1024-based unit whose value is strictly above 1, then rounds to a whole
     * number. For example, 1536 bytes gives k = 1.5 and m below 1, so the result is "2KB". Exactly
     * 1024 bytes gives k = 1.0, which is not above 1, so the result is "1024B". Zero gives "0B".
     */
    public String size(long size) {
        String hrSize = null;
        double b = size;
        double k = size / 1024.0;
        double m = ((size / 1024.0) / 1024.0);
        double g = (((size / 1024.0) / 1024.0) / 1024.0);
        double t = ((((size / 1024.0) / 1024.0) / 1024.0) / 1024.0);

        // The "0" pattern has no decimals and uses DecimalFormat's default half-even rounding, so
        // 2.5 becomes "2" and 1.5 becomes "2".
        DecimalFormat dec = new DecimalFormat("0");

        if (t > 1) {
            hrSize = dec.format(t).concat("TB");
        } else if (g > 1) {
            hrSize = dec.format(g).concat("GB");
        } else if (m > 1) {
            hrSize = dec.format(m).concat("MB");
        } else if (k > 1) {
            hrSize = dec.format(k).concat("KB");
        } else {
            hrSize = dec.format(b).concat("B");
        }
        return hrSize;
    }

    @Override
    protected void onResume() {

        super.onResume();
        // An empty list hides the RecyclerView and shows the no-contacts layout. Otherwise the
        // adapter is refreshed.
        if (list.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            rl_no_contacts_in_list.setVisibility(View.VISIBLE);

        } else {
            recyclerView.setVisibility(View.VISIBLE);
            rl_no_contacts_in_list.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(View view, final int position) {
        // A new dialog is built on each tap. The final position is captured by all three option
        // handlers.
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.vcf_list_dialog);
        // The transparent window background lets the dialog layout's own background show instead
        // of the default frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LinearLayout linearsend = dialog.findViewById(R.id.linearsend);
        LinearLayout linearview = dialog.findViewById(R.id.linearview);
        LinearLayout lineardelete = dialog.findViewById(R.id.lineardelete);

        linearsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFile(position);

                dialog.dismiss();

            }
        });

        linearview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFile(position);
                dialog.dismiss();


            }
        });


        lineardelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes the row to delete() through a field, because delete() takes no argument.
                deletePosition = position;
                delete();

                dialog.dismiss();

            }
        });


        dialog.show();
    }

    /**
     * Rebuilds the full path from the backup folder and the row's file name, then offers it to
     * viewer apps as a vCard content URI.
     */
    public final void openFile(int position) {
        File file = new File(list.get(position).getFilename());
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Utils.BKP_FILEPATH);
        // Concatenating the File uses its toString, which here is just the file name it was built
        // from.
        String pathfile = folder.getAbsolutePath() + File.separator + file;

        try {

            Log.d(getClass().getName(), "selected file " + folder.toString());

            Intent intent = new Intent(Intent.ACTION_VIEW);

            // FileProvider.getUriForFile needs the authority string to match a provider declared
            // for the app. The file must also lie under a path that provider covers, or it throws
            // IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(this, "com.ixneno.easycontact.backup", new File(pathfile));
            intent.setDataAndType(uri, "text/x-vcard");
            // Grants the chosen viewer read access to the content URI. Without this flag it could
            // not open the file.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // If no app can handle the intent, the ActivityNotFoundException is caught and nothing
            // is shown.
            startActivity(Intent.createChooser(intent, getApplicationContext().getResources().getString(R.string.restore_backup_file)));
        } catch (ActivityNotFoundException e1) {

        }
    }

    /**
     * Shares the row's file through an ACTION_SEND chooser, but only when a network is active.
     * Otherwise it shows a toast.
     */
    public final void sendFile(int position) {

        boolean isOnline = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // Online means there is an active network that reports both connected and available. A
            // missing ConnectivityManager leaves this false.
            isOnline = (activeNetwork != null && activeNetwork.isConnected() && activeNetwork.isAvailable());
        }

        if (isOnline) {

            File file = new File(list.get(position).getFilename());
            File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Utils.BKP_FILEPATH);
            String pathfile = folder.getAbsolutePath() + File.separator + file;
            Uri uri = FileProvider.getUriForFile(this, "com.ixneno.easycontact.backup", new File(pathfile));
            Log.i("", "data:uri " + uri);

            // The file travels as EXTRA_STREAM with a vCard MIME type. The read-URI flag lets the
            // receiving app open it.
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

            emailIntent.setType("text/x-vcard");

            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"h"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Vcf file");
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Body of email");
            startActivity(Intent.createChooser(emailIntent, "Email:"));
        } else {
            Toast.makeText(context, "Please check your network connection!", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Static, and reads the static list by position. It returns File.delete's result, which is
     * false when the file is missing or cannot be removed.
     */
    public static boolean deleteFile(int position) {
        File file = new File(list.get(position).getFilename());
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Utils.BKP_FILEPATH);
        String pathfile = folder.getAbsolutePath() + File.separator + file;
        File f = new File(pathfile);
        return f.delete();

    }


    /**
     * Shows a confirmation dialog. OK deletes the file at deletePosition, and cancel only closes
     * the dialog.
     */
    public void delete() {
        final Dialog dialog = new Dialog(BackupHistory.this);
        dialog.setContentView(R.layout.delete_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView buttonOk = dialog.findViewById(R.id.buttonokdelete);
        TextView buttoncancel = dialog.findViewById(R.id.buttoncanceldelete);


        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (deleteFile(deletePosition)) {

                    // The row is removed only when the file deletion succeeded, so the list keeps
                    // matching the folder contents. The adapter is notified in either case.
                    list.remove(deletePosition);


                }

                adapter.notifyDataSetChanged();
                dialog.dismiss();

            }
        });

        buttoncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
