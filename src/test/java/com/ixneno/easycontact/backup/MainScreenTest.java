/*
 * Exercises the main screen under Robolectric, with a contacts provider registered at the platform
 * authority and seeded with two contacts before each test. Most tests grant the three permissions
 * first, then drive the screen through clicks and drawer items. They read back what the screen
 * started from the activity's shadow, and each read removes the intent it returns. The backup
 * tests poll until the background task has started Backup History, then inspect the vCard file it
 * wrote in the backup folder.
 */
package com.ixneno.easycontact.backup;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.providers.contacts.ContactsProvider;
import com.ixneno.easycontact.backup.Activity.BackupHistory;
import com.ixneno.easycontact.backup.Activity.DisclosureActivity;
import com.ixneno.easycontact.backup.Activity.SettingActvity;
import com.ixneno.easycontact.backup.Activity.VContactCardActivity;
import com.ixneno.easycontact.backup.view.AppPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Permissions and the total, the backup, opening the contacts, the drawer and the rating. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The order matters: denyAll sends its results in this same order, and the rationale test
     * singles out index 0.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // A fresh provider is registered for each test, so the two seeded contacts are the only
        // ones the screen can count.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        addContact("Ann Lee", "555-0101");
        addContact("Bob Ray", "555-0102");
    }

    private void addContact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        // Both values go into a single insert, and the total and vCard checks below expect each
        // call to yield one contact with that number.
        app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values);
    }

    private VContactCardActivity grantedMainScreen() {
        // The permissions are granted before setupActivity, so the screen sees them from its first
        // check; the idle then runs the work it posted.
        shadowOf(app).grantPermissions(PERMISSIONS);
        VContactCardActivity activity = Robolectric.setupActivity(VContactCardActivity.class);
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private Intent navigate(VContactCardActivity activity, int item) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // performIdentifierAction runs the item's selection handling as a tap would. Reading the
        // next started intent also removes it, so each call sees only its own item's intent.
        nav.getMenu().performIdentifierAction(item, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Answers the pending permission request as the system does when the user denies all. */
    private void denyAll(VContactCardActivity activity) {
        // Under Robolectric the permission request is itself a started activity; answering it with
        // receiveResult routes the results to the activity's permission callback.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        // There is one DENIED for each name, matching PERMISSIONS index for index.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, PERMISSIONS)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, denied);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
    }

    @Test
    public void grantedPermissionsShowTheContactTotal() {
        TextView total = grantedMainScreen().findViewById(R.id.txt_totalContacts);
        assertEquals("Total : 2 Contacts", total.getText().toString());
    }

    @Test
    public void deniedPermissionsAskAgainWithRationaleAndOpenSettingsWhenDeniedForGood() {
        VContactCardActivity activity = Robolectric.setupActivity(VContactCardActivity.class);
        for (String permission : PERMISSIONS) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        denyAll(activity);
        // While a rationale is still allowed for every permission, a denial shows no dialog. The
        // next denyAll only passes if a fresh request was started in the meantime.
        assertNull(ShadowDialog.getLatestDialog());

        // Once READ_CONTACTS no longer offers a rationale, the denial is treated as permanent, and
        // the screen must send the user to its settings page through an alert.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[0], false);
        denyAll(activity);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this app's details page through a package: URI built from
        // the package name.
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), settings.getData());
        assertFalse(alert.isShowing());
    }

    /** Taps Backup and waits for the task to end, which opens Backup History. */
    private Intent backUp(VContactCardActivity activity) throws InterruptedException {
        activity.findViewById(R.id.backup).performClick();
        Intent next = null;
        // The loop runs up to 250 rounds of 20 ms, about five seconds in all, and each round idles
        // the main looper so results posted by the background task are delivered. If nothing
        // starts, next stays null and the assertion below fails with a NullPointerException.
        for (int i = 0; i < 250 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(BackupHistory.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void backupWritesEveryContactsVCardAndOpensHistory() throws Exception {
        VContactCardActivity activity = grantedMainScreen();
        Intent next = backUp(activity);
        File[] files = new File(Environment.getExternalStorageDirectory(), Utils.BKP_FILEPATH).listFiles();
        assertEquals(1, files.length);
        // The name holds a two-digit day, a three-letter month, a four-digit year and six time
        // digits.
        assertTrue(files[0].getName(), files[0].getName().matches("Contacts_\\d\\d_[A-Za-z]{3}_\\d{4}_\\d{6}\\.vcf"));
        String vcf = new String(Files.readAllBytes(files[0].toPath()));
        // The card is vCard 2.1 with CRLF line ends: an empty first N field with the whole display
        // name in the second, then FN, then the number as a CELL phone.
        assertTrue(vcf, vcf.contains("BEGIN:VCARD\r\nVERSION:2.1\r\nN:;Ann Lee;;;\r\nFN:Ann Lee\r\nTEL;CELL:555-0101\r\nEND:VCARD"));
        assertTrue(vcf, vcf.contains("FN:Bob Ray\r\nTEL;CELL:555-0102\r\nEND:VCARD"));
        // Both stored times must be set once a backup has run.
        assertFalse(AppPref.getlasttime(app).isEmpty());
        assertFalse(AppPref.getlastremindertime(app).isEmpty());

        // Building BackupHistory from the intent the backup started fills its static list, whose
        // first entry must be the file just written.
        Robolectric.buildActivity(BackupHistory.class, next).setup();
        assertEquals(files[0].getName(), BackupHistory.list.get(0).getFilename());
    }

    @Test
    public void backupWithNoContactsToastsAndStillOpensHistory() throws Exception {
        // Registering again replaces the seeded provider with an empty one before the screen
        // opens, so the backup finds no contacts.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        backUp(grantedMainScreen());
        assertEquals("No Contacts in Your Phone", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backupKeepsLongVCardsWholeAndClosesWhatItOpens() throws Exception {
        // A 9000-character name makes each card long. The loop numbers run from 555-010 to
        // 555-0139, and the card for 555-0139 is checked whole at the end.
        String name = new String(new char[9000]).replace('\0', 'a');
        for (int i = 0; i < 40; i++) {
            addContact(name, "555-01" + i);
        }
        VContactCardActivity activity = grantedMainScreen();
        // Open descriptors are counted through /proc/self/fd before and after the backup; fewer
        // than ten new ones for 40 contacts means handles were not left open per contact.
        int open = new File("/proc/self/fd").list().length;
        backUp(activity);
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
        File[] files = new File(Environment.getExternalStorageDirectory(), Utils.BKP_FILEPATH).listFiles();
        String vcf = new String(Files.readAllBytes(files[0].toPath()));
        assertTrue(vcf.contains("FN:" + name + "\r\nTEL;CELL:555-0139\r\nEND:VCARD"));
    }

    @Test
    public void backupRemakesAMissingFolderAndReportsOneItCantWrite() throws Exception {
        VContactCardActivity activity = grantedMainScreen();
        File folder = new File(Environment.getExternalStorageDirectory(), Utils.BKP_FILEPATH);
        // The folder is removed so the next backup must create it again.
        assertTrue(folder.delete());
        backUp(activity);
        assertEquals(1, folder.listFiles().length);

        for (File file : folder.listFiles()) {
            file.delete();
        }
        // A plain file now sits where the folder should be, so the backup can neither use nor
        // create the folder and must toast and open nothing.
        assertTrue(folder.delete() && folder.createNewFile());
        activity.findViewById(R.id.backup).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Backup failed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void tappingTheTotalOpensTheContacts() {
        VContactCardActivity activity = grantedMainScreen();
        activity.findViewById(R.id.txt_totalContacts).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The total links to the device's contact list through ACTION_VIEW on the Contacts URI.
        assertEquals(ContactsContract.Contacts.CONTENT_URI, intent.getData());
    }

    @Test
    public void drawerItemsOpenTheirScreensAndLinks() {
        VContactCardActivity activity = grantedMainScreen();
        assertEquals(VContactCardActivity.class.getName(), navigate(activity, R.id.home).getComponent().getClassName());
        assertEquals(BackupHistory.class.getName(), navigate(activity, R.id.backuphistory).getComponent().getClassName());
        assertEquals(SettingActvity.class.getName(), navigate(activity, R.id.settings).getComponent().getClassName());
        assertEquals(Uri.parse(DisclosureActivity.strPrivacyUri), navigate(activity, R.id.nav_privacy).getData());
        assertEquals(Uri.parse(DisclosureActivity.strTermsUri), navigate(activity, R.id.nav_TermsofService).getData());
        // Share opens a chooser, and its inner intent carries plain text ending in a store listing
        // query for this package.
        Intent share = navigate(activity, R.id.share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));
    }

    @Test
    public void lowRatingFeedbackIsMailedOnceThenAlreadySubmitted() {
        VContactCardActivity activity = grantedMainScreen();
        navigate(activity, R.id.rate);
        Dialog rating = ShadowDialog.getLatestDialog();
        ((RatingBar) rating.findViewById(R.id.dialog_rating_rating_bar)).setRating(2);
        ((EditText) rating.findViewById(R.id.dialog_rating_feedback)).setText("Too slow");
        // A two-star rating with feedback text, submitted here, takes the mail path checked below.
        rating.findViewById(R.id.dialog_rating_button_feedback_submit).performClick();

        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("mailto:feedback@apps.example"), mail.getData());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body is the typed feedback, then a blank line, then details about the device.
        assertTrue(text, text.startsWith("Too slow\n\nDevice Manufacturer : "));
        assertTrue(text, text.contains("Android Version : "));

        // The reset means a null latest dialog proves the second Rate opened none: the screen
        // remembers the submission and only toasts.
        ShadowDialog.reset();
        navigate(activity, R.id.rate);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Already Submitted", ShadowToast.getTextOfLatestToast());
    }
}
