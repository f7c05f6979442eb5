package com.efs.universal.EFSConnectsdk.core;

import android.os.Handler;
import android.os.Looper;

/**
 * Thread helpers. The SDK's listeners are called through runOnUI.
 */
public final class Util {

    private Util() {
    }

    /**
     * Posts the runnable to the main thread, also when called from it, so it runs after the
     * caller's current task.
     */
    public static void runOnUI(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
