/*
 * Covers the first tab's saved-TV grid. A single-thread worker writes and reads the Room database
 * through the DAO, while Robolectric drives the main screen on the test thread. Records are
 * written before the activity is built so that the grid loads them. Clicks on the start button,
 * the add tile and a saved tile are checked through the next started activity. A delete is
 * confirmed by polling the view and then reading the table back. ScreenTestSupport.resetApp runs
 * before and after each test so no records or preferences carry over.
 */
package app.mirror;

import static com.efs.universal.EFSActivities.ScreenTestSupport.idle;
import static com.efs.universal.EFSActivities.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.efs.universal.EFSActivities.EFSMainActivity;
import com.efs.universal.EFSActivities.EFS_IR_tv_List_Activity;
import com.efs.universal.EFSActivities.HomeActivity;
import com.efs.universal.EFSActivities.ScreenTestSupport;
import com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote.OldMainRemoteActivity;
import com.efs.universal.tv.remote.alltvremote.control.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import roomdata.DatabaseHelper;
import roomdata.DeviceRecord;
import roomdata.TaskDao;

/** The saved-TV grid of the main screen's first tab, with the database as the remotes fill it. */
@RunWith(RobolectricTestRunner.class)
public class RecentRemotesFragmentTest {
    /**
     * One worker thread keeps every DAO call off the test thread and runs them in submission
     * order.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private EFSMainActivity main;

    @Before
    public void setUp() {
        ScreenTestSupport.resetApp();
    }

    @After
    public void tearDown() {
        ScreenTestSupport.resetApp();
        // shutdownNow stops the worker after resetApp so no queued DAO job outlives the test.
        worker.shutdownNow();
    }

    private <T> T off(Callable<T> job) throws Exception {
        // Blocks for at most 20 seconds; a slower job fails the test with a TimeoutException
        // instead of hanging it.
        return worker.submit(job).get(20, TimeUnit.SECONDS);
    }

    private static TaskDao dao() {
        return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getDatabase().taskDao();
    }

    /** What a network remote stores when it connects to a TV it doesn't know. */
    private void saveTv(String name, int location) throws Exception {
        off(() -> {
            DeviceRecord record = new DeviceRecord();
            record.setName(name);
            record.setDisplayName(name);
            record.setRemoteType("WIFI");
            record.setRemoteIcon(2);
            record.setLocation(location);
            // Clearing the table first leaves exactly one record, so the grid shows the add tile
            // plus this one TV.
            dao().deleteAll();
            dao().insert(record);
            return null;
        });
    }

    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    /** Picks a remote type in the start dialog that is showing and taps Next. */
    private void pick(int typeLayout) {
        // The start dialog is found as the latest dialog shown, so pick must follow the click that
        // opens it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(typeLayout).performClick();
        dialog.findViewById(R.id.next_btn).performClick();
        idle();
    }

    @Test
    public void startDialogOpensHomeForSmartAndTheIrListForIr() {
        main = Robolectric.buildActivity(EFSMainActivity.class).setup().get();
        idle();
        View start = main.findViewById(R.id.start_btn);
        // With no saved TV, the add image stays visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.add_remote_iv).getVisibility());

        start.performClick();
        pick(R.id.smart_layout);
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());

        // One second of main-looper time passes before the dialog is opened a second time; both
        // tests do the same between two openings.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        start.performClick();
        pick(R.id.ir_layout);
        assertEquals(EFS_IR_tv_List_Activity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void gridListsTheSavedTvAfterTheAddTileOpensItAndDeletesIt() throws Exception {
        saveTv("Living TV", 5);
        main = Robolectric.buildActivity(EFSMainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.recent_recycler_view_id);
        // Two children are expected: index 0 is the add tile and index 1 the saved TV. waitFor
        // keeps polling until the grid has filled.
        waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getChildCount() == 2);
        assertEquals(View.GONE, main.findViewById(R.id.add_remote_iv).getVisibility());
        View tile = grid.getChildAt(1);
        assertEquals("Living TV", ((TextView) tile.findViewById(R.id.drawing_room_txt)).getText().toString());
        // The location 5 given to saveTv above is shown as the kitchen label.
        assertEquals(main.getString(R.string.kitchen_txt), ((TextView) tile.findViewById(R.id.location)).getText().toString());

        // The add tile opens the same start dialog as the start button.
        grid.getChildAt(0).performClick();
        pick(R.id.ir_layout);
        assertEquals(EFS_IR_tv_List_Activity.class.getName(), next().getComponent().getClassName());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.getChildAt(0).performClick();
        pick(R.id.smart_layout);
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());

        // Tapping the saved WIFI tile opens OldMainRemoteActivity.
        tile.performClick();
        idle();
        assertEquals(OldMainRemoteActivity.class.getName(), next().getComponent().getClassName());

        tile.findViewById(R.id.delete_icon_id).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // The add image coming back shows that the grid is empty again; the DAO read then checks
        // that the row itself is gone.
        waitFor(() -> main.findViewById(R.id.add_remote_iv).getVisibility() == View.VISIBLE);
        List<DeviceRecord> left = off(() -> dao().getAll());
        assertTrue(left.isEmpty());
    }
}
