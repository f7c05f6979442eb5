/*
 * Opens the photos screens with FakeMediaStore registered as the media provider. Each test adds
 * rows, builds the activity, and waits with idleUntil while the app loads media on its IO threads.
 * It then checks the all-photos grid and the album list, follows taps from an album to its photos
 * and from a photo to the viewer, and checks the views shown when there are no photos.
 * letTapsThrough is called before each tap so the debounced click listeners accept it.
 */
package com.efs.universal.EFSMirrorSmartRemote.photos;

import static com.efs.universal.EFSMirrorSmartRemote.FakeMediaStore.idleUntil;
import static com.efs.universal.EFSMirrorSmartRemote.FakeMediaStore.letTapsThrough;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.ir.AppPrefs;

import com.efs.universal.EFSMirrorSmartRemote.FakeMediaStore;
import com.efs.universal.tv.remote.alltvremote.control.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EFSPhotosActivityTest {
    private FakeMediaStore media;

    @Before
    public void setUp() {
        // The prefs singleton is static, so it is cleared before each test.
        AppPrefs.instance = null;
        // Registered before any activity is built, so the first query already reaches these rows.
        media = FakeMediaStore.register();
    }

    @Test
    public void photosAreListedGroupedIntoAlbumsAndOpened() throws Exception {
        // Kept to check that tapping the album's first photo opens this file.
        String first = media.addImage("1", "b1", "Camera");
        media.addImage("2", "b1", "Camera");
        media.addImage("3", "b2", "Screenshots");
        // A photo with a null bucket is listed among all photos but makes no album.
        media.addImage("4", null, null);

        EFSPhotosActivity photos = Robolectric.buildActivity(EFSPhotosActivity.class).setup().get();
        RecyclerView all = photos.findViewById(R.id.allPhotos_rv);
        RecyclerView albums = photos.findViewById(R.id.photoAlbum_rv);
        // every photo is listed; albums are one per bucket, a photo without one is in none
        idleUntil(() -> count(all) == 4 && albums.getChildCount() == 2);
        assertEquals("Camera", text(albums.getChildAt(0), R.id.albumName));
        assertEquals("Screenshots", text(albums.getChildAt(1), R.id.albumName));

        // The albums tab moves the pager to page 1.
        photos.findViewById(R.id.m_albums).performClick();
        assertEquals(1, ((ViewPager) photos.findViewById(R.id.view_pager)).getCurrentItem());
        // Resets the debounce and waits 500 ms of real time, so the album tap is not dropped as
        // too soon after the list was created.
        letTapsThrough(500);
        // Camera is child 0 because the provider returns rows in the order they were added.
        albums.getChildAt(0).performClick();
        Intent albumIntent = shadowOf(photos).getNextStartedActivity();
        assertEquals(EFSAlbumPhotosActivity.class.getName(), albumIntent.getComponent().getClassName());

        EFSAlbumPhotosActivity album = Robolectric.buildActivity(EFSAlbumPhotosActivity.class, albumIntent).setup().get();
        RecyclerView albumPhotos = album.findViewById(R.id.videoRVFA);
        // The Camera album holds two photos, from rows 1 and 2.
        idleUntil(() -> albumPhotos.getChildCount() == 2);
        assertEquals("Camera", text(album.getWindow().getDecorView(), R.id.title));

        letTapsThrough(500);
        albumPhotos.getChildAt(0).performClick();
        Intent photoIntent = shadowOf(album).getNextStartedActivity();
        assertEquals(first, photoIntent.getStringExtra("photoPath"));
        EFSImageViewActivity photo = Robolectric.buildActivity(EFSImageViewActivity.class, photoIntent).setup().get();
        // The viewer's title is the row's title, "IMG_" + id.
        assertEquals("IMG_1", text(photo.getWindow().getDecorView(), R.id.title));
    }

    @Test
    public void noPhotosShowsTheNoMediaViews() throws Exception {
        EFSPhotosActivity photos = Robolectric.buildActivity(EFSPhotosActivity.class).setup().get();
        // With no rows both no-media views show, and the two lists are hidden.
        idleUntil(() -> photos.findViewById(R.id.noMediaFoundTv).getVisibility() == View.VISIBLE
                && photos.findViewById(R.id.no_media).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, photos.findViewById(R.id.allPhotos_rv).getVisibility());
        assertEquals(View.GONE, photos.findViewById(R.id.photoAlbum_rv).getVisibility());
    }

    private static int count(RecyclerView list) {
        // The adapter is null until loading finishes, which counts as zero.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void aGifPhotoIsShownInTheGridAndItsAlbum() throws Exception {
        // add() takes the album from the file's folder, so this photo's album is named Gifs.
        java.io.File folder = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "Gifs");
        folder.mkdirs();
        java.io.File gif = new java.io.File(folder, "a.gif");
        // Writes these bytes to a.gif.
        java.nio.file.Files.write(gif.toPath(), new byte[] {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0,
                (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0, 0, 0, '!', (byte) 0xF9, 4, 1, 0, 0, 0, 0,
                ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 'D', 1, 0, ';'});
        // Added as a photo with no duration.
        media.add(gif, false, 0);
        EFSPhotosActivity photos = Robolectric.buildActivity(EFSPhotosActivity.class).setup().get();
        RecyclerView all = photos.findViewById(R.id.allPhotos_rv);
        RecyclerView albums = photos.findViewById(R.id.photoAlbum_rv);
        // Waits until the loading spinner in the grid item and in the album item has gone.
        idleUntil(() -> all.getChildCount() == 1 && albums.getChildCount() == 1
                && all.getChildAt(0).findViewById(R.id.progress_item).getVisibility() == View.GONE
                && albums.getChildAt(0).findViewById(R.id.progress_item).getVisibility() == View.GONE);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
