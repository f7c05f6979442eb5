/*
 * Hosts a two-page video browser made of a ViewPager fed by VideosPagerAdapter and two text tabs
 * whose styling follows the selected page, as in the photos screen. Each creation also resets two
 * static lists: the album list becomes an empty list, and the video list becomes whatever
 * AlbumLoader.loadAlbums returns for this context. Because those lists are static, any code
 * reading them sees the values from the most recent creation of this activity. The toolbar buttons
 * close the screen or open the system cast settings.
 */
package com.efs.universal.EFSMirrorSmartRemote.videos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import albums.AlbumLoader;
import app.binding.VideosBinding;
import app.ir.AppPrefs;
import app.videos.VideosPagerAdapter;

import com.efs.universal.tv.remote.alltvremote.control.R;

import java.util.ArrayList;

public final class EFSVideosActivity extends AppCompatActivity {
    /**
     * Static, so it is shared by all instances and set to an empty list in every onCreate.
     */
    public static ArrayList albumList = null;
    /**
     * Accessor object for the two static lists; its constructor is private, and this field is the
     * only instance created in this code.
     */
    public static final AlbumListHolder Companion = new AlbumListHolder();
    /**
     * Also static, and replaced in every onCreate by the list that AlbumLoader.loadAlbums returns.
     */
    public static ArrayList videoList = null;

    private VideosBinding binding;
    private TextView firstTab;
    private TextView secondTab;
    private AppPrefs prefs;

    /**
     * Gives read and write access to albumList but only write access to videoList.
     */
    public static final class AlbumListHolder {
        private AlbumListHolder() {
        }

        public final ArrayList getAlbumList() {
            return EFSVideosActivity.albumList;
        }

        public final void setAlbumList(ArrayList arrayList) {
            EFSVideosActivity.albumList = arrayList;
        }

        public final void setVideoList(ArrayList arrayList) {
            EFSVideosActivity.videoList = arrayList;
        }
    }

    private static final void onScreenMirrorClick(EFSVideosActivity efsVideosActivity, View view) {
        try {
            efsVideosActivity.startActivity(new Intent("android.settings.CAST_SETTINGS"));
        } catch (Exception e) {
            // The toast covers devices where no activity handles the cast settings action.
            Toast.makeText(efsVideosActivity, "Device not supported Screencast Feature", Toast.LENGTH_SHORT).show();
        }
    }

    private static final void onBackClick(EFSVideosActivity efsVideosActivity, View view) {
        efsVideosActivity.finish();
    }

    /**
     * Moves the pager to page 0 and styles the tabs at once; a real page change then repeats the
     * same styling through onPageSelected.
     */
    private static final void onFirstTabClick(ViewPager viewPager, EFSVideosActivity efsVideosActivity, View view) {
        viewPager.setCurrentItem(0);
        efsVideosActivity.firstTab.setAlpha(1.0f);
        efsVideosActivity.secondTab.setAlpha(0.5f);
        efsVideosActivity.secondTab.setBackground(null);
        efsVideosActivity.firstTab.setBackground(ContextCompat.getDrawable(efsVideosActivity, R.drawable.images_tab_bkg));
    }

    /**
     * Same as the first-tab handler, but for page 1 and the second tab.
     */
    private static final void onSecondTabClick(ViewPager viewPager, EFSVideosActivity efsVideosActivity, View view) {
        viewPager.setCurrentItem(1);
        efsVideosActivity.secondTab.setAlpha(1.0f);
        efsVideosActivity.firstTab.setAlpha(0.5f);
        efsVideosActivity.firstTab.setBackground(null);
        efsVideosActivity.secondTab.setBackground(ContextCompat.getDrawable(efsVideosActivity, R.drawable.images_tab_bkg));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        EFSVideosActivity efsVideosActivity = this;
        VideosBinding inflate = VideosBinding.inflate(getLayoutInflater());
        this.binding = inflate;
        setContentView(inflate.getRoot());
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        VideosPagerAdapter videosPagerAdapter = new VideosPagerAdapter(this, supportFragmentManager);
        ViewPager viewPager = this.binding.viewPager;
        viewPager.setAdapter(videosPagerAdapter);
        this.firstTab = this.binding.allTab;
        this.secondTab = this.binding.albumsTab;
        // The pager starts on page 0, so only the second tab is dimmed and the first tab gets the
        // highlight background.
        this.secondTab.setAlpha(0.5f);
        this.firstTab.setBackground(ContextCompat.getDrawable(efsVideosActivity, R.drawable.images_tab_bkg));
        AppPrefs prefIns = AppPrefs.getInstance(this);
        this.prefs = prefIns;
        AlbumListHolder companion = Companion;
        // Both static lists are replaced here, which discards whatever an earlier instance left in
        // them.
        companion.setAlbumList(new ArrayList<>());
        companion.setVideoList(AlbumLoader.loadAlbums(this));
        this.binding.screenMirrorBtn.setOnClickListener(view -> onScreenMirrorClick(efsVideosActivity, view));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float f, int i2) {
            }


            @Override
            public void onPageScrollStateChanged(int i) {
            }


            @Override
            public void onPageSelected(int i) {
                // Positions other than 0 and 1 leave the tab styling unchanged.
                if (i != 0) {
                    if (i == 1) {
                        EFSVideosActivity.this.secondTab.setAlpha(1.0f);
                        EFSVideosActivity.this.firstTab.setAlpha(0.5f);
                        EFSVideosActivity.this.firstTab.setBackground(null);
                        EFSVideosActivity.this.secondTab.setBackground(ContextCompat.getDrawable(EFSVideosActivity.this, R.drawable.images_tab_bkg));
                    }
                } else {
                    EFSVideosActivity.this.firstTab.setAlpha(1.0f);
                    EFSVideosActivity.this.secondTab.setAlpha(0.5f);
                    EFSVideosActivity.this.secondTab.setBackground(null);
                    EFSVideosActivity.this.firstTab.setBackground(ContextCompat.getDrawable(EFSVideosActivity.this, R.drawable.images_tab_bkg));
                }
            }
        });
        this.binding.backBtn.setOnClickListener(view -> onBackClick(efsVideosActivity, view));
        this.firstTab.setOnClickListener(view -> onFirstTabClick(viewPager, efsVideosActivity, view));
        this.secondTab.setOnClickListener(view -> onSecondTabClick(viewPager, efsVideosActivity, view));
    }
}
