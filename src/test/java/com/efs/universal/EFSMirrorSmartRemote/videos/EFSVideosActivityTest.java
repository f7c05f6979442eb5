/*
 * These Robolectric tests cover the video browser. A fake media store seeded with videos feeds the
 * all-videos list and the folder list. Clicks then follow each started intent from the folder
 * screen to the player. setUp clears the AppPrefs singleton and registers a fresh FakeMediaStore
 * before each test, so no state carries over between tests. The second test leaves the store empty
 * and checks that both lists give way to their no-media views.
 */
package com.efs.universal.EFSMirrorSmartRemote.videos;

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
public class EFSVideosActivityTest {
    /**
     * This is the store registered in setUp. Each test adds its videos before building the
     * activity, so the lists load them on start.
     */
    private FakeMediaStore media;

    @Before
    public void setUp() {
        // Clearing the shared AppPrefs instance keeps preferences from an earlier test from being
        // reused.
        AppPrefs.instance = null;
        media = FakeMediaStore.register();
    }

    @Test
    public void videosAreListedFoldersOpenAndPlay() throws Exception {
        // The string that addVideo returns for video 1 is later expected as the player intent's
        // videoPath extra.
        String first = media.addVideo("1", "b1", "Movies", 1000);
        media.addVideo("2", "b1", "Movies", 2000);
        media.addVideo("3", "b2", "Clips", 0);
        media.addVideo("4", null, null, 500);

        // With these four videos, ids 1, 2 and 4 are expected in the all-videos list, and the
        // folders Movies (ids 1 and 2) and Clips.
        EFSVideosActivity videos = Robolectric.buildActivity(EFSVideosActivity.class).setup().get();
        RecyclerView all = videos.findViewById(R.id.VideoRV);
        RecyclerView folders = videos.findViewById(R.id.videosAlbumRv);
        // a video of no length is not listed, but its folder is; a video without a folder is in none
        idleUntil(() -> count(all) == 3 && folders.getChildCount() == 2);
        assertEquals("Movies", text(folders.getChildAt(0), R.id.albumName));
        assertEquals("Clips", text(folders.getChildAt(1), R.id.albumName));

        videos.findViewById(R.id.m_albums).performClick();
        // The albums tab is expected to move the pager to page index 1.
        assertEquals(1, ((ViewPager) videos.findViewById(R.id.view_pager)).getCurrentItem());
        letTapsThrough(1300);
        folders.getChildAt(0).performClick();
        // Robolectric only records the started intent, so the test builds the folder activity from
        // it itself.
        Intent folderIntent = shadowOf(videos).getNextStartedActivity();
        assertEquals(EFSAlbumVideosActivity.class.getName(), folderIntent.getComponent().getClassName());

        EFSAlbumVideosActivity folder = Robolectric.buildActivity(EFSAlbumVideosActivity.class, folderIntent).setup().get();
        RecyclerView folderVideos = folder.findViewById(R.id.videoRVFA);
        // Movies holds two listed videos, ids 1 and 2.
        idleUntil(() -> folderVideos.getChildCount() == 2);
        assertEquals("Movies", text(folder.getWindow().getDecorView(), R.id.title));

        // The first row must be video 1, because its intent has to carry the same path that
        // addVideo returned.
        folderVideos.getChildAt(0).performClick();
        Intent playIntent = shadowOf(folder).getNextStartedActivity();
        assertEquals(first, playIntent.getStringExtra("videoPath"));
        EFSVideoPlayActivity player = Robolectric.buildActivity(EFSVideoPlayActivity.class, playIntent).setup().get();
        assertEquals("VID_1.mp4", text(player.getWindow().getDecorView(), R.id.title));
    }

    @Test
    public void noVideosShowsTheNoMediaViews() throws Exception {
        EFSVideosActivity videos = Robolectric.buildActivity(EFSVideosActivity.class).setup().get();
        // Both pages use the id noMediaFoundTv, so each is looked up through its own
        // RecyclerView's parent to get the right one.
        View allEmpty = ((View) videos.findViewById(R.id.VideoRV).getParent()).findViewById(R.id.noMediaFoundTv);
        View foldersEmpty = ((View) videos.findViewById(R.id.videosAlbumRv).getParent()).findViewById(R.id.noMediaFoundTv);
        idleUntil(() -> allEmpty.getVisibility() == View.VISIBLE && foldersEmpty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, videos.findViewById(R.id.VideoRV).getVisibility());
        assertEquals(View.GONE, videos.findViewById(R.id.videosAlbumRv).getVisibility());
    }

    /**
     * A list with no adapter set yet counts as zero, so the polling condition can be checked
     * before loading finishes.
     */
    private static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * A missing id or a view that is not a TextView makes this throw, which fails the test.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
