package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.IConsumerIrService;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;
import android.widget.Toast;

import app.ir.FakeConsumerIr;

import com.efs.universal.EFSActivities.BaseActivity;
import com.efs.universal.EFSMirrorSmartRemote.FakeMediaStore;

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
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * The host's part of starting the app, with Robolectric as the device: it launches the activity
 * that the manifest marks MAIN/LAUNCHER (or the one named by -Dstart.activity, with the string
 * extras of -Dstart.extras=key=value,key=value), lets it run for -Dstart.seconds, starts each
 * activity that the shown one starts, and writes a PNG of every screen to target/screens/.
 * -Dstart.tap=id,id... taps, in order, the views with those id names as a finger does (down and up
 * at the view's centre through the window on top: the screen, or the dialog on it), with a PNG
 * after each; id#n taps the n-th view shown with that id, id=text types the text into that field
 * (id=@file: the code that a stand-in TV printed last in that file), back presses Back.
 * The device is on Wi-Fi; -Dstart.grant=permission,... grants those permissions, as a user who
 * allowed them. The app's services run in the host: each is bound as the app binds it and hears
 * each start the app makes. -Dstart.ir=true gives the phone an IR emitter (the tests' recording
 * service), and each frame sent is printed; -Dstart.media=folder puts that folder's photos and
 * videos into the MediaStore, each folder an album.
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
    private static Toast toast;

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
        if (Boolean.getBoolean("start.ir")) {
            ShadowServiceManager.addBinderService(Context.CONSUMER_IR_SERVICE, IConsumerIrService.class, new FakeConsumerIr() {
                @Override
                public void transmit(String packageName, int carrierFrequency, int[] pattern) {
                    System.out.println("IR sent: " + carrierFrequency + " Hz " + Arrays.toString(pattern));
                }
            });
        }
        // NATIVE graphics sets up its JNI class references (FileDescriptor, the nio buffers) once, on first use, with the
        // JNIEnv that the last caller left in one shared field: two of the app's threads at once (Glide decoding videos
        // from their file descriptors) can set it up with the other thread's JNIEnv, a class is then not found and the
        // JVM aborts. The host sets it up first, on the main thread, as a decode from a file descriptor does.
        File probe = File.createTempFile("start", ".png");
        probe.deleteOnExit();
        try (FileInputStream in = new FileInputStream(probe)) {
            BitmapFactory.decodeFileDescriptor(in.getFD());
        }
        if (!System.getProperty("start.media", "").isEmpty()) {
            FakeMediaStore media = FakeMediaStore.register();
            try (Stream<Path> files = Files.walk(Paths.get(System.getProperty("start.media")))) {
                // As the media scanner lists them: newest first.
                for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)
                        .sorted(Comparator.comparing((Path p) -> p.toFile().lastModified()).reversed())::iterator) {
                    String type = URLConnection.guessContentTypeFromName(file.toString());
                    if (type != null && type.matches("(image|video)/.*")) media.add(file.toFile(), type.startsWith("video/"), duration(file));
                }
            }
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
            screenshot(activity, String.format(Locale.ROOT, "%02d-%s.png", shown, cls.getSimpleName()));
            System.out.println("shown: " + cls.getName() + (activity.isFinishing() ? " (finished)" : ""));
            intent = next(activity);
            while (intent == null && !taps.isEmpty()) {
                String tap = taps.peek();
                View root = top(activity);
                if (tap.equals("back")) {
                    root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                } else {
                    String[] parts = tap.split("=", 2)[0].split("#");
                    int id = activity.getResources().getIdentifier(parts[0], "id", activity.getPackageName());
                    View view = id == 0 ? null : find(root, id, new int[]{parts.length > 1 ? Integer.parseInt(parts[1]) : 1});
                    if (view == null) {
                        System.out.println("not on the screen: " + tap);
                        break;
                    }
                    tap(root, view);
                    if (tap.contains("=")) {
                        String text = tap.substring(tap.indexOf('=') + 1);
                        if (text.startsWith("@")) text = code(Paths.get(text.substring(1)));
                        // As a keyboard types: it replaces what the field holds, one character at a time.
                        Selection.selectAll(((TextView) view).getEditableText());
                        InputConnection input = view.onCreateInputConnection(new EditorInfo());
                        input.commitText("", 1);
                        for (char c : text.toCharArray()) input.commitText(String.valueOf(c), 1);
                    }
                }
                run(seconds);
                activity = controller.get(); // the same screen, or the one it was recreated as (a theme change)
                shown++;
                screenshot(activity, String.format(Locale.ROOT, "%02d-%s-%s.png", shown, cls.getSimpleName(), taps.poll().replaceAll("[^\\w#=-]", "_")));
                intent = next(activity);
            }
            if (intent == null && activity.isFinishing()) System.out.println("finished: " + cls.getName());
        }
        copy(dataDir, DATA);
    }

    /** The next screen that the app started in itself; one outside it (a share, a browser) is printed, and the user comes back. */
    private static Intent next(Activity activity) {
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null) return intent;
            System.out.println("started outside the app: " + intent);
        }
        return null;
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

    /** The window on top of the activity: the dialog it shows, else its own. */
    private static View top(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context owner = dialog == null ? null : dialog.getContext();
        while (owner instanceof ContextWrapper && owner != activity) owner = ((ContextWrapper) owner).getBaseContext();
        return owner == activity && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    /** The n-th view with the id that the window shows on the screen (n counted down in n[0]), in the order drawn. */
    private static View find(View view, int id, int[] n) {
        if (view.getId() == id && view.isShown() && view.getGlobalVisibleRect(new Rect()) && --n[0] == 0) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id, n);
            if (found != null) return found;
        }
        return null;
    }

    /** A finger's tap: down and up at the centre of what the screen shows of the view, through its window's root view. */
    private static void tap(View root, View view) {
        Rect shown = new Rect();
        view.getGlobalVisibleRect(shown);
        float x = shown.exactCenterX();
        float y = shown.exactCenterY();
        // What the last frame drawn posted runs first (a drawer that has come to rest lets touches through to its rows).
        shadowOf(Looper.getMainLooper()).idle();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The code (PIN or pairing code) that a stand-in TV printed last in its output, as a user reads it off the TV. */
    private static String code(Path output) throws IOException {
        Matcher m = Pattern.compile("(?m)(?:PIN|code).* ([0-9A-F]{6})$").matcher(new String(Files.readAllBytes(output)));
        String code = "";
        while (m.find()) code = m.group(1);
        return code;
    }

    /** A video's length in ms, as the media scanner reads it from the MP4/QuickTime header (mvhd in moov); 0 if none. */
    private static long duration(Path file) throws IOException {
        try (FileChannel in = FileChannel.open(file)) {
            ByteBuffer head = ByteBuffer.allocate(16);
            for (long at = 0, size; at + 16 <= in.size(); at += size) {
                head.clear();
                in.read(head, at);
                size = head.getInt(0) == 1 ? head.getLong(8) : head.getInt(0) & 0xffffffffL;
                if (size < 8) return 0;
                if (head.getInt(4) != 0x6d6f6f76) continue;
                ByteBuffer moov = ByteBuffer.allocate((int) Math.min(size, 1 << 20));
                in.read(moov, at);
                for (int i = 8; i + 36 <= moov.limit(); i++) {
                    if (moov.getInt(i) != 0x6d766864) continue;
                    boolean v1 = moov.get(i + 4) == 1;
                    long scale = moov.getInt(i + (v1 ? 24 : 16)) & 0xffffffffL;
                    long length = v1 ? moov.getLong(i + 28) : moov.getInt(i + 20) & 0xffffffffL;
                    return scale == 0 ? 0 : length * 1000 / scale;
                }
            }
        }
        return 0;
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
        if (ShadowToast.getLatestToast() != toast) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        toast = ShadowToast.getLatestToast();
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
