package ui;

import android.util.Log;

/**
 * A service the system refused to start (in the foreground while the app is in the background):
 * the screen goes on without it, and the refusal is logged.
 */
public abstract class ServiceErrorHandler {

    public static void handle(Exception e) {
        Log.w("AtvRemote.ServiceError", "Service start refused", e);
    }
}
