/*
 * Drives InterstitialAdManager and AppOpenAdManager through a real EFSMainActivity under
 * Robolectric, and checks the counters they keep in AppPrefs along with the loadAttempts and
 * requestCount fields. App state is reset through ScreenTestSupport before and after every test.
 * After the activity is built, the main looper is advanced so its start-up work finishes.
 */
package app.ads;

import static com.efs.universal.EFSActivities.ScreenTestSupport.idle;
import static com.efs.universal.EFSActivities.ScreenTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.efs.universal.EFSActivities.BaseActivity;
import com.efs.universal.EFSActivities.EFSMainActivity;
import com.efs.universal.EFSActivities.ScreenTestSupport;
import com.efs.universal.tv.remote.alltvremote.control.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ir.AppPrefs;

/** The ads as the main screen meets them, with the Mobile Ads stand-in failing every load. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdManagerTest {
    private EFSMainActivity main;

    @Before
    public void setUp() {
        ScreenTestSupport.resetApp();
        main = Robolectric.buildActivity(EFSMainActivity.class).setup().get();
        // Runs main-thread tasks posted during setup up to two seconds ahead, before any test
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @After
    public void tearDown() {
        ScreenTestSupport.resetApp();
    }

    @Test
    public void gateCountsActionsToTheRemoteLimitThenTriesAnAdWithinTheRequestLimit() {
        AppPrefs prefs = prefs();
        // Limits of 3 actions and 2 loads: the first three calls only count, 1, 2, 3, and try no
        // load.
        prefs.setFirebaseUserActionCounter(3);
        prefs.setFirebaseAdCounter(2);
        prefs.setUserActionCounter(0);
        InterstitialAdManager gate = InterstitialAdManager.getInstance();
        List<Boolean> shown = new ArrayList<>();

        for (int i = 1; i <= 3; i++) {
            gate.showWithActionCounter(main, shown::add);
            assertEquals(i, prefs.getUserActionCounter());
        }
        assertEquals(0, gate.loadAttempts);
        // Past the action limit, these three calls try only two loads between them, matching the
        // limit of 2, and the counter stays at 3.
        for (int i = 1; i <= 3; i++) {
            gate.showWithActionCounter(main, shown::add);
            idle();
        }
        assertEquals(3, prefs.getUserActionCounter());
        assertEquals(2, gate.loadAttempts);
        // Each of the six calls answers false, since no ad ever loads.
        assertEquals(Arrays.asList(false, false, false, false, false, false), shown);

        // With ads off, the call leaves the counter at 0 but still answers, making the seventh
        // result.
        prefs.setAdShow(false);
        prefs.setUserActionCounter(0);
        gate.showWithActionCounter(main, shown::add);
        assertEquals(0, prefs.getUserActionCounter());
        assertEquals(7, shown.size());
    }

    @Test
    public void failedAdsHideTheirPlacesAndNoAppOpenAdShows() {
        assertEquals(View.GONE, main.findViewById(R.id.native_container_id).getVisibility());
        main.findViewById(R.id.bar_setting_layout).performClick();
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.ad_layout).getVisibility());

        // Back in the foreground: the app-open manager finds no ad, asks for one and shows nothing.
        AppOpenAdManager appOpen = new AppOpenAdManager(BaseActivity.getInstance());
        Robolectric.buildActivity(EFSMainActivity.class).setup();
        // Set to 4 so that the reset to 0 on returning to the foreground can be seen.
        prefs().setUserActionCounter(4);
        appOpen.onMoveToForeground();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, prefs().getUserActionCounter());
        assertEquals(1, appOpen.requestCount);
        // The single failed request leaves no dialog on screen.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void initListenerHearsItsOwnLoadOnceAndIsToldAtTheLimit() {
        AppPrefs prefs = prefs();
        prefs.setFirebaseUserActionCounter(0);
        InterstitialAdManager gate = InterstitialAdManager.getInstance();
        List<Boolean> heard = new ArrayList<>();
        // A listener passed to initAds hears one false from its own load, and nothing from the
        // later showWithActionCounter.
        gate.initAds(main, heard::add);
        idle();
        gate.showWithActionCounter(main, shown -> { });
        idle();
        assertEquals(Arrays.asList(false), heard);
        // Setting the request limit to the attempts already made puts the gate at its limit; a new
        // initAds is still answered with one false.
        prefs.setFirebaseAdCounter(gate.loadAttempts);
        List<Boolean> late = new ArrayList<>();
        gate.initAds(main, late::add);
        idle();
        assertEquals(Arrays.asList(false), late);
    }
}
