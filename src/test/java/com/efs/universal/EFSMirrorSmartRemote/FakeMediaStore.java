package com.efs.universal.EFSMirrorSmartRemote;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import app.ir.DebouncedClickListener;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The device's MediaStore for tests: the photo and video rows that a test adds, served under the
 * "media" authority with MediaStore's column names, each with a real file.
 */
public class FakeMediaStore extends ContentProvider {
    private final List<Map<String, Object>> images = new ArrayList<>();
    private final List<Map<String, Object>> videos = new ArrayList<>();

    public static FakeMediaStore register() {
        return Robolectric.buildContentProvider(FakeMediaStore.class).create("media").get();
    }

    /** Adds a photo in the bucket (a null name stays null); queries give the rows in the order added. */
    public String addImage(String id, String bucketId, String bucketName) throws IOException {
        File file = new File(getContext().getCacheDir(), "IMG_" + id + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        images.add(row(id, "IMG_" + id, bucketId, bucketName, file, 0));
        return file.getPath();
    }

    public String addVideo(String id, String bucketId, String bucketName, long duration) throws IOException {
        File file = new File(getContext().getCacheDir(), "VID_" + id + ".mp4");
        file.createNewFile();
        videos.add(row(id, "VID_" + id, bucketId, bucketName, file, duration));
        return file.getPath();
    }

    /** Adds a file on disk as the media scanner lists it: its folder is its album or video folder. */
    public void add(File file, boolean video, long duration) {
        String title = file.getName().replaceFirst("\\.[^.]*$", "");
        File folder = file.getAbsoluteFile().getParentFile();
        (video ? videos : images).add(row(String.valueOf(images.size() + videos.size() + 1), title,
                String.valueOf(folder.getPath().hashCode()), folder.getName(), file, duration));
    }

    private static Map<String, Object> row(String id, String title, String bucketId, String bucketName, File file, long duration) {
        Map<String, Object> row = new HashMap<>();
        row.put("_id", id);
        row.put("title", title);
        row.put("bucket_id", bucketId);
        row.put("bucket_display_name", bucketName);
        row.put("_data", file.getPath());
        row.put("_size", String.valueOf(file.length()));
        row.put("date_added", "0");
        row.put("duration", String.valueOf(duration));
        return row;
    }

    /** Runs the main looper while the app's IO threads load, until done (at most 10 s). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Lets the next tap through: DebouncedClickListener's last tap time is static and outlives a
     * test, and the lists drop taps that come within waitMillis (real time) of their creation.
     */
    public static void letTapsThrough(long waitMillis) throws Exception {
        Field last = DebouncedClickListener.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(waitMillis);
    }

    /** Images or videos by the uri; a selection ("bucket_id like? ") keeps the rows of its bucket. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map<String, Object> row : uri.getPath().contains("/video/") ? videos : images) {
            if (args != null && !args[0].equals(row.get("bucket_id"))) continue;
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
