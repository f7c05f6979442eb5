/*
 * Runs the splash screen. It copies ad switches and counters from Firebase Remote Config into
 * AppPrefs and sets the app language. When online, it also asks Google's consent platform whether
 * ads may be requested before starting interstitial and open-app ads. While ads load, a Lottie
 * animation replaces the continue button. The button comes back when uiHandler runs showButtonTask
 * after adTimeoutMillis, or when the interstitial manager calls back. A click shows an
 * interstitial unless the ads-free preference is set, then opens onboarding on first install or
 * the main screen otherwise.
 */
package com.efs.universal.EFSActivities;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.efs.universal.tv.remote.alltvremote.control.R;

import app.ir.AppPrefs;
import app.ir.AppUtils;
import app.ir.PrefsHelper;

import app.ads.InterstitialAdManager;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import admanager.AdManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class Landing_Activity extends AppCompatActivity {

    Button continueButton;
    TextView remoteControlText;
    TextView splashText;
    LottieAnimationView loadingAnimation;
    AppPrefs prefs;
    AdManager adManager;
    /**
     * Posted with a delay as the fallback that brings back the continue button when no ad callback
     * arrives first.
     */
    Runnable showButtonTask;
    int adRequestCount = 0;
    Boolean unusedFlag = false;
    Handler uiHandler;
    private ConsentInformation consentInfo;
    BaseActivity baseActivity;

    /**
     * Read by scheduleAdTimeout. onCreate cuts it to 1500 ms when there is no network, because
     * initAdsAndConsent is skipped in that case.
     */
    private int adTimeoutMillis = 8000; // 8 seconds default
    /**
     * Both the immediate consent check and the consent-form callback call loadAd. getAndSet
     * returns the old value, so only the first call sees false and goes on.
     */
    private final AtomicBoolean adInitStarted = new AtomicBoolean(false);

    /**
     * Only the first call hides the button, arms the timeout and initialises the ads, because
     * adInitStarted lets just the first caller through; a later call leaves the button as it is.
     */
    private void loadAd(String text) {
        if (adInitStarted.getAndSet(true)) {
            Log.d("adsTesting","initAd2");
            return;
        }
        continueButton.setVisibility(View.GONE);
        loadingAnimation.setVisibility(LottieAnimationView.VISIBLE);
        scheduleAdTimeout();
        // With ads switched off, the timeout just armed is cancelled and the button comes back at
        // once.
        if (prefs.isAdShow()) {
            Log.d("adsInitializing", text);
            Log.d("adsTesting","initAd");
            InterstitialAdManager.getInstance().initAds(Landing_Activity.this, Landing_Activity::onAdLoaded);
        } else {
            cancelAdTimeout();
            continueButton.setVisibility(View.VISIBLE);
            loadingAnimation.setVisibility(LottieAnimationView.GONE);
        }

        // The open-app ad depends only on its own switch, not on isAdShow or on the branch above.
        if (prefs.isOpenAppShowAd()) {
            baseActivity.adManager.showAd(Landing_Activity.this, () -> {
            });
        }
    }

    /**
     * Receives the load result from initAds and ignores it. The button returns through
     * showButtonTask or through the callback registered in onCreate.
     */
    private static void onAdLoaded(boolean isLoaded) {
    }

    // Ad loading finished: stop the timeout and let the user continue
    private void showContinueButton(boolean isLoaded) {
        uiHandler.removeCallbacks(showButtonTask);
        continueButton.setVisibility(View.VISIBLE);
        loadingAnimation.setVisibility(View.GONE);
    }

    /**
     * Starts the open-app ad load through BaseActivity's shared manager, resets interstitial state
     * and sets the user action counter to 5, all before asking for consent.
     */
    private void initAdsAndConsent() {
        baseActivity = BaseActivity.getInstance();
        baseActivity.adManager.loadAd(this);

        InterstitialAdManager.getInstance().reset();
        prefs.setUserActionCounter(5);

        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(this)
                .setDebugGeography(1) // DEBUG_GEOGRAPHY_EEA
                .addTestDeviceHashedId("B77EEDDC53094B665A13B06C879D37C5")
                .build();

        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        // The update runs asynchronously. Success leads to requestConsentForm; failure leads only
        // to logConsentError.
        consentInfo = UserMessagingPlatform.getConsentInformation(this);
        consentInfo.requestConsentInfoUpdate(
                this,
                params,
                () -> Landing_Activity.this.requestConsentForm(),
                Landing_Activity::logConsentError);

        // Checked right away so that consent stored in an earlier session can start ads without
        // waiting for the update. The later callback path is then stopped by adInitStarted.
        if (consentInfo.canRequestAds()) {
            loadAd("initializing first ad");
        }
    }

    /**
     * The first-install flag is cleared before leaving so later launches skip onboarding. finish
     * removes the splash from the back stack.
     */
    private void openNextScreen() {
        if (prefs.isAppInstalledFirst()) {
            prefs.setAppInstalledFirst(false);
            startActivity(new Intent(this, EFSOnBoardingActivity.class).putExtra("isFromSplash", true));
        } else {
            startActivity(new Intent(this, EFSMainActivity.class));
        }
        finish();
    }

    /**
     * A minimum fetch interval of 0 lets every launch fetch. The listener runs on the main thread
     * after onCreate returns, so the prefs reads in onCreate see values stored by an earlier run.
     * On failure, prefs keep their old values.
     */
    public void fetchRemoteConfig() {

        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(0)
                .build();

        remoteConfig.setConfigSettingsAsync(configSettings);

        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            // Remote longs are narrowed to int, so values outside the int range
                            // wrap.
                            prefs.setFirebaseAdCounter((int) remoteConfig.getLong("firebaseAdCounter"));
                            prefs.setAdShow(remoteConfig.getBoolean("isAdShow"));
                            prefs.setBannerAdShow(remoteConfig.getBoolean("isBannerAdShow"));
                            prefs.setNativeAdShow(remoteConfig.getBoolean("isNativeAdShow"));
                            prefs.setOpenAppShowAd(remoteConfig.getBoolean("isOpenAppAdShow"));
                            prefs.setFirebaseUserActionCounter((int) remoteConfig.getLong("setUserActionCounter"));
                            prefs.setFirebaseOpenAppAdCounter((int) remoteConfig.getLong("numberOfOpenAppAds"));
                            prefs.setBottomBarAdShow(remoteConfig.getBoolean("isBottomBarAdShow"));
                            prefs.setRemoteTabShowAd(remoteConfig.getBoolean("isRemoteTabShowAd"));

                        }
                    }
                });

    }

    /**
     * A device set to French ends up in English, because "fr" falls to the default case of
     * mapLanguageCode.
     */
    public void applyDeviceLanguage() {
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        setAppLanguage(mapLanguageCode(lang));
    }

    /**
     * Set the application's language based on the provided language code.
     *
     * @param languageCode The language code for the desired language (e.g., "en", "fr").
     */
    public void setAppLanguage(String languageCode) {
        Locale newLocale = new Locale(languageCode);
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        // Writes the locale into the activity's Resources. Calling onConfigurationChanged directly
        // afterwards reloads the three visible texts without recreating the activity.
        configuration.locale = newLocale;
        resources.updateConfiguration(configuration, metrics);
        onConfigurationChanged(configuration);
    }

    /**
     * Map language code to handle specific cases.
     *
     * @param languageCode The initial language code.
     * @return The mapped language code.
     */
    public String mapLanguageCode(String languageCode) {
        String code;
        int id;
        // Matching ignores case. For example, "PT" yields code "pt" and position 2, while an
        // unlisted code such as "de" yields "en" and position 0.
        switch (languageCode.toLowerCase()) {
            case "es":
                code = "es";
                id = 1;
                break;
            case "pt":
                code = "pt";
                id = 2;
                break;
            case "ar":
                code = "ar";
                id = 3;
                break;
            case "tr":
                code = "tr";
                id = 4;
                break;
            case "in":
                code = "in";
                id = 5;
                break;
            case "ko":
                code = "ko";
                id = 6;
                break;
            case "vi":
                code = "vi";
                id = 7;
                break;
            case "it":
                code = "it";
                id = 8;
                break;
            case "en":
            default:
                code = "en";
                id = 0;
                break;
        }

        // Both values are saved as a side effect, so every call changes the stored language
        // choice.
        prefs.setSelectedLangPos(id);
        prefs.setSelectedLangCode(code);

        return code;
    }

    /**
     * Does nothing until onCreate has created both uiHandler and showButtonTask.
     */
    void scheduleAdTimeout() {
        if (uiHandler != null && showButtonTask != null) {
            uiHandler.postDelayed(showButtonTask, adTimeoutMillis);
        }
    }

    /**
     * removeCallbacks drops every pending copy of the task, including copies posted by repeated
     * onResume calls.
     */
    void cancelAdTimeout() {
        if (uiHandler != null && showButtonTask != null) {
            uiHandler.removeCallbacks(showButtonTask);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        continueButton.setText(R.string.continue_);
        remoteControlText.setText(R.string.remote_control);
        splashText.setText(R.string.splash_text);
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Left empty so the back key cannot leave the splash; the continue button is the only way on.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        continueButton = findViewById(R.id.contine_btn);
        loadingAnimation = findViewById(R.id.loading);
        remoteControlText = findViewById(R.id.tv2);
        splashText = findViewById(R.id.tv3);
        prefs = AppPrefs.getInstance(this);

        fetchRemoteConfig();

        // Offline, consent and the ad setup in initAdsAndConsent are skipped, and the fallback
        // delay is shortened.
        if (!AppUtils.isNetworkAvailable(this)) {
            adTimeoutMillis = 1500;
        } else {
            initAdsAndConsent();
        }

        uiHandler = new Handler();
        showButtonTask = new Runnable() {
            @Override
            public void run() {
                continueButton.setVisibility(View.VISIBLE);
                loadingAnimation.setVisibility(View.GONE);
            }
        };

        // Registers showContinueButton, which cancels the timeout and ends the animation once the
        // interstitial manager reports back.
        if (prefs.isAdShow()) {
            InterstitialAdManager.getInstance().initAds(Landing_Activity.this,
                    Landing_Activity.this::showContinueButton);
        }

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read on each click. When it is set, the user goes straight to the main screen,
                // bypassing both the interstitial and onboarding.
                final boolean isAdsFreeVersion = PrefsHelper.getInstance()
                        .getPrefBoolean(getResources().getString(R.string.ads_free_version_pref), false,
                                getApplicationContext());

                if (isAdsFreeVersion) {
                    startActivity(new Intent(Landing_Activity.this, EFSMainActivity.class).setFlags(65536));
                    finish();

                    return;
                }

                InterstitialAdManager.getInstance()
                        .showWithActionCounter(Landing_Activity.this,
                                result -> {
                                    // A shown ad resets the action counter to 0. Navigation and
                                    // finish happen whether or not an ad appeared.
                                    if (result) {
                                        prefs.setUserActionCounter(0);
                                    }
                                    continueToApp(Landing_Activity.this);
                                    Landing_Activity.this.finish();
                                });
            }
        });

        if (prefs.isAppInstalledFirst()) {
            applyDeviceLanguage();
        } else {
            setAppLanguage(prefs.getSelectedLangCode());
        }
    }

    static void continueToApp(Landing_Activity activity) {
        activity.openNextScreen();
    }

    /**
     * The form appears only when the platform reports that one is required; the callback runs
     * either way.
     */
    private void requestConsentForm() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(this,
                formError -> Landing_Activity.this.onConsentUpdated(formError));
    }

    private void onConsentUpdated(FormError formError) {
        // A form error is logged but does not stop ads if the consent status still allows them.
        if (formError != null) {
            Log.w("Gdpr", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
        }
        if (consentInfo.canRequestAds()) {
            loadAd("second ad request");
        }
    }

    /**
     * Failures of the consent update are only logged; ads may already have started from the
     * immediate canRequestAds check.
     */
    private static void logConsentError(FormError formError) {
        Log.w("Gdpr", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
    }

    @Override
    protected void onDestroy() {
        adManager = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        scheduleAdTimeout();
    }

    @Override
    protected void onStop() {
        // Exceptions from cancelling are swallowed so super.onStop always runs. Because onResume
        // arms the timeout again, a return to the screen restarts the full delay.
        try {
            cancelAdTimeout();
        } catch (Exception ignored) {
        }
        super.onStop();
    }
}
