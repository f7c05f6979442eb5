/*
 * Keeps one interstitial ad per process in a lazily created singleton and shows it on request.
 * initAds initializes the Mobile Ads SDK and triggers the first load, reporting through
 * ActionCallback. showInterstitial and showWithActionCounter show a cached ad behind a 500 ms
 * loading dialog and report through ResultCallback, or report false and start a load. The static
 * adState is 1 while an ad is on screen and 0 otherwise, and AppOpenAdManager reads it to hold
 * back its own ads. Loads are capped by loadAttempts against the AppPrefs ad counter until reset.
 */
package app.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.efs.universal.EFSActivities.BaseActivity;
import com.efs.universal.tv.remote.alltvremote.control.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.ir.AppPrefs;

public class InterstitialAdManager {
    private static InterstitialAdManager instance;
    /**
     * Set to 1 in onAdShowedFullScreenContent and back to 0 on dismissal, show failure and every
     * load callback.
     */
    public static int adState = 0;
    private InterstitialAd interstitialAd;
    private AppPrefs prefs;
    /**
     * Listener of the latest show call; each call replaces it, so only the last caller hears the
     * final result.
     */
    private ResultCallback resultCallback;
    /**
     * The load callbacks and the initialization listener copy and null it before calling, so those
     * paths fire it at most once.
     */
    private ActionCallback initCallback;
    private Handler handler;
    private Runnable showRunnable;
    Dialog loadingDialog;
    private boolean isInitializing = false;
    /**
     * Set when a request starts and cleared on load failure and on dismissal, but not on a
     * successful load, so it stays true while an ad waits to be shown.
     */
    private boolean isLoading = false;
    /**
     * One callback object reused for every loaded ad. Dismissal reports true, closes the loading
     * dialog and loads the next ad with BaseActivity.getInstance() as context; show failure
     * reports false without starting a load.
     */
    private final FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            interstitialAd = null;
            isInitializing = false;
            adState = 0;
            isLoading = false;
            if (resultCallback != null)
                resultCallback.onResult(true);
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
            loadInterstitial(BaseActivity.getInstance());
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            interstitialAd = null;
            isInitializing = false;
            adState = 0;
            if (resultCallback != null)
                resultCallback.onResult(false);
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
        }

        @Override
        public void onAdShowedFullScreenContent() {
            // The reference is dropped as soon as the ad appears, so a show call during display
            // finds no ad and reports false.
            interstitialAd = null;
            adState = 1;
        }
    };

    private InterstitialAdManager() {
    }

    /**
     * Creates the instance on first call; after reset the next call builds a fresh one with every
     * instance field at its default, including no cached ad.
     */
    public static InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }
        return instance;
    }
    /**
     * Load requests made by this instance, successful or not, compared against
     * getFirebaseAdCounter.
     */
    int loadAttempts = 0;

    private void loadInterstitial(Context context) {


        // Example: with an ad counter of 3, the fourth request logs and returns until reset zeroes
        // loadAttempts.
        if (loadAttempts >= AppPrefs.getInstance(context).getFirebaseAdCounter()) {
            Log.d("TAG", "loadInterstitial:  request Counter ended ");
            return;
        }
        if (interstitialAd != null) {
            return;
        }

        Log.d("TAG", "MYIntCon: new req gone");
        // Both change before the asynchronous request so the show methods do not start a second
        // one meanwhile.
        isLoading = true;
        loadAttempts++;

        InterstitialAd.load(context, context.getString(R.string.interstitial_ad_id), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                interstitialAd = null;
                isLoading = false;
                // Copied then nulled so the init listener runs once even if another load completes
                // later.
                ActionCallback callback = initCallback;
                initCallback = null;
                if (callback != null)
                    callback.onResult(false);
                Log.d("TAG", "MYIntCon: ad failed ");


                adState = 0;
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                super.onAdLoaded(ad);
                interstitialAd = ad;
                isInitializing = true;
                // Every loaded ad gets the shared callback, so all shows report through the same
                // handlers.
                interstitialAd.setFullScreenContentCallback(fullScreenCallback);
                ActionCallback callback = initCallback;
                initCallback = null;
                if (callback != null)
                    callback.onResult(true);
                Log.d("TAG", "MYIntCon: ad load");


                adState = 0;
            }
        });
    }

    private void showLoadingDialog(AppCompatActivity activity) {

        // Non-cancelable transparent dialog with the loading layout, kept up for the 500 ms before
        // show.
        loadingDialog = new Dialog(activity, R.style.Theme_Dialog);

        try {
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        } catch (Exception e) {

        }
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(R.layout.ad_loding_layout);
        loadingDialog.show();
    }

    /**
     * The listener is stored before the null check, so with a null context it is kept but never
     * called. Purchased users and a disabled ad preference get false at once; otherwise the SDK is
     * initialized, and on completion either a load starts, whose callback answers the listener, or
     * the listener learns whether an ad is already cached.
     */
    public void initAds(Context context, ActionCallback listener) {
        initCallback = listener;
        if (context == null) {
            return;

        }

        prefs = AppPrefs.getInstance(context);

        if (prefs.isAppPurchased()) {


            if (initCallback != null)
                initCallback.onResult(false);

            return;
        }
        if (prefs.isAdShow()) {

            MobileAds.initialize(context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {


                    if (interstitialAd == null && loadAttempts < prefs.getFirebaseAdCounter()) {
                        loadInterstitial(context);

                    } else if (initCallback != null) {
                        ActionCallback callback = initCallback;
                        initCallback = null;
                        callback.onResult(interstitialAd != null);
                    }


                }
            });
        } else {
            if (initCallback != null)
                initCallback.onResult(false);

        }
    }

    /**
     * Reports false at once unless an ad is cached; a cached ad is shown 500 ms after the loading
     * dialog appears, and the final true or false comes from fullScreenCallback. Without a cached
     * ad it also starts a load unless one is under way.
     */
    public void showInterstitial(@NonNull final AppCompatActivity activity, final ResultCallback listener) {

        resultCallback = listener;

        // initAds may not have run yet, so prefs is fetched here on first use.
        if (prefs == null) {
            prefs = AppPrefs.getInstance(activity);

        }
        if (!prefs.isAdShow()) {
            resultCallback.onResult(false);

            Log.d("TAG", "MYIntCon: app purchased");

            return;
        }


        if (interstitialAd != null) {
            try {

                if (loadingDialog != null) {
                    loadingDialog.dismiss();

                }

                showLoadingDialog(activity);

                // Cancels a show still pending from an earlier call so two runnables do not both
                // call show.
                if (handler != null && showRunnable != null)
                    handler.removeCallbacks(showRunnable);
                handler = new Handler();
                showRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {

                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            Log.d("TAG", "MYIntCon: ad shown");

                            // Reads the field when the runnable runs, 500 ms after the check
                            // above.
                            interstitialAd.show(activity);

                        } catch (Exception e) {

                            resultCallback.onResult(false);
                        }
                    }
                };
                handler.postDelayed(showRunnable, 500);

            } catch (Exception e) {
                if (resultCallback != null)
                    resultCallback.onResult(false);
            }


        } else {

            resultCallback.onResult(false);


            if (!isLoading) {
                Log.d("TAG", "MYIntCon: load req from showMethod");

                loadInterstitial(activity);
            }
        }

    }

    /**
     * Zeroes the request cap and drops the singleton; this object keeps its cached ad and
     * callbacks, and adState is untouched.
     */
    public void reset() {
        loadAttempts = 0;
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Same flow as showInterstitial behind a user-action gate kept in AppPrefs. Example: with
     * getFirebaseUserActionCounter 3 and a stored count of 0, the first three calls raise it to 1,
     * 2 and 3 and report false; the fourth passes. This class never lowers the count;
     * AppOpenAdManager's delayed foreground run sets it back to 0.
     */
    public void showWithActionCounter(@NonNull final AppCompatActivity activity, final ResultCallback listener) {


        resultCallback = listener;

        if (prefs == null) {
            prefs = AppPrefs.getInstance(activity);

        }
        if (!prefs.isAdShow()) {
            resultCallback.onResult(false);

            Log.d("TAG", "MYIntCon: app purchased");

            return;
        }
        if (prefs.getUserActionCounter() < prefs.getFirebaseUserActionCounter()) {
            prefs.setUserActionCounter(prefs.getUserActionCounter() + 1);

            resultCallback.onResult(false);


            Log.d("TAG", "MYIntCon: user action counter not reached");

            return;
        }


        if (interstitialAd != null) {
            try {

                if (loadingDialog != null) {
                    loadingDialog.dismiss();

                }

                showLoadingDialog(activity);

                if (handler != null && showRunnable != null)
                    handler.removeCallbacks(showRunnable);
                handler = new Handler();
                showRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {

                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            Log.d("TAG", "MYIntCon: ad shown");

                            interstitialAd.show(activity);

                        } catch (Exception e) {

                            resultCallback.onResult(false);
                        }
                    }
                };
                handler.postDelayed(showRunnable, 500);

            } catch (Exception e) {
                if (resultCallback != null)
                    resultCallback.onResult(false);
            }


        } else {

            resultCallback.onResult(false);


            if (!isLoading) {
                Log.d("TAG", "MYIntCon: load req from showMethod");

                loadInterstitial(activity);
            }
        }

    }

    /**
     * isAdShown is true only after a shown ad is dismissed; every other outcome reports false.
     */
    public interface ResultCallback {
        void onResult(boolean isAdShown);
    }

    /**
     * isAdLoaded tells whether an ad is cached once initialization or the first load completes;
     * false when ads are off or the app is purchased.
     */
    public interface ActionCallback {
        void onResult(boolean isAdLoaded);
    }
}
