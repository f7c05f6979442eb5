package com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.efs.universal.EFSConnectsdk.discovery.DiscoveryManager;
import com.efs.universal.tv.remote.alltvremote.control.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.ads.InterstitialAdManager;
import app.ir.AppPrefs;
import app.ir.PrefsHelper;

/**
 * The device for the older remote's tests: on Wi-Fi, the app's singletons reset, the remote's
 * service bound as the app binds it and started when the app starts it.
 */
public class OldRemoteHost {

    public final Application app = RuntimeEnvironment.getApplication();
    public final OldClientListenerService service;
    private final ServiceController<OldClientListenerService> serviceController;
    private final List<ActivityController<?>> launched = new ArrayList<>();

    public OldRemoteHost() {
        AppPrefs.instance = null;
        InterstitialAdManager.getInstance().reset();
        DiscoveryManager.destroy();
        PrefsHelper.getInstance().putPrefBoolean(app.getString(R.string.permission_dialoug_pref), false, app);
        setWifi(true);
        serviceController = Robolectric.buildService(OldClientListenerService.class).create();
        service = serviceController.get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, OldClientListenerService.class), service.onBind(new Intent()));
    }

    public void setWifi(boolean on) {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (on) {
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** Starts the activity as Android does: one that finishes in onCreate is not resumed. */
    public <T extends Activity> ActivityController<T> launch(Class<T> cls) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, new Intent(app, cls)).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        launched.add(controller);
        idle();
        return controller;
    }

    /** Closes what the test launched and the service, so no screen, client or thread of it outlives the test. */
    public void close() {
        for (ActivityController<?> controller : launched) {
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        serviceController.destroy();
    }

    /** Lets the app run, its clock with real time, until the condition holds (10 s at most). */
    public void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            run(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        idle();
        assertTrue(what, condition.getAsBoolean());
    }

    /** Runs what is due on the main looper, after handing on the app's service starts. */
    public void idle() {
        run(Duration.ZERO);
    }

    private void run(Duration time) {
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            if (start.getComponent() != null && start.getComponent().getClassName().equals(OldClientListenerService.class.getName())) {
                service.onStartCommand(start, 0, 1);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }
}
