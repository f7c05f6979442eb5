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

/**
 * Two-page video browser with the same tab rules as the photo browser: page 0 is the all tab and
 * page 1 is the albums tab. Every creation also refills the shared static lists.
 */
public final class EFSVideosActivity extends AppCompatActivity {
    /**
     * These are static, so the lists outlive the activity and are shared with any other reader.
     * Each onCreate replaces both of them.
     */
    public static ArrayList albumList = null;
    public static final AlbumListHolder Companion = new AlbumListHolder();
    public static ArrayList videoList = null;

    private VideosBinding binding;
    private TextView firstTab;
    private TextView secondTab;
    private AppPrefs prefs;

    /**
     * Accessor for the static lists, exposed as Companion. videoList has only a setter here, but
     * the field itself is public.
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
            // Duration 0 is Toast.LENGTH_SHORT. The toast covers devices where no activity handles
            // the cast settings action.
            Toast.makeText(efsVideosActivity, "Device not supported Screencast Feature", 0).show();
        }
    }

    private static final void onBackClick(EFSVideosActivity efsVideosActivity, View view) {
        efsVideosActivity.finish();
    }

    /**
     * The selected tab gets alpha 1 and the tab background; the other gets alpha 0.5 and no
     * background. Keep this in step with the page-change branch for page 0.
     */
    private static final void onFirstTabClick(ViewPager viewPager, EFSVideosActivity efsVideosActivity, View view) {
        viewPager.setCurrentItem(0);
        TextView textView = efsVideosActivity.firstTab;
        textView.setAlpha(1.0f);
        TextView textView2 = efsVideosActivity.secondTab;
        textView2.setAlpha(0.5f);
        TextView textView3 = efsVideosActivity.secondTab;
        textView3.setBackground(null);
        TextView textView4 = efsVideosActivity.firstTab;
        textView4.setBackground(ContextCompat.getDrawable(efsVideosActivity, R.drawable.images_tab_bkg));
    }

    private static final void onSecondTabClick(ViewPager viewPager, EFSVideosActivity efsVideosActivity, View view) {
        viewPager.setCurrentItem(1);
        TextView textView = efsVideosActivity.secondTab;
        textView.setAlpha(1.0f);
        TextView textView2 = efsVideosActivity.firstTab;
        textView2.setAlpha(0.5f);
        TextView textView3 = efsVideosActivity.firstTab;
        textView3.setBackground(null);
        TextView textView4 = efsVideosActivity.secondTab;
        textView4.setBackground(ContextCompat.getDrawable(efsVideosActivity, R.drawable.images_tab_bkg));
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
        VideosBinding videosBinding = this.binding;
        ViewPager viewPager = videosBinding.viewPager;
        viewPager.setAdapter(videosPagerAdapter);
        VideosBinding videosBinding2 = this.binding;
        // Both tab fields are set before any listener is attached, because every handler reads
        // them.
        this.firstTab = videosBinding2.allTab;
        VideosBinding videosBinding3 = this.binding;
        this.secondTab = videosBinding3.albumsTab;
        // The initial look assumes the pager opens on page 0.
        TextView textView = this.secondTab;
        textView.setAlpha(0.5f);
        TextView textView2 = this.firstTab;
        textView2.setBackground(ContextCompat.getDrawable(efsVideosActivity, R.drawable.images_tab_bkg));
        AppPrefs prefIns = AppPrefs.getInstance(this);
        this.prefs = prefIns;
        // albumList starts empty each time, while videoList takes whatever AlbumLoader.loadAlbums
        // returns. Anything reading these statics sees only the most recently created activity's
        // values.
        AlbumListHolder companion = Companion;
        companion.setAlbumList(new ArrayList<>());
        companion.setVideoList(AlbumLoader.loadAlbums(this));
        VideosBinding videosBinding4 = this.binding;
        videosBinding4.screenMirrorBtn.setOnClickListener(view -> onScreenMirrorClick(efsVideosActivity, view));
        final ViewPager viewPager2 = viewPager;
        viewPager2.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float f, int i2) {
            }


            @Override
            public void onPageScrollStateChanged(int i) {
            }


            @Override
            public void onPageSelected(int i) {
                // Indices other than 0 and 1 leave the tabs as they are.
                if (i != 0) {
                    if (i == 1) {
                        TextView textView = EFSVideosActivity.this.secondTab;
                        textView.setAlpha(1.0f);
                        TextView textView2 = EFSVideosActivity.this.firstTab;
                        textView2.setAlpha(0.5f);
                        TextView textView3 = EFSVideosActivity.this.firstTab;
                        textView3.setBackground(null);
                        TextView textView4 = EFSVideosActivity.this.secondTab;
                        textView4.setBackground(ContextCompat.getDrawable(EFSVideosActivity.this, R.drawable.images_tab_bkg));
                    }
                } else {
                    TextView textView5 = EFSVideosActivity.this.firstTab;
                    textView5.setAlpha(1.0f);
                    TextView textView6 = EFSVideosActivity.this.secondTab;
                    textView6.setAlpha(0.5f);
                    TextView textView7 = EFSVideosActivity.this.secondTab;
                    textView7.setBackground(null);
                    TextView textView8 = EFSVideosActivity.this.firstTab;
                    textView8.setBackground(ContextCompat.getDrawable(EFSVideosActivity.this, R.drawable.images_tab_bkg));
                }
            }
        });
        VideosBinding videosBinding5 = this.binding;
        videosBinding5.backBtn.setOnClickListener(view -> onBackClick(efsVideosActivity, view));
        TextView textView3 = this.firstTab;
        textView3.setOnClickListener(view -> onFirstTabClick(viewPager2, efsVideosActivity, view));
        TextView textView4 = this.secondTab;
        textView4.setOnClickListener(view -> onSecondTabClick(viewPager2, efsVideosActivity, view));
    }
}
