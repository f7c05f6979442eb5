package scheduler;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The background thread that talks to the TV. One thread, so key presses reach the TV in the
 * order they were made.
 */
public class IoScheduler {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "roku-io");
        thread.setDaemon(true);
        return thread;
    });

    public static Executor get() {
        return executor;
    }
}
