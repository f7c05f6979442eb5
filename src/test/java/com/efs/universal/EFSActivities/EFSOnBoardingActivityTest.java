/*
 * Tests of the onboarding pager in its two modes, chosen by which boolean extra is set true. From
 * the splash, Next moves through pages 0 to 3, and on the last page Skip is hidden and Next reads
 * as the finish label. Finish then starts main and finishes onboarding. From the mirror tab, Skip
 * finishes without starting anything and clears the prefs flag for the screen-mirroring intro.
 * resetApp runs around each test so that flag starts true.
 */
package com.efs.universal.EFSActivities;

import static com.efs.universal.EFSActivities.ScreenTestSupport.idle;
import static com.efs.universal.EFSActivities.ScreenTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.efs.universal.tv.remote.alltvremote.control.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EFSOnBoardingActivityTest {

    @Before
    public void setUp() {
        ScreenTestSupport.resetApp();
    }

    @After
    public void tearDown() {
        ScreenTestSupport.resetApp();
    }

    /**
     * The extra's name picks the mode. The explicit component matches the built class, and the
     * idle lets the setup work posted during creation run.
     */
    private static EFSOnBoardingActivity start(String extra) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EFSOnBoardingActivity.class).putExtra(extra, true);
        EFSOnBoardingActivity onboarding = Robolectric.buildActivity(EFSOnBoardingActivity.class, intent).setup().get();
        idle();
        return onboarding;
    }

    @Test
    public void fromTheSplashNextWalksTheFourPagesThenOpensMain() {
        EFSOnBoardingActivity onboarding = start("isFromSplash");
        ViewPager pager = onboarding.findViewById(R.id.viewpager);
        TextView next = onboarding.findViewById(R.id.next_text_id);
        // Three clicks move the pager 0→1→2→3; after each click the current item must equal the
        // click count.
        for (int page = 1; page <= 3; page++) {
            next.performClick();
            idle();
            assertEquals(page, pager.getCurrentItem());
        }
        // On the last page, index 3, Skip is gone and Next shows finish_txt.
        assertEquals(View.GONE, onboarding.findViewById(R.id.skip_text_id).getVisibility());
        assertEquals(onboarding.getString(R.string.finish_txt), next.getText().toString());

        // The fourth click, on the finish label, leaves onboarding for main.
        next.performClick();
        idle();
        assertEquals(EFSMainActivity.class.getName(), shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
        assertTrue(onboarding.isFinishing());
    }

    @Test
    public void fromTheMirrorTabSkipGoesBackAndMarksTheIntroSeen() {
        // Fresh prefs start with the intro flag true, so the later false shows that Skip wrote it.
        assertTrue(prefs().isFirstTimeScreenMirroringIntro());
        EFSOnBoardingActivity onboarding = start("isFromScreenCast");
        onboarding.findViewById(R.id.skip_text_id).performClick();
        idle();
        assertTrue(onboarding.isFinishing());
        // A null next intent means no screen was started; onboarding only closes back to its
        // caller.
        assertNull(shadowOf(onboarding).getNextStartedActivity());
        assertFalse(prefs().isFirstTimeScreenMirroringIntro());
    }
}
