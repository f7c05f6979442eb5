package app.ir;

import android.os.SystemClock;
import android.view.View;

/**
 * Debounced click listener to prevent rapid double-clicks (within 1.5 seconds).
 * Usage:
 * button.setOnClickListener(new DebouncedClickListener() {
 *     @Override
 *     public void onDebouncedClick(View v) {
 *         // Your code
 *     }
 * });
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    public static final Companion Companion = new Companion();
    /**
     * Static, so a click on any listener blocks clicks on every other listener for 1.5 s.
     */
    private static long lastClickTime = 0L;

    public abstract void onDebouncedClick(View view);

    @Override
    public void onClick(View view) {
        long currentTime = SystemClock.elapsedRealtime();
        // More than 1500 ms must have passed; suppressed clicks do not reset the timer.
        if (currentTime - lastClickTime > 1500L) {
            lastClickTime = currentTime;
            onDebouncedClick(view);
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
