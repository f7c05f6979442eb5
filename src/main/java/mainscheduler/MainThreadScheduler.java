package mainscheduler;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs results on the main (UI) thread.
 */
public class MainThreadScheduler {

    public static Executor get() {
        return command -> new Handler(Looper.getMainLooper()).post(command);
    }
}
