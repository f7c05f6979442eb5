/*
 * Runs the app's main screen: a container that swaps between a recent-remotes, a brand-search and
 * a settings fragment under a tab row, plus a side drawer with rate, share, more-apps, privacy and
 * exit entries. Tab taps go through InterstitialAdManager, whose callback commits the new fragment
 * and resets the user action counter when an ad was offered. Each switch then updates the tab
 * highlight and the title in that order. A LiveData observer on AppUtils.consentState returns the
 * screen to brand search and is detached in onDestroy. A report dialog logs a requested brand name
 * as an analytics event.
 */
package com.efs.universal.EFSActivities;

import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import app.ads.InterstitialAdManager;
import app.ads.NativeAdManager;
import app.ir.AppPrefs;
import app.ir.AppUtils;
import app.ir.EventLogger;
import app.screens.BrandSearchFragment;
import app.screens.RecentRemotesFragment;
import app.screens.SettingsFragment;

import com.efs.universal.tv.remote.alltvremote.control.R;

import java.util.Locale;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    TextView homeTab, connectTab, settingTab;
    TextView titleText;
    public LinearLayout menuRateUs, menuMoreApps, menuShareApps, menuPrivacyPolicy, menuExit;
    AppPrefs prefs;
    DrawerLayout drawerLayout;
    /**
     * Tracks the fragment last placed in the container. updateTitle, onBackPressed and the tab
     * guards in onClick all decide by its type, so it must be set before commitFragment runs.
     */
    Fragment currentFragment = null;
    public static Animation fadeInAnimation, fadeOutAnimation;

    private void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Passed to observeForever, so this exact instance must be the one removed in onDestroy; the
     * emitted value is cast to Boolean.
     */
    private Observer languageObserver = value -> onConsentChanged((Boolean) value);

    /**
     * Any value that arrives switches to a new brand search fragment, marks tab 2 and sets the
     * matching title.
     */
    private void onConsentChanged(Boolean consent) {
        currentFragment = new BrandSearchFragment();
        commitFragment();
        setTabSelected(2);
        updateTitle();
    }

    /**
     * The three show methods differ only in the fragment and the tab number. Each one is the
     * callback of showWithActionCounter, and a true argument means an ad was offered, so the
     * counter restarts at 0.
     */
    private void showHomeScreen(boolean consent) {
        if (consent) {
            prefs.setUserActionCounter(0);
        }
        currentFragment = new RecentRemotesFragment();
        commitFragment();
        setTabSelected(1);
        updateTitle();
    }

    private void showConnectScreen(boolean consent) {
        if (consent) {
            prefs.setUserActionCounter(0);
        }
        currentFragment = new BrandSearchFragment();
        commitFragment();
        setTabSelected(2);
        updateTitle();
    }

    private void showSettingsScreen(boolean consent) {
        if (consent) {
            prefs.setUserActionCounter(0);
        }
        currentFragment = new SettingsFragment();
        commitFragment();
        setTabSelected(3);
        updateTitle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        new NativeAdManager().loadNativeAd(this, (FrameLayout) findViewById(R.id.native_ad_id), false);
        fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
        fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out_animation);

        prefs = AppPrefs.getInstance(this);

        // These views must be looked up before setLocale below, because setLocale calls
        // onConfigurationChanged, which sets texts on the tabs and the title.
        homeTab = findViewById(R.id.home);
        connectTab = findViewById(R.id.connect);
        settingTab = findViewById(R.id.setting);
        titleText = findViewById(R.id.main_title);
        drawerLayout = findViewById(R.id.drawer_layout);
        menuRateUs = findViewById(R.id.layout_menu_rate_us);
        menuMoreApps = findViewById(R.id.layout_menu_more_apps);
        menuShareApps = findViewById(R.id.layout_menu_share_apps);
        menuExit = findViewById(R.id.layout_exit);
        menuPrivacyPolicy = findViewById(R.id.layout_menu_privacy_policy);

        homeTab.setOnClickListener(this);
        connectTab.setOnClickListener(this);
        settingTab.setOnClickListener(this);

        menuRateUs.setOnClickListener(this);
        menuMoreApps.setOnClickListener(this);
        menuShareApps.setOnClickListener(this);
        menuPrivacyPolicy.setOnClickListener(this);
        menuExit.setOnClickListener(this);
        findViewById(R.id.header_layout_bg).setOnClickListener(this);

        // The first content is brand search, committed with a plain commit, since the state cannot
        // have been saved yet during onCreate.
        currentFragment = new BrandSearchFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, currentFragment)
                .commit();

        // Runs after currentFragment is assigned, so the updateTitle call inside
        // onConfigurationChanged finds a BrandSearchFragment and sets the title.
        setLocale(prefs.getSelectedLangCode());
        // observeForever is not bound to the lifecycle, which is why onDestroy removes the
        // observer. LiveData also delivers an already-set value right away, which would replace
        // the initial fragment with another brand search fragment.
        AppUtils.consentState.observeForever(languageObserver);

        findViewById(R.id.hammer_btn).setOnClickListener(this::onHammerClicked);
        findViewById(R.id.report_id).setOnClickListener(this::onReportClicked);
        findViewById(R.id.back_btn).setOnClickListener(this::onBackClicked);
    }

    @Override
    protected void onDestroy() {
        AppUtils.consentState.removeObserver(languageObserver);
        super.onDestroy();
    }

    /**
     * commitAllowingStateLoss lets swaps run from ad and LiveData callbacks even after the
     * activity's state was saved, where commit would throw; in that case the swap can be lost on
     * restore.
     */
    public void commitFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, currentFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Home and brand search share one title. Any other fragment type, including null, leaves the
     * text unchanged.
     */
    public void updateTitle() {
        if (currentFragment instanceof RecentRemotesFragment) {
            titleText.setText(getString(R.string.smart_tv_remotes));
        } else if (currentFragment instanceof BrandSearchFragment) {
            titleText.setText(getString(R.string.smart_tv_remotes));
        } else if (currentFragment instanceof SettingsFragment) {
            titleText.setText(getString(R.string.settings));
        }
    }

    // 1 = home, 2 = connect, 3 = settings
    public void setTabSelected(int tab) {
        // Only home and settings change alpha, and connectTab keeps its alpha. Tab 2 therefore
        // shows as selected by dimming both of the other tabs to 0.5. Values outside 1 to 3 change
        // nothing.
        if (tab == 1) {
            homeTab.setAlpha(1.0f);
            settingTab.setAlpha(0.5f);
        } else if (tab == 2) {
            homeTab.setAlpha(0.5f);
            settingTab.setAlpha(0.5f);
        } else if (tab == 3) {
            homeTab.setAlpha(0.5f);
            settingTab.setAlpha(1.0f);
        }
    }

    private void onHammerClicked(View view) {
        toggleDrawer();
    }

    private void onReportClicked(View view) {
        showCantFindDialog();
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        onConfigurationChanged(conf);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. On brand search or settings it finishes the activity;
        // on recent remotes nothing happens, because super is not called.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if ((currentFragment instanceof BrandSearchFragment)
                || (currentFragment instanceof SettingsFragment)) {
            exitApp();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.home) {
            // Tapping the tab that is already shown returns early, so no ad check and no fragment
            // transaction run.
            if (currentFragment instanceof RecentRemotesFragment) {
                return;
            }

            InterstitialAdManager.getInstance().showWithActionCounter(HomeActivity.this, isAdOffered -> {
                showHomeScreen(isAdOffered);
            });
        } else if (id == R.id.connect) {
            if (currentFragment instanceof BrandSearchFragment) {
                return;
            }

            InterstitialAdManager.getInstance().showWithActionCounter(HomeActivity.this, isAdOffered -> {
                showConnectScreen(isAdOffered);
            });
        } else if (id == R.id.setting) {
            if (currentFragment instanceof SettingsFragment) {
                return;
            }

            InterstitialAdManager.getInstance().showWithActionCounter(HomeActivity.this, isAdOffered -> {
                showSettingsScreen(isAdOffered);
            });
        } else if (id == R.id.layout_menu_privacy_policy) {
            // Each drawer entry closes the drawer before handing off to AppUtils.
            drawerLayout.closeDrawer(GravityCompat.START);
            AppUtils.openPrivacyPolicy(this);
        } else if (id == R.id.layout_menu_more_apps) {
            drawerLayout.closeDrawer(GravityCompat.START);
            AppUtils.openMoreApps(this);
        } else if (id == R.id.layout_menu_rate_us) {
            drawerLayout.closeDrawer(GravityCompat.START);
            AppUtils.rateApp(this);
        } else if (id == R.id.layout_menu_share_apps) {
            drawerLayout.closeDrawer(GravityCompat.START);
            AppUtils.shareApp(this);
        } else if (id == R.id.layout_exit) {
            drawerLayout.closeDrawer(GravityCompat.START);
            exitApp();
        } else if (id == R.id.header_layout_bg) {
            toggleDrawer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Reapplies the tab labels and the title from resources, so a locale set by setLocale
        // takes effect without recreating the activity; homeTab and the other views must already
        // be assigned.
        homeTab.setText(R.string.action_home);
        connectTab.setText(R.string.connect);
        settingTab.setText(R.string.settings);
        updateTitle();

        super.onConfigurationChanged(newConfig);
    }

    private void exitApp() {
        finish();
    }

    private void showCantFindDialog() {
        final Dialog dialog = new Dialog(this, R.style.DialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog is not cancelable, so back presses and outside taps don't close it; only the
        // cancel button or a successful OK does.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.cant_find_tv_dialog);
        try {
            dialog.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
        }
        // Both arguments are -1, which is MATCH_PARENT, so the dialog window fills the screen.
        dialog.getWindow()
                .setLayout(-1, -1);
        final EditText brandInput = (EditText) dialog.findViewById(R.id.et_remote_brand_id);
        final EditText modelInput = (EditText) dialog.findViewById(R.id.et_remote_model_id);
        Button okBtn = (Button) dialog.findViewById(R.id.ok);
        ((Button) dialog.findViewById(R.id.icon_cancel_id)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only brand keeps the dialog open and shows a toast;
                // otherwise the trimmed text is logged.
                if (TextUtils.isEmpty(brandInput.getText()
                        .toString()
                        .trim())) {
                    AppUtils.showToast(HomeActivity.this, "Enter Tv brand name!");
                    return;
                }
                logLostRemoteEvent(brandInput.getText()
                        .toString()
                        .trim());
                AppUtils.showToast(HomeActivity.this, "Request Submitted");
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void logLostRemoteEvent(String brand) {
        // Only spaces become underscores, e.g. "Dick Smith" yields the event name
        // required_brand_Dick_Smith; all other characters pass through unchanged.
        brand = brand.replace(" ", "_");
        Log.d("TAG", "setLostTVRemoteEvent: " + brand);
        EventLogger.logEvent(this, "required_brand_" + brand);
    }
}
