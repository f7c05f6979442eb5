/*
 * Drives NewRemoteActivity under Robolectric against a NewAndroidTv whose pairing and remote ports
 * reach the app through two system properties, and reads each message the TV got from its received
 * queue. setUp clears the AppPrefs and DatabaseHelper singletons and resets the ad manager, so a
 * test begins with no saved TV. tearDown finishes the activity, closes the TV and the database,
 * and clears the properties. The one test must run in order: the first open pairs with the TV's
 * code, then keys, trackpad gestures and a link are sent, the saved record is checked, and a
 * second open connects without a PIN.
 */
package com.efs.universal.EFSUpdatedRemoteAndroid;

import static com.efs.universal.EFSConnectsdk.discovery.DiscoveryManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.efs.universal.EFSActivities.EFSAddToRecentActivity;
import com.efs.universal.tv.remote.alltvremote.control.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import app.ads.InterstitialAdManager;
import app.ir.AppPrefs;
import roomdata.DatabaseHelper;
import standin.NewAndroidTv;

/** The Android TV remote (current protocol) as the TV list starts it, against the stand-in TV. */
@RunWith(RobolectricTestRunner.class)
public class NewRemoteActivityTest {
    private NewAndroidTv tv;
    private NewRemoteActivity activity;

    @Before
    public void setUp() throws Exception {
        // Static singletons outlive a test, so they are dropped here; otherwise a TV saved by an
        // earlier run could skip the first-pairing path.
        AppPrefs.instance = null;
        InterstitialAdManager.getInstance().reset();
        DatabaseHelper.instance = null;
        tv = new NewAndroidTv(0, 0, 200);
        // The ports are read back from the TV after it is built and set before any activity opens.
        System.setProperty("tvremote.atvPairingPort", String.valueOf(tv.pairingPort()));
        System.setProperty("tvremote.atvRemotePort", String.valueOf(tv.remotePort()));
    }

    @After
    public void tearDown() throws Exception {
        // The activity is finished before the TV is closed.
        activity.finish();
        tv.close();
        // The instance stays null if nothing opened the database, hence the check.
        if (DatabaseHelper.instance != null) DatabaseHelper.instance.getDatabase().close();
        DatabaseHelper.instance = null;
        System.clearProperty("tvremote.atvPairingPort");
        System.clearProperty("tvremote.atvRemotePort");
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Returns null after 10 seconds with no message, so a lost key fails the assertEquals instead
     * of hanging the test.
     */
    private String next() throws InterruptedException {
        return tv.received.poll(10, TimeUnit.SECONDS);
    }

    /**
     * Touches a point 30 px right of and below the view's top-left corner in window coordinates,
     * plus dx and dy. For example, a view at (0, 400) with dy 60 is touched at (30, 490). The
     * event goes through the activity, so the enclosing ScrollView sees it first, as it would see
     * a finger.
     */
    private void touch(View view, int action, float dx, float dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + 30 + dx, at[1] + 30 + dy, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Passes the same extras the TV list passes: the address in ipAd and the display name in
     * tv_name. setup() runs the activity through create, start and resume.
     */
    private NewRemoteActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewRemoteActivity.class)
                .putExtra("ipAd", "127.0.0.1").putExtra("tv_name", "Bedroom TV");
        return Robolectric.buildActivity(NewRemoteActivity.class, intent).setup().get();
    }

    @Test
    public void pinOnFirstPairingThenKeysTrackpadAndAppLinksReachTheTvAndItOpensAgainWithoutPin() throws Exception {
        activity = open();
        // The PIN dialog appears only after the connection has started and the TV has asked for
        // pairing, so the test polls for it.
        waitFor(() -> activity.pinDialog != null && activity.pinDialog.isShowing());
        Dialog pin = activity.pinDialog;
        ((EditText) pin.findViewById(R.id.pairing_pin)).setText(tv.code());
        pin.findViewById(R.id.pairing_ok).performClick();
        // The dialog closing is the sign that the TV accepted the code; keys sent before then
        // would have no channel.
        waitFor(() -> !pin.isShowing());

        click(R.id.pad_up);
        // Each button press reaches the TV as "key <Android keycode> SHORT".
        assertEquals("key " + KeyEvent.KEYCODE_DPAD_UP + " SHORT", next());
        click(R.id.vol_up_btn);
        assertEquals("key " + KeyEvent.KEYCODE_VOLUME_UP + " SHORT", next());
        click(R.id.btn_five);
        assertEquals("key " + KeyEvent.KEYCODE_5 + " SHORT", next());

        // The trackpad, touched through the window as a finger does, inside the screen's ScrollView.
        click(R.id.track_btn);
        // The trackpad has zero height until track_btn shows it and a layout pass runs. Touching
        // it earlier would use wrong coordinates.
        waitFor(() -> activity.findViewById(R.id.trackpad).getHeight() > 0);
        View trackpad = activity.findViewById(R.id.trackpad);
        touch(trackpad, MotionEvent.ACTION_DOWN, 0, 0);
        // A 60 px move downward between down and up gives DPAD_DOWN; the down and up at one point
        // just after give DPAD_CENTER.
        touch(trackpad, MotionEvent.ACTION_MOVE, 0, 60);
        touch(trackpad, MotionEvent.ACTION_UP, 0, 60);
        assertEquals("key " + KeyEvent.KEYCODE_DPAD_DOWN + " SHORT", next());
        touch(trackpad, MotionEvent.ACTION_DOWN, 0, 0);
        touch(trackpad, MotionEvent.ACTION_UP, 0, 0);
        assertEquals("key " + KeyEvent.KEYCODE_DPAD_CENTER + " SHORT", next());

        // The YouTube button is on the apps tab, which is opened first.
        click(R.id.tab_apps);
        click(R.id.youtube_btn);
        assertEquals("link https://www.youtube.com", next());

        // The TV is stored; the settings icon opens the add-to-recent screen after the ad gate.
        waitFor(() -> CompletableFuture.supplyAsync(() -> DatabaseHelper.getInstance(activity).getDatabase().taskDao()
                .findByName("Bedroom TV")).join() != null);
        // Only after the record has been saved under "Bedroom TV" does the settings icon lead to
        // the add-to-recent screen.
        click(R.id.app_setting_btn);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(EFSAddToRecentActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("Bedroom TV", settings.getStringExtra("brand_name"));
        // The started intent carries the TV name as brand_name and "WIFI" as tv_type.
        assertEquals("WIFI", settings.getStringExtra("tv_type"));

        // Opened again: the TV knows this app and the address is the saved one, so no PIN.
        activity.finish();
        // Clears the toasts of the first open, so the wait below can only pass on the second
        // open's "connected" toast.
        ShadowToast.reset();
        activity = open();
        waitFor(() -> activity.getString(R.string.tv_connected_txt).equals(ShadowToast.getTextOfLatestToast()));
        // No PIN dialog was built at all on this open, because the TV already knows the app.
        assertNull(activity.pinDialog);
        click(R.id.pad_down);
        assertEquals("key " + KeyEvent.KEYCODE_DPAD_DOWN + " SHORT", next());
    }
}
