package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import com.efs.universal.EFSActivities.BaseActivity;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * The host's part of starting the app, with Robolectric as the device: it launches the activity
 * that the manifest marks MAIN/LAUNCHER (or the one named by -Dstart.activity, with the string
 * extras of -Dstart.extras=key=value,key=value), lets it run for -Dstart.seconds, starts each
 * activity that the shown one starts, and writes a PNG of every screen to target/screens/.
 * -Dstart.tap=id,id... taps, in order, the views with those id names as a user would, each on the
 * screen (or the dialog on it) that shows it, with a PNG after each tap (a view in a list taps its
 * row). The device is on Wi-Fi; -Dstart.grant=permission,... grants those permissions, as a user who
 * allowed them. The app's services run in the host: each is bound as the app binds it and hears
 * each start the app makes.
 * The app's data (prefs, databases) is kept in target/app-data between starts, as a device keeps it.
 * Run it with: mvn test -Dtest=StartApp [-Dstart.activity=...] [-Dstart.extras=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = StartApp.Host.class)
public class StartApp {
    private static final Path DATA = Paths.get("target", "app-data");
    private static final Path SCREENS = Paths.get("target", "screens");
    private static final Map<String, Service> SERVICES = new HashMap<>();

    /** The app's own Application class; the host puts back the app's data before the app starts. */
    public static class Host extends BaseActivity {
        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            try {
                copy(DATA, Paths.get(base.getApplicationInfo().dataDir));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Path dataDir = Paths.get(context.getApplicationInfo().dataDir);
        Files.createDirectories(SCREENS);
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        for (String permission : System.getProperty("start.grant", "").split(",")) {
            if (!permission.isEmpty()) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        }
        ServiceInfo[] services = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo info : services == null ? new ServiceInfo[0] : services) {
            Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class)).create().get();
            SERVICES.put(info.name, service);
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName(context, info.name), service.onBind(new Intent()));
        }
        String name = System.getProperty("start.activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        } else {
            intent = new Intent().setClassName(context, name);
        }
        for (String pair : System.getProperty("start.extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        long seconds = Long.parseLong(System.getProperty("start.seconds", "").isEmpty() ? "5" : System.getProperty("start.seconds"));
        Deque<String> taps = new ArrayDeque<>();
        for (String tap : System.getProperty("start.tap", "").split(",")) {
            if (!tap.isEmpty()) taps.add(tap);
        }
        int shown = 0;
        while (intent != null && shown < 20) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
            Activity activity = controller.get();
            // As Android does, an activity that finishes in onCreate is not started.
            if (!activity.isFinishing()) controller.start().postCreate(null).resume().visible();
            run(seconds);
            shown++;
            screenshot(activity, String.format("%02d-%s.png", shown, cls.getSimpleName()));
            System.out.println("shown: " + cls.getName() + (activity.isFinishing() ? " (finished)" : ""));
            intent = shadowOf(activity).getNextStartedActivity();
            while (intent == null && !taps.isEmpty()) {
                int id = activity.getResources().getIdentifier(taps.peek(), "id", activity.getPackageName());
                View view = id == 0 ? null : activity.findViewById(id);
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (view == null && id != 0 && dialog != null && dialog.isShowing()) view = dialog.findViewById(id);
                if (view == null) break;
                View row = view;
                while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
                if (row.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) row.getParent();
                    int position = list.getPositionForView(row);
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                } else {
                    view.performClick();
                }
                run(seconds);
                shown++;
                screenshot(activity, String.format("%02d-%s-%s.png", shown, cls.getSimpleName(), taps.poll()));
                intent = shadowOf(activity).getNextStartedActivity();
            }
            if (intent != null && intent.getComponent() == null) {
                System.out.println("started outside the app: " + intent);
                intent = null;
            }
        }
        copy(dataDir, DATA);
    }

    /** Lets the main looper and the app's own threads run for the given time; hands on service starts. */
    private static void run(long seconds) throws InterruptedException {
        for (long i = 0; i < seconds * 10; i++) {
            for (Intent start; (start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                Service service = start.getComponent() == null ? null : SERVICES.get(start.getComponent().getClassName());
                if (service != null) service.onStartCommand(start, 0, 1);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private static void screenshot(Activity activity, String file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) dialog.getWindow().getDecorView().draw(canvas);
        try (FileOutputStream out = new FileOutputStream(SCREENS.resolve(file).toFile())) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + SCREENS.resolve(file));
    }

    private static void copy(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(target);
                else Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
