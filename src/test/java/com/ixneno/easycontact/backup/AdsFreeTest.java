/*
 * Starts the ads-free screen under Robolectric and checks three things in one pass: its toolbar
 * title, the toast from tapping its row, and that the toolbar's up button finishes the screen.
 */
package com.ixneno.easycontact.backup;

import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixneno.easycontact.backup.Activity.Ads_freeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The ads-free screen. */
@RunWith(RobolectricTestRunner.class)
public class AdsFreeTest {

    @Test
    public void showsItsTitleToastsOnTheRowAndClosesOnBack() {
        Ads_freeActivity screen = Robolectric.setupActivity(Ads_freeActivity.class);
        assertEquals("Ads Free", ((TextView) screen.findViewById(R.id.toolbarText)).getText().toString());
        screen.findViewById(R.id.addfree).performClick();
        assertEquals("ads free", ShadowToast.getTextOfLatestToast());
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // The up button is found by its type, not by an id: every ImageButton child of the toolbar
        // is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // isFinishing becomes true once finish() has been called, which is what the up button is
        // expected to do.
        assertTrue(screen.isFinishing());
    }
}
