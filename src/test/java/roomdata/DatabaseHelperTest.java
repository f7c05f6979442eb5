/*
 * Runs the saved-TV jobs of the remote screens against TaskDao through the DatabaseHelper
 * singleton. Every database call goes through off(), on one worker thread. tearDown closes the
 * database on that worker and nulls the singleton, so the next test opens the database again.
 * Closing and nulling in the middle of a test stands for an app restart: the next getInstance
 * reopens the same stored data.
 */
package roomdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** The saved-TV jobs as the screens run them: on a worker thread, through DatabaseHelper. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A single thread, so jobs run one after another in the order they are submitted.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @After
    public void tearDown() throws Exception {
        off(() -> { DatabaseHelper.getInstance(context).getDatabase().close(); return null; });
        DatabaseHelper.instance = null;
        worker.shutdownNow();
    }

    private <T> T off(Callable<T> job) throws Exception {
        // Blocks for at most 20 seconds. An exception or assertion failure in the job reaches the
        // test wrapped in an ExecutionException.
        return worker.submit(job).get(20, TimeUnit.SECONDS);
    }

    private TaskDao dao() {
        return DatabaseHelper.getInstance(context).getDatabase().taskDao();
    }

    /** What the LG, Samsung and Android TV remotes do on resume: save the TV unless it is known. */
    private void saveTv(String tvName) {
        // Saves only when the name is not found, and it deletes all records before the insert.
        // After it runs, the table holds this one TV.
        if (dao().findByName(tvName) == null) {
            DeviceRecord record = new DeviceRecord();
            record.setName(tvName);
            record.setDisplayName(tvName);
            record.setRemoteType("WIFI");
            record.setRemoteIcon(2);
            dao().deleteAll();
            dao().insert(record);
        }
    }

    @Test
    public void savedTvIsFoundByNameAfterRestart() throws Exception {
        // Saving and closing run in one job; nulling the instance after it makes the next lookup
        // open the database again.
        off(() -> { saveTv("Living TV"); DatabaseHelper.getInstance(context).getDatabase().close(); return null; });
        DatabaseHelper.instance = null;
        DeviceRecord found = off(() -> dao().findByName("Living TV"));
        assertEquals("Living TV", found.getDisplayName());
        assertEquals("WIFI", found.getRemoteType());
        assertEquals(2, found.getRemoteIcon());
        // saveTv never sets a location, so 0 comes back; the id is above zero once the insert has
        // given it one.
        assertEquals(0, found.getLocation());
        assertTrue(found.getId() > 0);
    }

    @Test
    public void addToRecentScreenMovesTheTvToTheChosenRoom() throws Exception {
        DeviceRecord moved = off(() -> {
            saveTv("Bedroom TV");
            DeviceRecord record = dao().findByName("Bedroom TV");
            // The room change is stored by deleting all records and inserting the changed one
            // again, and the other fields come through the reinsert.
            record.setLocation(5);
            dao().deleteAll();
            dao().insert(record);
            return dao().findByName("Bedroom TV");
        });
        assertEquals(5, moved.getLocation());
        assertEquals("WIFI", moved.getRemoteType());
    }

    @Test
    public void gridListsAllAndDeletesOne() throws Exception {
        List<DeviceRecord> left = off(() -> {
            for (String name : new String[] {"A", "B"}) {
                DeviceRecord record = new DeviceRecord();
                record.setName(name);
                dao().insert(record);
            }
            List<DeviceRecord> all = dao().getAll();
            assertEquals(2, all.size());
            // getAll returned "A" first here, so deleting its first entry leaves only "B".
            dao().deleteDevice(all.get(0));
            return dao().getAll();
        });
        assertEquals(1, left.size());
        assertEquals("B", left.get(0).getName());
    }
}
