package com.efs.universal.EFSActivities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.function.BooleanSupplier;

import app.ads.InterstitialAdManager;
import app.ir.AppPrefs;
import roomdata.DatabaseHelper;

/** What the main screens' tests share: the app's singletons put back, and bounded waits. */
public final class ScreenTestSupport {
    private ScreenTestSupport() {
    }

    /**
     * Robolectric keeps statics between tests: the prefs, ad and database singletons start over, and
     * AppCompat lets go of earlier tests' activities, which it would recreate when the night mode changes.
     */
    public static void resetApp() {
        try {
            Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
            delegates.setAccessible(true);
            ((Collection<?>) delegates.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        AppPrefs.instance = null;
        InterstitialAdManager.getInstance().reset();
        InterstitialAdManager.adState = 0;
        if (DatabaseHelper.instance != null)
            DatabaseHelper.instance.getDatabase().close();
        DatabaseHelper.instance = null;
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    public static AppPrefs prefs() {
        return AppPrefs.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Lets the main looper and worker threads (AsyncTask, filters, Room) run until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
