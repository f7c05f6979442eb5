/*
 * Hosts a two-page photo browser made of a ViewPager fed by PhotosPagerAdapter and two text tabs
 * that act as its headers. The selected tab is drawn at full opacity with the tab background, and
 * the other at half opacity with none. Tab clicks move the pager. Page changes, whether swiped or
 * caused by those clicks, restyle the tabs through the same listener, so the tabs follow the
 * visible page. The toolbar buttons close the screen or open the system cast settings.
 */
package com.efs.universal.EFSMirrorSmartRemote.photos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.binding.PhotosBinding;
import app.ir.AppUtils;

import com.efs.universal.tv.remote.alltvremote.control.R;

import photoalbum.PhotosPagerAdapter;

public final class EFSPhotosActivity extends AppCompatActivity {
    private PhotosBinding binding;
    private TextView firstTab;
    private TextView secondTab;
    /**
     * Opens the system cast settings, and a device with no handler for that action gets a toast
     * instead of a crash.
     */
    private static final void onScreenMirrorClick(EFSPhotosActivity efsPhotosActivity, View view) {
        try {
            efsPhotosActivity.startActivity(new Intent("android.settings.CAST_SETTINGS"));
        } catch (Exception e) {
            AppUtils.showToast(efsPhotosActivity, "Device not supported Screencast Feature");
        }
    }


    private static final void onBackClick(EFSPhotosActivity efsPhotosActivity, View view) {
        efsPhotosActivity.finish();
    }


    /**
     * Jumps to page 0 and styles the tabs at once; if the page actually changes, onPageSelected
     * then applies the same styling again.
     */
    private static final void onFirstTabClick(ViewPager viewPager, EFSPhotosActivity efsPhotosActivity, View view) {
        viewPager.setCurrentItem(0);
        efsPhotosActivity.firstTab.setAlpha(1.0f);
        efsPhotosActivity.secondTab.setAlpha(0.5f);
        efsPhotosActivity.secondTab.setBackground(null);
        efsPhotosActivity.firstTab.setBackground(ContextCompat.getDrawable(efsPhotosActivity, R.drawable.images_tab_bkg));
    }


    /**
     * Same as the first-tab handler, but it selects page 1 and highlights the second tab.
     */
    private static final void onSecondTabClick(ViewPager viewPager, EFSPhotosActivity efsPhotosActivity, View view) {
        viewPager.setCurrentItem(1);
        efsPhotosActivity.secondTab.setAlpha(1.0f);
        efsPhotosActivity.firstTab.setAlpha(0.5f);
        efsPhotosActivity.firstTab.setBackground(null);
        efsPhotosActivity.secondTab.setBackground(ContextCompat.getDrawable(efsPhotosActivity, R.drawable.images_tab_bkg));
    }


    @Override
    protected void onCreate(Bundle bundle) {
        final EFSPhotosActivity efsPhotosActivity = this;
        super.onCreate(bundle);
        PhotosBinding inflate = PhotosBinding.inflate(getLayoutInflater());
        efsPhotosActivity.binding = inflate;
        setContentView(inflate.getRoot());
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        PhotosPagerAdapter photosPagerAdapter = new PhotosPagerAdapter(this, supportFragmentManager);
        ViewPager viewPager = efsPhotosActivity.binding.viewPager;
        viewPager.setAdapter(photosPagerAdapter);
        // The tab fields must be set before any listener runs, because every handler below reads
        // them through the activity.
        efsPhotosActivity.firstTab = efsPhotosActivity.binding.allTab;
        efsPhotosActivity.secondTab = efsPhotosActivity.binding.albumsTab;
        // Page 0 is shown first, so the opening style gives the first tab the highlight background
        // and lowers only the second tab's alpha.
        efsPhotosActivity.secondTab.setAlpha(0.5f);
        efsPhotosActivity.firstTab.setBackground(ContextCompat.getDrawable(efsPhotosActivity, R.drawable.images_tab_bkg));
        efsPhotosActivity.binding.screenMirrorBtn.setOnClickListener(view -> onScreenMirrorClick(efsPhotosActivity, view));
        efsPhotosActivity.binding.backBtn.setOnClickListener(view -> onBackClick(efsPhotosActivity, view));
        // Only page selection matters here; scroll progress and scroll state are ignored.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float f, int i2) {
            }


            @Override
            public void onPageScrollStateChanged(int i) {
            }


            @Override
            public void onPageSelected(int i) {
                // Only positions 0 and 1 restyle the tabs; any other position leaves them as they
                // were.
                if (i != 0) {
                    if (i == 1) {
                        efsPhotosActivity.secondTab.setAlpha(1.0f);
                        efsPhotosActivity.firstTab.setAlpha(0.5f);
                        efsPhotosActivity.firstTab.setBackground(null);
                        efsPhotosActivity.secondTab.setBackground(ContextCompat.getDrawable(efsPhotosActivity, R.drawable.images_tab_bkg));
                    }
                } else {
                    efsPhotosActivity.firstTab.setAlpha(1.0f);
                    efsPhotosActivity.secondTab.setAlpha(0.5f);
                    efsPhotosActivity.secondTab.setBackground(null);
                    efsPhotosActivity.firstTab.setBackground(ContextCompat.getDrawable(efsPhotosActivity, R.drawable.images_tab_bkg));
                }
            }
        });
        efsPhotosActivity.firstTab.setOnClickListener(view -> onFirstTabClick(viewPager, efsPhotosActivity, view));
        efsPhotosActivity.secondTab.setOnClickListener(view -> onSecondTabClick(viewPager, efsPhotosActivity, view));
    }
}
