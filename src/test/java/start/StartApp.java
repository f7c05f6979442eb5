package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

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
import java.util.stream.Stream;

/**
 * The host's part of starting the app, with Robolectric as the device: it launches the activity
 * that the manifest marks MAIN/LAUNCHER (or the one named by -Dstart.activity, with the string
 * extras of -Dstart.extras=key=value,key=value), lets it run for -Dstart.seconds, starts each
 * activity that the shown one starts, and writes a PNG of every screen to target/screens/.
 * -Dstart.tap=id,id... taps, in order, the views with those id names as a user would, each on the
 * screen (or the dialog on it) that shows it, with a PNG after each tap.
 * The app's data (prefs, databases) is kept in target/app-data between starts, as a device keeps it.
 * Run it with: mvn test -Dtest=StartApp [-Dstart.activity=...] [-Dstart.extras=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = StartApp.Host.class)
public class StartApp {
    private static final Path DATA = Paths.get("target", "app-data");
    private static final Path SCREENS = Paths.get("target", "screens");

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
            // As Android does, an activity that finishes in onCreate is not started or resumed.
            if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible();
            Activity activity = controller.get();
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
                view.performClick();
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

    /** Lets the main looper and the app's own threads run for the given time. */
    private static void run(long seconds) throws InterruptedException {
        for (long i = 0; i < seconds * 10; i++) {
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
