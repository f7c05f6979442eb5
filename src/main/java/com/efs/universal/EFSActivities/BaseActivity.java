/*
 * Start-up setup run in onCreate. It stores this object in a static field for getInstance, creates
 * the app-open ad manager and initializes the SDK and device discovery. It then maps the stored
 * theme choice to AppCompat's default night mode.
 */
package com.efs.universal.EFSActivities;

import androidx.appcompat.app.AppCompatDelegate;

import com.efs.universal.EFSConnectsdk.discovery.DiscoveryManager;

import app.ads.AppOpenAdManager;

import application.BaseApplication;

import app.ir.AppPrefs;

import sdk.SdkInitializer;

public class BaseActivity extends BaseApplication {

    private static BaseActivity instance;     // Keep a static reference

    AppOpenAdManager adManager;
    /**
     * Holds 3 only until onCreate replaces it with the stored choice.
     */
    int theme = 3;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        adManager= new AppOpenAdManager(this);

        SdkInitializer.initialize(this);

        DiscoveryManager.init(this);
        theme = AppPrefs.getInstance(this).getSelectedTheme();
        // 1 forces light mode, 2 dark mode, 3 follows the system, and any other value falls back
        // to light.
        if (theme == 1) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else if (theme == 2) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else if (theme == 3) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    /**
     * Returns null until onCreate has run.
     */
    public static BaseActivity getInstance() {
        return instance;
    }


}
