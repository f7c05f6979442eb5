/*
 * Hosts three screens in one container, switched by three bottom-bar layouts, and keeps their text
 * in the user's chosen language. onCreate binds the bar views, places the recent-remotes fragment
 * in R.id.content under the tag "recent", dims the other bars, starts an in-app update check and
 * applies the stored language code. Each bar click returns early when currentFragment already has
 * that tab's type, may pass through the interstitial manager's action counter, then shows or adds
 * its fragment by tag and moves currentFragment and the highlight. setLocale updates the resources
 * and calls onConfigurationChanged, which rewrites the labels in the activity and the three
 * fragments by hand. Back on the home tab asks before exiting, and on any other tab it returns to
 * home.
 */
package com.efs.universal.EFSActivities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import com.efs.universal.tv.remote.alltvremote.control.R;

import app.ads.InterstitialAdManager;
import app.ir.AppPrefs;
import app.ir.LocaleContextWrapper;
import app.mirror.MirrorFragment;
import app.mirror.RecentRemotesFragment;
import app.mirror.ThemeSettingsFragment;

import java.util.Locale;

public class EFSMainActivity extends AppCompatActivity {

    /**
     * Created anew on each checkForAppUpdate call and kept in a field so the success listener can
     * start the update flow with it.
     */
    AppUpdateManager appUpdateManager;
    public LinearLayout homeBarLayout;
    public LinearLayout mirrorBarLayout;
    public LinearLayout settingBarLayout;
    public TextView homeText;
    public TextView mirrorText;
    public TextView settingText;
    public LinearLayout menuRateUsLayout;
    /**
     * The tab treated as visible. Tab clicks and onBackPressed compare it with instanceof, and it
     * is set right after each tab's transaction is committed.
     */
    public Fragment currentFragment;
    FragmentManager fragmentManager;
    /**
     * Each tab keeps one fragment instance for the activity's life. Show, add and replace calls
     * always pass these fields, while lookups go by the tags "recent", "mirror" and "setting".
     */
    RecentRemotesFragment remoteFragment;
    MirrorFragment mirrorFragment;
    ThemeSettingsFragment settingsFragment;
    AppPrefs appPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature and the full-screen flag are set before setContentView, as window
        // features must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main_efs);
        // Views are bound before listeners are attached and before setLocale, whose label updates
        // use homeText, mirrorText and settingText.
        bindViews();
        setupTabClickListeners();
        appPrefs = AppPrefs.getInstance(EFSMainActivity.this);
        remoteFragment = new RecentRemotesFragment();
        mirrorFragment = new MirrorFragment();
        settingsFragment = new ThemeSettingsFragment();
        fragmentManager = getSupportFragmentManager();
        // currentFragment starts as the home fragment, so a first tap on the home bar returns at
        // once.
        currentFragment = remoteFragment;
        // replace clears whatever R.id.content holds. Later tab switches use add and show, so
        // after that the container can hold several tab views at once.
        fragmentManager.beginTransaction()
                .replace(R.id.content, remoteFragment, "recent")
                .setReorderingAllowed(true)
                .addToBackStack("recent")
                .commit();
        highlightTab(homeBarLayout);
        checkForAppUpdate();
        // Runs last, after the commit. commit() is asynchronous, so the fragment views may not
        // have been created when onConfigurationChanged reaches them.
        setLocale(appPrefs.getSelectedLangCode());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the stored code on every return to the foreground, so on first launch it runs
        // twice: once at the end of onCreate and once here.
        setLocale(appPrefs.getSelectedLangCode());
    }

    private void setupTabClickListeners() {
        homeBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Already on this tab — do nothing
                if (currentFragment instanceof RecentRemotesFragment) return;
                // When bar ads are on, the tab opens only from the manager's callback, which
                // supplies the reset flag. Otherwise it opens at once and leaves the counter
                // alone.
                if (appPrefs.isBottomBarAdShow()) {
                    InterstitialAdManager.getInstance().showWithActionCounter(EFSMainActivity.this, shouldReset -> {
                        openHomeTab(shouldReset);
                    });
                } else {
                    openHomeTab(false);
                }
            }

            // Reuses the fragment registered under "recent" when it exists and passes isAdded();
            // otherwise remoteFragment is attached again under that tag. Either way,
            // currentFragment and the highlight move to home.
            private void openHomeTab(boolean shouldReset) {
                if (shouldReset) {
                    appPrefs.setUserActionCounter(0);
                }
                // The tag lookup decides between showing an existing fragment and adding it again.
                // The transaction still names the field, which is the instance added under this
                // tag.
                Fragment recentFrag = fragmentManager.findFragmentByTag("recent");
                if (recentFrag != null && recentFrag.isAdded()) {
                    // show does not hide the other tabs, so bringing this fragment's view to the
                    // front of the container is what puts it on top.
                    fragmentManager.beginTransaction()
                            .show(remoteFragment)
                            .commit();
                    // bringToFront needs getView() to return a view; if it returns null, this line
                    // throws.
                    recentFrag.getView().bringToFront();
                } else {
                    // Each add also pushes a back-stack entry named after the tab.
                    fragmentManager.beginTransaction()
                            .add(R.id.content, remoteFragment, "recent")
                            .setReorderingAllowed(true)
                            .addToBackStack("recent")
                            .commit();
                }
                currentFragment = remoteFragment;
                highlightTab(homeBarLayout);
            }
        });
        mirrorBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragment instanceof MirrorFragment) return;
                if (appPrefs.isBottomBarAdShow()) {
                    InterstitialAdManager.getInstance().showWithActionCounter(EFSMainActivity.this, shouldReset -> {
                        openMirrorTab(shouldReset);
                    });
                } else {
                    openMirrorTab(false);
                }
            }

            // Same steps as openHomeTab, for the mirror fragment under the tag "mirror".
            private void openMirrorTab(boolean shouldReset) {
                if (shouldReset) {
                    appPrefs.setUserActionCounter(0);
                }
                Fragment mirrorFrag = fragmentManager.findFragmentByTag("mirror");
                if (mirrorFrag != null && mirrorFrag.isAdded()) {
                    fragmentManager.beginTransaction()
                            .show(mirrorFragment)
                            .commit();
                    mirrorFrag.getView().bringToFront();
                } else {
                    fragmentManager.beginTransaction()
                            .add(R.id.content, mirrorFragment, "mirror")
                            .setReorderingAllowed(true)
                            .addToBackStack("mirror")
                            .commit();
                }
                currentFragment = mirrorFragment;
                highlightTab(mirrorBarLayout);
            }
        });
        settingBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragment instanceof ThemeSettingsFragment) return;
                if (appPrefs.isBottomBarAdShow()) {
                    InterstitialAdManager.getInstance().showWithActionCounter(EFSMainActivity.this, shouldReset -> {
                        openSettingsTab(shouldReset);
                    });
                } else {
                    openSettingsTab(false);
                }
            }

            // Same steps for the settings fragment under the tag "setting". A reset here sets the
            // action counter to 5.
            private void openSettingsTab(boolean shouldReset) {
                if (shouldReset) {
                    appPrefs.setUserActionCounter(5);
                }
                Fragment settingsFrag = fragmentManager.findFragmentByTag("setting");
                if (settingsFrag != null && settingsFrag.isAdded()) {
                    fragmentManager.beginTransaction()
                            .show(settingsFragment)
                            .commit();
                    settingsFrag.getView().bringToFront();
                } else {
                    fragmentManager.beginTransaction()
                            .add(R.id.content, settingsFragment, "setting")
                            .setReorderingAllowed(true)
                            .addToBackStack("setting")
                            .commit();
                }
                currentFragment = settingsFragment;
                highlightTab(settingBarLayout);
            }
        });
    }

    /**
     * Asks the Play app-update service for update info. When both checks on the result pass, it
     * starts an update flow under request code 120, which onActivityResult handles.
     */
    private void checkForAppUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
        // The listener is raw, so onSuccess receives Object and casts it to AppUpdateInfo before
        // the checks run.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener() {
            private void onAppUpdateInfo(AppUpdateInfo appUpdateInfo) {
                if (appUpdateInfo.updateAvailability() == 2 && appUpdateInfo.isUpdateTypeAllowed(1)) {
                    try {
                        // A SendIntentException is only printed. No flow starts and nothing
                        // retries from here.
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 1, EFSMainActivity.this, 120);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onSuccess(Object result) {
                onAppUpdateInfo((AppUpdateInfo) result);
            }
        });
    }

    /**
     * All three bars drop to 40% opacity before the chosen one goes back to full, so exactly one
     * stays bright whenever one of the three bar fields is passed.
     */
    public void highlightTab(LinearLayout selectedLayout) {
        homeBarLayout.setAlpha(0.4f);
        mirrorBarLayout.setAlpha(0.4f);
        settingBarLayout.setAlpha(0.4f);
        selectedLayout.setAlpha(1f);
    }

    /**
     * updateConfiguration does not trigger the activity callback, so onConfigurationChanged is
     * called here directly with the changed configuration to rewrite the labels.
     */
    public void setLocale(String code) {
        // The code from AppPrefs becomes a language-only Locale, with no country part.
        Locale locale = new Locale(code);
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, dm);
        onConfigurationChanged(config);
    }

    public void bindViews() {
        homeBarLayout = findViewById(R.id.bar_home_layout);
        mirrorBarLayout = findViewById(R.id.bar_mirror_layout);
        settingBarLayout = findViewById(R.id.bar_setting_layout);
        homeText = findViewById(R.id.home_text);
        mirrorText = findViewById(R.id.mirror_text);
        settingText = findViewById(R.id.setting_text);
        menuRateUsLayout = findViewById(R.id.layout_menu_rate_us);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 120, the one passed to startUpdateFlowForResult, is handled. Any
        // result other than RESULT_OK runs the whole check again, which can start the flow once
        // more.
        switch (requestCode) {
            case 120:
                // handle user's approval or rejection of the update
                if (resultCode != RESULT_OK) {
                    checkForAppUpdate();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // On the home tab, back opens the exit dialog instead of leaving. This activity calls
        // finish only from that dialog's yes button.
        if (currentFragment instanceof RecentRemotesFragment) {
            showBackPressedDialog();
        } else {
            // Elsewhere, back switches to home by the same steps as openHomeTab, with no ad and no
            // change to the counter.
            Fragment recentFrag = fragmentManager.findFragmentByTag("recent");
            if (recentFrag != null && recentFrag.isAdded()) {
                fragmentManager.beginTransaction()
                        .show(remoteFragment)
                        .commit();
                recentFrag.getView().bringToFront();
            } else {
                fragmentManager.beginTransaction()
                        .add(R.id.content, remoteFragment, "recent")
                        .setReorderingAllowed(true)
                        .addToBackStack("recent")
                        .commit();
            }
            currentFragment = remoteFragment;
            highlightTab(homeBarLayout);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Within each try, the first failure skips the lines after it, for example a fragment
        // whose views do not exist yet. The settings labels have their own try, so they still
        // update in that case. The activity's own tab labels come first so they still update too.
        try {
            homeText.setText(getResources().getString(R.string.remote_txt));
            mirrorText.setText(getResources().getString(R.string.screen_mirroring_txt));
            settingText.setText(getResources().getString(R.string.settings_txt));
            remoteFragment.titleView.setText(getResources().getString(R.string.tv_remote_txt));
            remoteFragment.addRemoteText.setText(getResources().getString(R.string.add_remote_txt));
            remoteFragment.addRemoteDescText.setText(getResources().getString(R.string.tap_to_add_nremote_txt));
            mirrorFragment.getToolbarText().setText(getResources().getString(R.string.screen_mirroring_txt));
            mirrorFragment.getCastMediaText().setText(getResources().getString(R.string.cast_media_txt));
            mirrorFragment.getPhotosText().setText(getResources().getString(R.string.photos_txt));
            mirrorFragment.getVideoText().setText(getResources().getString(R.string.videos_txt));
            mirrorFragment.getAudioText().setText(getResources().getString(R.string.audio_txt));
            mirrorFragment.getMirrorText().setText(getResources().getString(R.string.mirror_txt));
            mirrorFragment.getBrowserText().setText(getResources().getString(R.string.browser_txt));
        } catch (Exception e) {
            // Ignore
        }
        try {
            settingsFragment.binding.title.setText(getResources().getString(R.string.settings_txt));
            settingsFragment.binding.language.setText(getResources().getString(R.string.language_txt));
            settingsFragment.binding.theme.setText(getResources().getString(R.string.theme_txt));
            // Theme code 1 picks the light label and 2 the dark one. Any other value, such as 0,
            // shows the system-default label.
            int theme = appPrefs.getSelectedTheme();
            settingsFragment.binding.txtSelectedTheme.setText(getResources().getText(theme == 1 ? R.string.light_txt : theme == 2 ? R.string.dark_txt : R.string.system_default_txt));
            settingsFragment.binding.faq.setText(getResources().getString(R.string.faq_help_txt));
            settingsFragment.binding.txtSelectedFaq.setText(getResources().getString(R.string.frequently_asked_questions_txt));
            settingsFragment.binding.shareTxt.setText(getResources().getString(R.string.share_txt));
            settingsFragment.binding.shareDiscTxt.setText(getResources().getString(R.string.share_app_with_friends_txt));
            settingsFragment.binding.rateusTxt.setText(getResources().getString(R.string.rate_us_txt));
            settingsFragment.binding.rateusDiscTxt.setText(getResources().getString(R.string.rate_your_experience_txt));
            settingsFragment.binding.moreappsTxt.setText(getResources().getString(R.string.more_apps_txt));
            settingsFragment.binding.moreappsDiscTxt.setText(getResources().getString(R.string.see_more_apps_here_txt));
            settingsFragment.binding.privacyTxt.setText(getResources().getString(R.string.privacy_policy_txt));
            settingsFragment.binding.privacyDiscTxt.setText(getResources().getString(R.string.read_our_privacy_policy_txt));
            settingsFragment.binding.requestTxt.setText(getResources().getString(R.string.tv_remote_request_txt));
            settingsFragment.binding.requestDiscTxt.setText(getResources().getString(R.string.please_tell_us_your_tv_brand_txt));
            settingsFragment.binding.versionTxt.setText(getResources().getString(R.string.app_version_txt));
        } catch (Exception e) {
            // Ignore
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is swapped for the one LocaleContextWrapper returns before the activity
        // attaches, so resources come through that wrapper from the start.
        Context context = LocaleContextWrapper.INSTANCE.wrapContext(newBase);
        super.attachBaseContext(context);
    }

    private static void dismissDialogOnClick(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private static void dismissDialogOnCancel(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void showBackPressedDialog() {
        // A new dialog is built on every back press from the home tab.
        Dialog exitDialog = new Dialog(this);
        try {
            // The transparent background sits in its own try, so a failure there still lets the
            // dialog be set up and shown.
            exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            // Ignore
        }
        // Window feature 1 is requested before setContentView, as dialog features must come before
        // content.
        exitDialog.requestWindowFeature(1);
        exitDialog.setContentView(R.layout.back_pressed_dialoug);
        Button yesButton = exitDialog.findViewById(R.id.yes);
        Button noButton = exitDialog.findViewById(R.id.no);
        ImageView cancelButton = exitDialog.findViewById(R.id.cancel);
        // No and the cancel image only dismiss the dialog. Yes also finishes the activity.
        noButton.setOnClickListener(v -> dismissDialogOnClick(exitDialog, v));
        cancelButton.setOnClickListener(v -> dismissDialogOnCancel(exitDialog, v));
        yesButton.setOnClickListener(v -> {
            onExitConfirmed(exitDialog, v);
        });
        exitDialog.show();
    }

    /**
     * The dialog is dismissed before finish so it is not left attached to a closing activity.
     */
    private void onExitConfirmed(Dialog dialog, View v) {
        dialog.dismiss();
        finish();
    }
}
