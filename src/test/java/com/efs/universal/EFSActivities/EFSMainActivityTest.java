/*
 * Robolectric tests of the main screen's bottom bar. Tapping a tab swaps currentFragment, sets the
 * tapped bar's alpha to 1 and dims home to 0.4, and a tab visited again shows the same fragment
 * object. Back from another tab returns to home, and Back on home opens an exit dialog whose "yes"
 * finishes the activity. A second test checks that the settings tab's theme label still reads the
 * chosen theme after main is stopped and restarted. Each test starts and ends with resetApp, so
 * prefs, ads and the database start fresh.
 */
package com.efs.universal.EFSActivities;

import static com.efs.universal.EFSActivities.ScreenTestSupport.idle;
import static com.efs.universal.EFSActivities.ScreenTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.efs.universal.tv.remote.alltvremote.control.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.mirror.MirrorFragment;
import app.mirror.RecentRemotesFragment;
import app.mirror.ThemeSettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class EFSMainActivityTest {

    @Before
    public void setUp() {
        ScreenTestSupport.resetApp();
    }

    @After
    public void tearDown() {
        ScreenTestSupport.resetApp();
    }

    /**
     * Clicks, then runs 100 ms of main-looper time so the fragment change posted by the click has
     * happened before the test reads currentFragment.
     */
    private static void tap(EFSMainActivity main, int id) {
        main.findViewById(id).performClick();
        idle();
    }

    @Test
    public void tabsSwitchAndKeepTheirScreensAndBackAsksBeforeLeaving() {
        EFSMainActivity main = Robolectric.buildActivity(EFSMainActivity.class).setup().get();
        idle();
        // The recent-remotes home fragment is the first one shown.
        assertTrue(main.currentFragment instanceof RecentRemotesFragment);

        tap(main, R.id.bar_mirror_layout);
        assertTrue(main.currentFragment instanceof MirrorFragment);
        MirrorFragment mirror = (MirrorFragment) main.currentFragment;
        // A delta of 0 demands the exact alpha values: 1 for the selected bar and 0.4 for a dimmed
        // one.
        assertEquals(1f, main.mirrorBarLayout.getAlpha(), 0f);
        assertEquals(0.4f, main.homeBarLayout.getAlpha(), 0f);

        tap(main, R.id.bar_setting_layout);
        assertTrue(main.currentFragment instanceof ThemeSettingsFragment);
        tap(main, R.id.bar_mirror_layout);
        // assertSame proves the mirror fragment is kept and shown again rather than rebuilt, and
        // isAdded shows it is still attached.
        assertSame(mirror, main.currentFragment);
        assertTrue(mirror.isAdded());

        // Back on another tab returns home; on home it asks, and "yes" leaves.
        main.onBackPressed();
        idle();
        assertTrue(main.currentFragment instanceof RecentRemotesFragment);
        assertEquals(1f, main.homeBarLayout.getAlpha(), 0f);
        // The first Back only switched to home and did not finish the activity.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // The second Back on home shows a dialog; the latest dialog is the exit prompt, and its
        // "yes" button finishes main.
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.yes).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void themeLabelKeepsTheChosenThemeWhenMainComesBack() {
        // Theme index 2 is stored before main is built, and the label is expected to read the
        // dark_txt string.
        prefs().setSelectedTheme(2);
        ActivityController<EFSMainActivity> controller = Robolectric.buildActivity(EFSMainActivity.class).setup();
        EFSMainActivity main = controller.get();
        idle();
        // Mirror is opened first, so settings is reached from a tab other than home.
        tap(main, R.id.bar_mirror_layout);
        tap(main, R.id.bar_setting_layout);
        ThemeSettingsFragment settings = (ThemeSettingsFragment) main.currentFragment;
        assertEquals(main.getString(R.string.dark_txt), settings.binding.txtSelectedTheme.getText().toString());

        // The same settings fragment is read again after the stop and restart cycle.
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals(main.getString(R.string.dark_txt), settings.binding.txtSelectedTheme.getText().toString());
    }
}
