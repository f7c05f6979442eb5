/*
 * Tests of the splash screen. They cover which screen Continue opens on the first and later
 * starts, how the device language is stored on first start and applied later, and that stored ad
 * settings survive when the remote-config fetch fails. setUp drops the prefs singleton and resets
 * the interstitial manager. Prefs are not reset between the two splash runs inside one test, so
 * the second run sees the first run's state. tearDown puts back the default locale a test may have
 * changed.
 */
package com.efs.universal.EFSActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.ads.InterstitialAdManager;
import app.ir.AppPrefs;

import com.efs.universal.tv.remote.alltvremote.control.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {
    /**
     * JUnit builds a new instance for each test, so this captures the locale before that test's
     * setDefault.
     */
    private final Locale deviceLocale = Locale.getDefault();

    @Before
    public void setUp() {
        AppPrefs.instance = null;
        InterstitialAdManager.getInstance().reset();
    }

    @After
    public void tearDown() {
        Locale.setDefault(deviceLocale);
    }

    /** The splash as the launcher starts it: once its ads have failed, Continue opens the next screen. */
    private Intent continueFromSplash() {
        Landing_Activity splash = Robolectric.buildActivity(Landing_Activity.class).setup().get();
        View button = splash.findViewById(R.id.contine_btn);
        // Continue stays hidden until the splash's ads have failed. The loop gives it up to 100
        // steps of 100 ms, 10 s of looper time, to appear.
        for (int i = 0; i < 100 && button.getVisibility() != View.VISIBLE; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Continue finishes the splash as well as starting the next screen.
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstStartOpensOnboardingLaterStartsOpenMain() {
        // On the first start, Continue opens onboarding with isFromSplash set true.
        Intent first = continueFromSplash();
        assertEquals(EFSOnBoardingActivity.class.getName(), first.getComponent().getClassName());
        assertTrue(first.getBooleanExtra("isFromSplash", false));

        // The same prefs carry over from the first run, and that run's state makes Continue open
        // main this time.
        Intent later = continueFromSplash();
        assertEquals(EFSMainActivity.class.getName(), later.getComponent().getClassName());
    }

    @Test
    public void firstStartStoresTheDeviceLanguageLaterStartsApplyTheStoredOne() {
        // With pt-BR as the default, the stored code is the language part "pt", saved at position
        // 2, which is the picker row that language tests pick for "pt".
        Locale.setDefault(new Locale("pt", "BR"));
        Landing_Activity splash = Robolectric.buildActivity(Landing_Activity.class).setup().get();
        AppPrefs prefs = AppPrefs.getInstance(splash);
        assertEquals("pt", prefs.getSelectedLangCode());
        assertEquals(2, prefs.getSelectedLangPos());
        assertEquals("pt", splash.getResources().getConfiguration().locale.getLanguage());

        // Clearing the first-install flag makes the next splash apply the stored "ko" rather than
        // reading the device's locale again.
        prefs.setAppInstalledFirst(false);
        prefs.setSelectedLangCode("ko");
        splash = Robolectric.buildActivity(Landing_Activity.class).setup().get();
        assertEquals("ko", splash.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void failedRemoteConfigFetchKeepsTheStoredAdSettings() {
        AppPrefs prefs = AppPrefs.getInstance(RuntimeEnvironment.getApplication());
        // Distinct values are stored first; after the splash has run for a second of looper time,
        // all four must read back unchanged.
        prefs.setAdShow(false);
        prefs.setNativeAdShow(true);
        prefs.setFirebaseAdCounter(2);
        prefs.setFirebaseUserActionCounter(4);
        Landing_Activity splash = Robolectric.buildActivity(Landing_Activity.class).setup().get();
        // One second of looper time lets the config fetch and the consent update come back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With ads off Continue shows at once, and the consent update that returns after it
        // leaves it shown.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.contine_btn).getVisibility());

        assertFalse(prefs.isAdShow());
        assertTrue(prefs.isNativeAdShow());
        assertEquals(2, prefs.getFirebaseAdCounter());
        assertEquals(4, prefs.getFirebaseUserActionCounter());
    }
}
