/*
 * Tests the screen that renames a saved TV and sets its room. setUp stores one WIFI record through
 * the DAO on a worker thread. The test then opens the screen for that record, saves with and
 * without changes, and reads the record back. ScreenTestSupport.resetApp runs before and after
 * each test, so the table and preferences start from the same state.
 */
package com.efs.universal.EFSActivities;

import static com.efs.universal.EFSActivities.ScreenTestSupport.idle;
import static com.efs.universal.EFSActivities.ScreenTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.efs.universal.tv.remote.alltvremote.control.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import roomdata.DatabaseHelper;
import roomdata.DeviceRecord;
import roomdata.TaskDao;

@RunWith(RobolectricTestRunner.class)
public class EFSAddToRecentActivityTest {
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() throws Exception {
        ScreenTestSupport.resetApp();
        // The TV as the LG remote stored it when it connected.
        worker.submit(() -> {
            DeviceRecord record = new DeviceRecord();
            record.setName("Living TV");
            record.setDisplayName("Living TV");
            record.setRemoteType("WIFI");
            record.setRemoteIcon(2);
            dao().insert(record);
            return null;
        }).get(20, TimeUnit.SECONDS);
    }

    @After
    public void tearDown() {
        ScreenTestSupport.resetApp();
        worker.shutdownNow();
    }

    private static TaskDao dao() {
        return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getDatabase().taskDao();
    }

    @Test
    public void savesTheEditedNameAndRoomOfTheTv() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EFSAddToRecentActivity.class)
                .putExtra("brand_name", "Living TV").putExtra("tv_type", "WIFI").putExtra("loc", 0);
        EFSAddToRecentActivity screen = Robolectric.buildActivity(EFSAddToRecentActivity.class, intent).setup().get();

        // Nothing changed: it says so and stays.
        screen.findViewById(R.id.save_tv_remote).performClick();
        idle();
        assertEquals(screen.getString(R.string.no_change_detected), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.vibrate_layout).performClick();
        // Tapping the vibrate row leaves the vibration preference on.
        assertTrue(prefs().isVibration());

        ((EditText) screen.findViewById(R.id.etRemoteName)).setText("Bedroom TV");
        // The kitchen tile is what later shows up as stored location 5.
        screen.findViewById(R.id.kitchen_tile).performClick();
        screen.findViewById(R.id.save_tv_remote).performClick();
        idle();
        // A save with changes finishes the screen; the record is checked after that.
        assertTrue(screen.isFinishing());

        DeviceRecord saved = null;
        // Polls up to 100 times, idling the looper each round, until the stored location reads 5.
        // The loop allows for the database row changing only some time after the screen has
        // finished.
        for (int i = 0; i < 100 && (saved == null || saved.getLocation() != 5); i++) {
            idle();
            // The record is still found under its original name; only its display name takes the
            // edited text.
            saved = worker.submit(() -> dao().findByName("Living TV")).get(20, TimeUnit.SECONDS);
        }
        assertEquals(5, saved.getLocation());
        assertEquals("Bedroom TV", saved.getDisplayName());
    }
}
