/*
 * Runs the LG remote as a user reaches it. The TV list screen finds the local LgTv through SSDP,
 * pairs with the PIN typed into the list's dialog, and starts LGRetmoteActivity. The test then
 * presses every control, checks what the TV received in its received log and its state fields,
 * drives the touch area with synthetic multi-touch events, and finally checks that the TV was
 * saved to the database. setUp clears the static singletons that outlive a test, accepts the terms
 * and disclosure so the list opens straight away, and starts the TV and responder. tearDown stops
 * them, clears the properties and closes the database.
 */
package com.efs.universal.EFSLG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.efs.universal.EFSActivities.EFSAddToRecentActivity;
import com.efs.universal.EFSConnectsdk.discovery.DiscoveryManager;
import com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote.LocationHelper;
import com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote.OldMainRemoteActivity;
import com.efs.universal.tv.remote.alltvremote.control.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import app.ads.InterstitialAdManager;
import app.ir.AppPrefs;
import app.ir.AppUtils;
import roomdata.DatabaseHelper;
import standin.LgTv;
import standin.SsdpResponder;

/** The LG remote as the TV list opens it (found by discovery, paired with the list's PIN dialog), against the stand-in TV. */
@RunWith(RobolectricTestRunner.class)
public class LGRetmoteActivityTest {
    /**
     * The Robolectric application context, used for the terms flags and the database.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private LgTv tv;
    private SsdpResponder responder;
    private LGRetmoteActivity remote;

    @Before
    public void setUp() throws Exception {
        AppPrefs.instance = null;
        InterstitialAdManager.getInstance().reset();
        // The database singleton is dropped here and closed in tearDown, so each test opens a
        // fresh one.
        DatabaseHelper.instance = null;
        DiscoveryManager.destroy();
        // Clears the device held in the shared session, so the remote does not start with a device
        // left by another test.
        AppUtils.session.setDevice(null);
        // With both flags accepted, the list skips its terms and disclosure screens.
        LocationHelper.setTosAccepted(app, true);
        LocationHelper.setDisclosureAccepted(app, true);
        tv = new LgTv("127.0.0.1", 0, "HDMI_1", "HDMI_2", "AV_1");
        tv.startAndWait();
        System.setProperty("tvremote.lg.port", String.valueOf(tv.getPort()));
        responder = new SsdpResponder(0);
        responder.addTv("127.0.0.1", "Living Room LG", "WebOS/4.1.0 UPnP/1.0 webOSTV/1.0",
                "urn:lge-com:service:webos-second-screen:1");
        responder.start();
        System.setProperty("tvremote.ssdp.address", "127.0.0.1:" + responder.getPort());
        // Points the mDNS address at the loopback address as well, beside SSDP.
        System.setProperty("tvremote.mdns.address", "127.0.0.1");
    }

    @After
    public void tearDown() throws Exception {
        DiscoveryManager.destroy();
        responder.stop();
        tv.stop(1000);
        System.clearProperty("tvremote.lg.port");
        System.clearProperty("tvremote.ssdp.address");
        System.clearProperty("tvremote.mdns.address");
        // The database may never have been opened if the test failed early, hence the null check.
        if (DatabaseHelper.instance != null) DatabaseHelper.instance.getDatabase().close();
        DatabaseHelper.instance = null;
    }

    /** Lets the main looper's clock and the sockets run until done. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds of 50 ms, about 20 s. Each round advances the main looper's clock so
        // posted work runs, then sleeps in real time so socket threads can answer.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        if (!done.getAsBoolean()) fail("timed out");
    }

    private void click(int... ids) {
        for (int id : ids)
            remote.findViewById(id).performClick();
    }

    private List<String> received(String prefix) {
        List<String> found = new ArrayList<>();
        // Copies the list first, because the TV's threads may add messages while it is being read.
        for (String each : new ArrayList<>(tv.received))
            if (each.startsWith(prefix)) found.add(each.substring(prefix.length()));
        return found;
    }

    /** A touch on the touch area through the window, as a finger gives it: pointers at (x, y) pairs from the area's corner. */
    private void touch(int action, float... xy) {
        int[] at = new int[2];
        remote.trackLayout.getLocationInWindow(at);
        // Every two numbers in xy are one pointer, so (100, 30, 140, 30) makes two pointers with
        // ids 0 and 1.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Offsets are added to the touch area's position in the window, because the event is
            // dispatched to the whole activity.
            coords[i].x = at[0] + xy[2 * i];
            coords[i].y = at[1] + xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down and event times are both now. The remaining arguments give no meta state or
        // buttons, a precision of 1, and no device, edge, source or flags.
        MotionEvent event = MotionEvent.obtain(now, now, action, ids.length, ids, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        // Dispatched through the activity rather than to the area itself, so the enclosing
        // ScrollView gets to see the event first, as it does with a real finger.
        remote.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void pairedFromTheListThenEveryControlReachesTheTv() throws Exception {
        OldMainRemoteActivity list = Robolectric.buildActivity(OldMainRemoteActivity.class).setup().get();
        ListView hubs = list.findViewById(R.id.hubs);
        waitFor(() -> hubs.getCount() > 0);
        // Picks the first discovered TV, which starts the connection and the PIN pairing.
        hubs.performItemClick(null, 0, 0);
        waitFor(() -> tv.pin != null && ShadowDialog.getLatestDialog() != null);
        Dialog pin = ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.pairing_pin)).setText(tv.pin);
        pin.findViewById(R.id.pairing_ok).performClick();
        // A successful pairing makes the list start the remote; the intent it started is used to
        // build the remote.
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals("127.0.0.1", intent.getStringExtra("ipAd"));
        remote = Robolectric.buildActivity(LGRetmoteActivity.class, intent).setup().get();

        // 14 clicks give 12 pointer button messages, because num_btn and pad_btn send none.
        // exit_btn sends BACK and ok_btn and enter_btn both send ENTER.
        click(R.id.pad_up, R.id.pad_down, R.id.pad_left, R.id.pad_right, R.id.ok_btn, R.id.remote_back_btn,
                R.id.home_btn, R.id.exit_btn, R.id.num_btn, R.id.btn_one, R.id.btn_two, R.id.dash_btn, R.id.enter_btn,
                R.id.pad_btn, R.id.vol_up_id, R.id.vol_up_id, R.id.vol_down_id, R.id.channel_up_id, R.id.channel_up_id,
                R.id.channel_down_id, R.id.play_btn, R.id.pause_btn);
        // The two volume ups and one down leave the TV's volume at 11, and the two channel ups and
        // one down leave channel 2. The wait covers the last messages to arrive.
        waitFor(() -> received("pointer ").size() == 12 && tv.channel == 2 && "pause".equals(tv.playState));
        assertEquals(11, tv.volume);
        assertEquals(Arrays.asList("UP", "DOWN", "LEFT", "RIGHT", "ENTER", "BACK", "HOME", "BACK", "1", "2", "DASH", "ENTER"),
                received("pointer type:button name:"));
        // pad_btn, pressed after num_btn, leaves the pad layout showing.
        assertEquals(View.VISIBLE, remote.padLayout.getVisibility());

        // Each app button closes the app the previous one started.
        for (String[] each : new String[][]{{"guide_btn", "com.webos.app.tvguide"}, {"setting_btn", "com.palm.app.settings"},
                {"search_btn", "com.webos.app.voice"}, {"recording_btn", "com.webos.app.recordings"}}) {
            // Finds the button id by its resource name, since the loop holds names.
            click(remote.getResources().getIdentifier(each[0], "id", remote.getPackageName()));
            // Waits until the TV has answered each launch, so the next button's close refers to
            // this app.
            waitFor(() -> remote.launchSession != null && remote.launchSession.getAppId().equals(each[1]));
        }
        List<String> launcher = new ArrayList<>();
        for (String each : received("ssap://system.launcher/"))
            launcher.add(each.substring(0, each.indexOf(' ')) + " " + new JSONObject(each.substring(each.indexOf(' '))).optString("id"));
        // Four launches and three closes: the last app started is never closed.
        assertEquals(Arrays.asList("launch com.webos.app.tvguide", "close com.webos.app.tvguide", "launch com.palm.app.settings",
                "close com.palm.app.settings", "launch com.webos.app.voice", "close com.webos.app.voice",
                "launch com.webos.app.recordings"), launcher);

        click(R.id.source_btn);
        Dialog sources = ShadowDialog.getLatestDialog();
        ListView inputs = sources.findViewById(R.id.sourceListView);
        // The LgTv was built with three inputs; position 1 is HDMI_2.
        waitFor(() -> inputs.getCount() == 3);
        inputs.performItemClick(null, 1, 1);
        sources.findViewById(R.id.source_ok_btn).performClick();
        waitFor(() -> "HDMI_2".equals(tv.input));

        // The touch area, inside the screen's ScrollView: a drag moves, a tap clicks, a two-finger drag scrolls,
        // and held for over a second it keeps scrolling until released.
        click(R.id.track_btn, R.id.track_layout);
        // The touch area only gets its size after a layout pass, and touch() depends on its
        // position.
        waitFor(() -> remote.trackLayout.getHeight() > 0);
        touch(MotionEvent.ACTION_DOWN, 100, 30);
        // A drag of 15 by 40 pixels reaches the TV as move dx:20 dy:58, as asserted below.
        touch(MotionEvent.ACTION_MOVE, 115, 70);
        touch(MotionEvent.ACTION_UP, 115, 70);
        touch(MotionEvent.ACTION_DOWN, 100, 30);
        // A down and up with no move between them is the tap that sends "click".
        touch(MotionEvent.ACTION_UP, 100, 30);
        touch(MotionEvent.ACTION_DOWN, 100, 30);
        // The pointer index 1 is shifted into the action bits, so this is the second finger going
        // down.
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 30, 140, 30);
        // Moves the clock past the one-second hold, so the two-finger drag that follows keeps
        // scrolling.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
        // Each finger moves by −20, +60, which the TV receives as scroll dx:-20 dy:60.
        touch(MotionEvent.ACTION_MOVE, 80, 90, 120, 90);
        waitFor(() -> received("pointer type:scroll").size() > 0);
        touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 80, 90, 120, 90);
        touch(MotionEvent.ACTION_UP, 70, 100);
        // The last scroll, −30 by +70, equals the final up point (70, 100) less the start (100,
        // 30).
        waitFor(() -> received("pointer type:scroll dx:-30").size() == 1);
        List<String> mouse = received("pointer type:");
        // Skips the 12 button messages sent earlier, so only the touch-area messages remain.
        mouse = mouse.subList(12, mouse.size());
        assertEquals(Arrays.asList("move dx:20 dy:58 down:0", "click", "scroll dx:-20 dy:60"), mouse.subList(0, 3));
        assertEquals("scroll dx:-30 dy:70", mouse.get(mouse.size() - 1));
        // A straight horizontal drag moves the pointer along it, and its release is no click.
        int before = received("pointer type:").size();
        touch(MotionEvent.ACTION_DOWN, 100, 30);
        touch(MotionEvent.ACTION_MOVE, 140, 30);
        touch(MotionEvent.ACTION_UP, 140, 30);
        touch(MotionEvent.ACTION_DOWN, 100, 30);
        touch(MotionEvent.ACTION_UP, 100, 30);
        waitFor(() -> received("pointer type:").size() >= before + 2);
        List<String> straight = received("pointer type:");
        // The 40-pixel horizontal drag arrives as dx:58 with dy:0, and only the later tap sends a
        // click.
        assertEquals(Arrays.asList("move dx:58 dy:0 down:0", "click"), straight.subList(before, straight.size()));

        // The TV is stored; the settings icon opens the add-to-recent screen after the ad gate.
        waitFor(() -> CompletableFuture.supplyAsync(() -> DatabaseHelper.getInstance(app).getDatabase().taskDao()
                .findByName("Living Room LG")).join() != null);
        // Clicked only after the wait above finds the TV's row by name. That lookup runs on a pool
        // thread rather than the test thread, which is the main looper's thread.
        click(R.id.app_setting_btn);
        Intent settings = shadowOf(remote).getNextStartedActivity();
        assertEquals(EFSAddToRecentActivity.class.getName(), settings.getComponent().getClassName());
        // The add-to-recent screen gets the TV's name as brand_name.
        assertEquals("Living Room LG", settings.getStringExtra("brand_name"));

        click(R.id.power_btn);
        // The power button turns the TV off.
        waitFor(() -> !tv.on);
    }
}
