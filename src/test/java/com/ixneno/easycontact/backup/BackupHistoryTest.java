/*
 * Drives the backup history screen under Robolectric against real files in the backup folder on
 * the emulated external storage. Each test writes backups with chosen sizes and modification
 * times, then opens the screen. It reaches rows through row(), which scrolls and lays out the
 * RecyclerView so off-screen holders exist. Row actions go through the dialog a row click opens,
 * and deletions through a confirm dialog pressed by confirm(). Started intents are read back from
 * the activity's shadow, and each read removes the intent it returns.
 */
package com.ixneno.easycontact.backup;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixneno.easycontact.backup.Activity.BackupHistory;
import com.ixneno.easycontact.backup.view.BackupListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Locale;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The backup history list; send, view and delete one backup; select and delete several. */
@RunWith(RobolectricTestRunner.class)
public class BackupHistoryTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private File folder;
    private BackupHistory activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // FileProvider caches its roots across tests, and each test has its own external storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The folder is created here so every test starts with an empty but existing backup
        // folder; the placeholder test deletes it to cover the missing case.
        folder = new File(Environment.getExternalStorageDirectory(), Utils.BKP_FILEPATH);
        folder.mkdirs();
    }

    /** A backup of the given size, last modified at the given "yyyy-MM-dd HH:mm". */
    private File backup(String name, int size, String modified) throws Exception {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The contents are zero bytes; only the length matters, because it drives the size
            // column.
            out.write(new byte[size]);
        }
        // The pattern is parsed in the default time zone, and the screen's formatted time is
        // expected to read back the same hour and minute.
        file.setLastModified(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(modified).getTime());
        return file;
    }

    private File[] backups(int count) throws Exception {
        File[] files = new File[count];
        for (int i = 0; i < count; i++) {
            // Each later index gets a later day, so the newest-first list shows them in reverse:
            // with count 3, position 0 is Contacts_2 and position 2 is Contacts_0.
            files[i] = backup("Contacts_" + i + ".vcf", 100, String.format("2026-12-%02d 10:00", i + 1));
        }
        return files;
    }

    private void open() {
        activity = Robolectric.setupActivity(BackupHistory.class);
        list = activity.findViewById(R.id.recycler_view);
        shadowOf(getMainLooper()).idle();
    }

    private View row(int position) {
        // A RecyclerView only keeps holders for rows it has laid out. The row is therefore
        // scrolled into range, and the list is measured and laid out at a fixed 480 by 800, before
        // the holder is looked up; otherwise findViewHolderForAdapterPosition gives null for
        // unbound rows.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String rowText(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private void choose(int position, int action) {
        row(position).performClick();
        // The row click shows a dialog of actions, and the action id is looked up in the latest
        // dialog, so this depends on that click having just opened it.
        ShadowDialog.getLatestDialog().findViewById(action).performClick();
    }

    /** The intent that the chooser started by this row action offers. */
    private Intent chosen(int position, int action) {
        choose(position, action);
        // The activity starts a chooser, and the intent the user would pick from is carried in the
        // chooser's EXTRA_INTENT extra.
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private void confirm(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        // Both OK and Cancel must close the dialog; the idle then runs the posted work, so the
        // adapter count read next is current.
        assertFalse(dialog.isShowing());
        shadowOf(getMainLooper()).idle();
    }

    /** Clicks the action mode's menu item that shows this title. */
    private void actionItem(String title) {
        // Advancing the main looper's clock by a second lets delayed work posted as action mode
        // opens run, so its menu items are in the view tree before the search.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(title, clickText(activity.getWindow().getDecorView(), title));
        shadowOf(getMainLooper()).idle();
    }

    private static boolean clickText(View view, String text) {
        // contentEquals compares against any CharSequence, so styled text still matches. Hidden
        // views are skipped, so a copy of the title in a closed menu is not clicked.
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        // The search goes depth-first over children, and the first shown match ends it; false
        // means no shown TextView carried the title.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void listsBackupsNewestFirstWithDateAndSize() throws Exception {
        backup("Contacts_a.vcf", 1536, "2026-11-20 09:15");
        backup("Contacts_b.vcf", 100, "2026-12-05 18:40");
        backup("Contacts_c.vcf", 5 * 1024 * 1024, "2025-12-30 07:00");
        open();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("Contacts_b.vcf", rowText(0, R.id.file_name));
        // The time column shows the day, the abbreviated month and the year, then the hour and
        // minute of the file's last modification.
        assertEquals("05/Dec/2026 18:40", rowText(0, R.id.file_path));
        assertEquals("100B", rowText(0, R.id.file_size));
        assertEquals("Contacts_a.vcf", rowText(1, R.id.file_name));
        // 1536 bytes is 1.5 KB and shows as 2KB, so sizes round rather than truncate; likewise 5 *
        // 1024 * 1024 bytes shows as 5MB.
        assertEquals("2KB", rowText(1, R.id.file_size));
        assertEquals("Contacts_c.vcf", rowText(2, R.id.file_name));
        assertEquals("5MB", rowText(2, R.id.file_size));
    }

    @Test
    public void anEmptyOrMissingFolderShowsThePlaceholder() {
        open();
        // An existing but empty folder hides the list and shows the placeholder.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_no_contacts_in_list).getVisibility());

        assertTrue(folder.delete());
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_no_contacts_in_list).getVisibility());
    }

    @Test
    public void sendOnlineSharesTheFileAndOfflineToasts() throws Exception {
        backups(2);
        open();
        Intent send = chosen(1, R.id.linearsend);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("content://com.ixneno.easycontact.backup/backups/Contacts_0.vcf"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));

        // With no active network, the send action toasts instead of starting the chooser. The
        // assertNull below also relies on the first chooser having been read and removed above.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        choose(1, R.id.linearsend);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Please check your network connection!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewOpensTheFileAsAVCard() throws Exception {
        backups(2);
        open();
        Intent view = chosen(0, R.id.linearview);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/x-vcard", view.getType());
        // With two backups, Contacts_1 sits at position 0, and it is offered through the
        // FileProvider content URI rather than a file path.
        assertEquals(Uri.parse("content://com.ixneno.easycontact.backup/backups/Contacts_1.vcf"), view.getData());
    }

    @Test
    public void deleteRemovesFileAndRowOnlyAfterOk() throws Exception {
        File[] files = backups(3);
        open();
        choose(1, R.id.lineardelete);
        // Cancel is tried first: the file and all three rows must survive it before OK is pressed
        // on the same row.
        confirm(R.id.buttoncanceldelete);
        assertTrue(files[1].exists());
        assertEquals(3, list.getAdapter().getItemCount());

        choose(1, R.id.lineardelete);
        confirm(R.id.buttonokdelete);
        assertFalse(files[1].exists());
        assertEquals(2, list.getAdapter().getItemCount());
        // Position 1 held Contacts_1, so the two rows left, newest first, are Contacts_2 and then
        // Contacts_0.
        assertEquals("Contacts_2.vcf", rowText(0, R.id.file_name));
        assertEquals("Contacts_0.vcf", rowText(1, R.id.file_name));
    }

    @Test
    public void selectedRowsAreDeletedFromActionMode() throws Exception {
        File[] files = backups(4);
        open();
        // Rows 0 to 3 hold Contacts_3 down to Contacts_0. The long click selects row 0 and starts
        // action mode, and later plain clicks toggle selection. The two clicks on row 3 cancel
        // each other, which leaves Contacts_3 and Contacts_1 selected.
        row(0).performLongClick();
        row(2).performClick();
        row(3).performClick();
        row(3).performClick();
        actionItem("Delete");
        confirm(R.id.buttonokdelete);
        assertFalse(files[3].exists());
        assertFalse(files[1].exists());
        assertTrue(files[2].exists() && files[0].exists());
        assertEquals(2, list.getAdapter().getItemCount());

        // Long-clicking row 0, now Contacts_2, selects only that row; delete() is then called on
        // the adapter directly instead of through the menu.
        row(0).performLongClick();
        ((BackupListAdapter) list.getAdapter()).delete();
        confirm(R.id.buttonokdelete);
        assertFalse(files[2].exists());
        assertEquals(1, list.getAdapter().getItemCount());
        ((BackupListAdapter) list.getAdapter()).delete();
        // No row has been selected since the last delete, so confirming this one must leave
        // Contacts_0 on disk.
        confirm(R.id.buttonokdelete);
        assertTrue(files[0].exists());
    }

    @Test
    public void selectAllThenDeleteRemovesEveryBackupBeyondTheScreen() throws Exception {
        backups(15);
        open();
        // Fifteen rows do not all fit the 800-pixel-high list, so Select all and Delete must act
        // on rows that were never bound, not just the visible ones.
        row(0).performLongClick();
        actionItem("Select all");
        assertEquals("Contacts_0.vcf", rowText(14, R.id.file_name));
        actionItem("Delete");
        confirm(R.id.buttonokdelete);
        assertEquals(0, folder.listFiles().length);
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
