package com.efs.universal.EFSActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.ads.InterstitialAdManager;
import app.ir.AppPrefs;

import com.efs.universal.tv.remote.alltvremote.control.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {

    @Before
    public void setUp() {
        AppPrefs.instance = null;
        InterstitialAdManager.getInstance().reset();
    }

    /** The splash as the launcher starts it: once its ads have failed, Continue opens the next screen. */
    private Intent continueFromSplash() {
        Landing_Activity splash = Robolectric.buildActivity(Landing_Activity.class).setup().get();
        View button = splash.findViewById(R.id.contine_btn);
        for (int i = 0; i < 100 && button.getVisibility() != View.VISIBLE; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstStartOpensOnboardingLaterStartsOpenMain() {
        Intent first = continueFromSplash();
        assertEquals(EFSOnBoardingActivity.class.getName(), first.getComponent().getClassName());
        assertTrue(first.getBooleanExtra("isFromSplash", false));

        Intent later = continueFromSplash();
        assertEquals(EFSMainActivity.class.getName(), later.getComponent().getClassName());
    }
}
