/*
 * Drives the app under Robolectric from the splash screen through every activity it goes on to
 * start, printing each screen's visible text. Before any screen opens, start() grants the contact
 * and storage permissions, registers ContactsProvider under the contacts authority and seeds it
 * from the "contacts" system property. It then follows each started intent: classOf resolves the
 * target class, and show prints the screen by walking its view tree through collect.
 */
package com.ixneno.easycontact.backup;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.contacts.ContactsProvider;
import com.ixneno.easycontact.backup.Activity.Splash_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, as a user would: the launcher screen, then whatever it
 * opens, accepting the disclosure when it is shown. Each screen's text is printed.
 * Run: mvn -q test -Dtest=StartApp (surefire leaves it out of the plain test run by its name).
 * Contacts to back up: -Dcontacts="Ann Lee:555-0101,Bob Ray:555-0102".
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The provider must be registered before the inserts below, because they reach it through
        // the content resolver.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // With no property the default "" splits to one empty entry, which has no colon and
        // inserts nothing; "Ann Lee:555-0101,Bob Ray:555-0102" gives two entries.
        for (String contact : System.getProperty("contacts", "").split(",")) {
            if (contact.contains(":")) {
                ContentValues values = new ContentValues();
                values.put(ContactsContract.Contacts.DISPLAY_NAME, contact.split(":")[0]);
                values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, contact.split(":")[1]);
                app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values);
            }
        }
        Activity activity = Robolectric.setupActivity(Splash_Activity.class);
        show(activity);
        // Advances the clock by 3 seconds, the delay after which the splash starts its next
        // screen, as StartTest pins down.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next;
        // getNextStartedActivity consumes the intent, so the loop ends once the current screen
        // starts nothing more.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            // Building from the intent itself hands the new activity its extras; setup() runs it
            // through create, start and resume.
            activity = Robolectric.buildActivity(classOf(next), next).setup().get();
            shadowOf(activity.getMainLooper()).idle();
            show(activity);
            // Only screens with an accept view get clicked; the activity that click starts is
            // picked up on the next pass.
            if (activity.findViewById(R.id.accept) != null) {
                activity.findViewById(R.id.accept).performClick();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // Resolves the explicit target class and wraps an unknown class name as
            // IllegalStateException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void show(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        // Prints a header with the class's simple name, then each collected text on its own
        // indented line.
        System.out.println("== " + activity.getClass().getSimpleName() + " ==" + text);
    }

    private static void collect(View view, StringBuilder text) {
        // A view that is not visible is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too, so their labels are printed; empty texts add nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
