/*
 * Checks the splash screen's timed routing and the disclosure's accept button under Robolectric.
 * screenAfterSplash starts the splash, advances the main looper in two steps and returns the class
 * name of the screen it opens. The first test calls it before and after storing the terms flag
 * through AppPref. The second clicks accept and checks the stored flag, the next screen and that
 * the disclosure finishes.
 */
package com.ixneno.easycontact.backup;

import android.content.Context;
import android.content.Intent;

import com.ixneno.easycontact.backup.Activity.DisclosureActivity;
import com.ixneno.easycontact.backup.Activity.Splash_Activity;
import com.ixneno.easycontact.backup.Activity.VContactCardActivity;
import com.ixneno.easycontact.backup.view.AppPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start and accepting the disclosure. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private String screenAfterSplash() {
        Splash_Activity splash = Robolectric.setupActivity(Splash_Activity.class);
        // The 2900 and 100 ms steps together make 3000 ms, pinning the start to the last 100 ms
        // before 3 seconds.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        // This call consumes the intent, so a second call with a new splash reads only that
        // splash's start.
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashOpensDisclosureUntilTermsAreAcceptedThenMainScreen() {
        // Without the flag the splash opens the disclosure; once it is stored, the same helper
        // reaches the main screen.
        assertEquals(DisclosureActivity.class.getName(), screenAfterSplash());
        AppPref.setIsTermsAccept(context, true);
        assertEquals(VContactCardActivity.class.getName(), screenAfterSplash());
    }

    @Test
    public void acceptStoresTheFlagAndOpensTheMainScreen() {
        DisclosureActivity disclosure = Robolectric.setupActivity(DisclosureActivity.class);
        // The flag is false here, so the click below is what sets it.
        assertFalse(AppPref.IsTermsAccept(context));
        disclosure.findViewById(R.id.accept).performClick();
        assertTrue(AppPref.IsTermsAccept(context));
        Intent next = shadowOf(disclosure).getNextStartedActivity();
        assertEquals(VContactCardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(disclosure.isFinishing());
    }
}
