package com.efs.universal.EFSSamsung;

import static com.efs.universal.EFSConnectsdk.discovery.DiscoveryManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.efs.universal.EFSActivities.EFSAddToRecentActivity;
import com.efs.universal.EFSActivities.EFSMainActivity;
import com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote.OldMainRemoteActivity;
import com.efs.universal.tv.remote.alltvremote.control.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

import app.ads.InterstitialAdManager;
import app.ir.AppPrefs;
import app.remote.websocket.WebSocketConnector;
import roomdata.DatabaseHelper;
import roomdata.DeviceRecord;
import standin.SamsungTv;

/** The Samsung remote as the TV list starts it, against the stand-in TV. */
@RunWith(RobolectricTestRunner.class)
public class SamsungRemoteActivityTest {
    private SamsungTv tv;
    /**
     * open() sets this field, and click() and the view lookups in each test read it.
     */
    private SamsungRemoteActivity activity;

    @Before
    public void setUp() throws Exception {
        AppPrefs.instance = null;
        InterstitialAdManager.getInstance().reset();
        DatabaseHelper.instance = null;
        // Disconnecting the shared connector stops a connection from an earlier test from being
        // reused.
        WebSocketConnector.getInstance().disconnect();
        tv = new SamsungTv(0);
        tv.start();
        waitFor(() -> tv.getPort() > 0);
        System.setProperty("tvremote.samsung.port", String.valueOf(tv.getPort()));
    }

    @After
    public void tearDown() throws Exception {
        tv.stop(2000);
        // the screen's lookup may still be opening the database: closing it then deadlocks Room
        CompletableFuture.runAsync(() -> { }, AsyncTask.SERIAL_EXECUTOR).join();
        if (DatabaseHelper.instance != null) DatabaseHelper.instance.getDatabase().close();
        DatabaseHelper.instance = null;
        System.clearProperty("tvremote.samsung.port");
    }

    /**
     * open only builds the controller, with the extras ipAd and tv_name. Each test chooses its own
     * lifecycle steps, from create alone to the full setup.
     */
    private ActivityController<SamsungRemoteActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SamsungRemoteActivity.class)
                .putExtra("ipAd", "127.0.0.1").putExtra("tv_name", "Kitchen Samsung");
        ActivityController<SamsungRemoteActivity> controller = Robolectric.buildActivity(SamsungRemoteActivity.class, intent);
        activity = controller.get();
        return controller;
    }

    private void click(int... ids) {
        for (int id : ids)
            activity.findViewById(id).performClick();
    }

    @Test
    public void allowOverlayWhileConnectingThenKeysReachTheTv() throws Exception {
        // Only create has run here, so the overlay is checked before the activity starts and
        // resumes.
        ActivityController<SamsungRemoteActivity> controller = open().create();
        View overlay = activity.findViewById(R.id.permission_allow_layout);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        controller.start().resume().visible();
        waitFor(() -> overlay.getVisibility() == View.GONE);

        // Eleven clicks give ten keys: num_btn sends nothing, and btn_five sends KEY_5. The
        // expected list below traces each remaining button in order.
        click(R.id.power_btn_id, R.id.pad_up, R.id.ok_btn, R.id.vol_down_btn, R.id.ch_up_btn, R.id.home_btn,
                R.id.remote_back_btn, R.id.play_pause_btn, R.id.num_btn, R.id.btn_five, R.id.b_btn);
        waitFor(() -> tv.keys.size() == 10);
        assertEquals(Arrays.asList("KEY_POWER", "KEY_UP", "KEY_ENTER", "KEY_VOLDOWN", "KEY_CHUP", "KEY_HOME",
                "KEY_EXIT", "KEY_PAUSE", "KEY_5", "KEY_CYAN"), tv.keys);
    }

    @Test
    public void aTvThatDoesNotAnswerIsReported() throws Exception {
        // Binding port 0 and then closing the socket leaves a port that nothing listens on, so the
        // connection attempt is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("tvremote.samsung.port", String.valueOf(closed.getLocalPort()));
        }
        open().setup();
        waitFor(() -> "Please try again later".equals(ShadowToast.getTextOfLatestToast()));
        // The overlay is also expected to be hidden after the connection fails.
        assertEquals(View.GONE, activity.findViewById(R.id.permission_allow_layout).getVisibility());
    }

    /** The stored TV of that name, read off the main thread as Room wants. */
    private static DeviceRecord stored(String name) {
        // supplyAsync runs the query on the common pool, off the main thread, and join blocks
        // until it returns. A name with no stored row gives null.
        return CompletableFuture.supplyAsync(() -> DatabaseHelper.getInstance(RuntimeEnvironment.getApplication())
                .getDatabase().taskDao().findByName(name)).join();
    }

    /** The TV is stored, its room set from the settings icon, and the saved-TV grid opens the TV list again. */
    @Test
    public void storedTvReopensFromTheSavedGrid() throws Exception {
        open().setup();
        // After setup, the TV is expected to be stored under the tv_name extra.
        waitFor(() -> stored("Kitchen Samsung") != null);
        click(R.id.app_setting_btn);
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(EFSAddToRecentActivity.class.getName(), add.getComponent().getClassName());
        EFSAddToRecentActivity addScreen = Robolectric.buildActivity(EFSAddToRecentActivity.class, add).setup().get();
        // Choosing the kitchen tile and saving is expected to store location 5.
        addScreen.findViewById(R.id.kitchen_tile).performClick();
        addScreen.findViewById(R.id.save_tv_remote).performClick();
        waitFor(() -> {
            DeviceRecord saved = stored("Kitchen Samsung");
            return saved != null && saved.getLocation() == 5;
        });

        EFSMainActivity main = Robolectric.buildActivity(EFSMainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.recent_recycler_view_id);
        // The stored TV is expected at adapter position 1, so the test waits until that row is
        // laid out.
        waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null);
        View row = grid.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Kitchen Samsung", ((TextView) row.findViewById(R.id.drawing_room_txt)).getText().toString());
        row.performClick();
        // Tapping the saved row starts OldMainRemoteActivity, not the Samsung remote directly.
        assertEquals(OldMainRemoteActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
