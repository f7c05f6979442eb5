/*
 * Shows a full-screen app-open ad whenever the app process comes back to the foreground, unless
 * the app is purchased, an interstitial is active, the open-app preference is off or the current
 * activity is Landing_Activity. The constructor registers the object for per-activity callbacks,
 * used only to remember the last started activity, and as a process lifecycle observer whose
 * ON_START handler drives the flow. That handler may raise a black splash dialog, then one second
 * later calls showAdWhenEligible, which goes through showAd. loadAd fetches and caches one ad,
 * capped by a request counter that only reset clears. Every dismiss or show failure clears the
 * cached ad, closes the splash dialog and loads again.
 */
package app.ads;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.efs.universal.EFSActivities.BaseActivity;
import com.efs.universal.EFSActivities.Landing_Activity;
import com.efs.universal.tv.remote.alltvremote.control.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;

import app.ir.AppPrefs;

import java.util.Date;

public class AppOpenAdManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    private static final String LOG_TAG = "AppOpenAdManager";
    /**
     * Epoch milliseconds when the cached ad arrived; stays 0 until the first successful load and
     * is read only by wasLoadedWithin.
     */
    private long lastLoadTime = 0;
    private AppOpenAd appOpenAd = null;
    /**
     * True from a load request until its load callback fires; the first guard in loadAd uses it to
     * block overlapping requests.
     */
    private boolean isLoading = false;
    /**
     * Set just before show and cleared in both the dismiss and show-failure handlers; it stops
     * showAd from showing twice and keeps onActivityStarted from replacing currentActivity while
     * the ad is on screen.
     */
    private boolean isShowingAd = false;
    /**
     * Counts load requests since construction or the last reset, failed ones included; loadAd
     * stops once it reaches the open-app counter from AppPrefs.
     */
    int requestCount = 0;
    /**
     * Black full-screen splash shown under the ad; nulled after every dismissal so
     * onMoveToForeground can build a new one.
     */
    Dialog adDialog;
    BaseActivity baseActivity;
    AppPrefs prefs;
    /**
     * Last activity reported by onActivityStarted while no ad was showing; both the splash dialog
     * and the ad use it.
     */
    private Activity currentActivity;
    private Handler handler;
    private Runnable showRunnable;

    public AppOpenAdManager(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
        prefs = AppPrefs.getInstance(baseActivity);
        this.baseActivity.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * Repeats the purchase, adState, Landing_Activity and preference checks at run time, because
     * it runs one second after onMoveToForeground and that state may have changed; its dismiss
     * callback only closes the splash dialog.
     */
    private void showAdWhenEligible(final Activity activity) {
        if (!prefs.isAppPurchased() && InterstitialAdManager.adState == 0) {
            if (!(activity instanceof Landing_Activity)) {
                if (prefs.isOpenAppShowAd()) {
                    showAd(activity, new DismissCallback() {
                        @Override
                        public void onDismissed() {

                            // Dismissing is wrapped so an exception from a dialog whose window is
                            // already gone is only printed.
                            try {
                                if (adDialog != null) {
                                    adDialog.dismiss();
                                    adDialog = null;
                                }
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });

                }
            }
        }

    }

    /**
     * Starts at most one load at a time and none while a fresh ad is cached; the result arrives
     * asynchronously and only updates fields, so callers see it through isAdAvailable on a later
     * showAd.
     */
    public void loadAd(Context context) {
        if (isLoading || isAdAvailable()) {
            return;
        }
        if (!prefs.isOpenAppShowAd()) {
            return;
        }
        // Example: with a counter of 2, the first two calls send requests whatever their outcome;
        // the third logs and returns until reset sets requestCount back to 0.
        if (requestCount >= AppPrefs.getInstance(context).getFirebaseOpenAppAdCounter()) {
            Log.d(LOG_TAG, "Req. counter ended.");
            return;
        }
        Log.d(LOG_TAG, "new Req. gone.");

        // Flag and counter change before the asynchronous request, so a second call made before
        // the callback returns at the first guard.
        isLoading = true;
        requestCount++;
        AdManagerAdRequest request = new AdManagerAdRequest.Builder().build();
        AppOpenAd.load(context, context.getResources().getString(R.string.app_open_ad_id), request, 1, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                appOpenAd = ad;
                isLoading = false;
                // Stamps the load time that isAdAvailable's four-hour window is measured from.
                lastLoadTime = (new Date()).getTime();
                Log.d(LOG_TAG, "ad loaded.");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // No retry here; the next load comes from a later showAd or a dismissal handler.
                isLoading = false;
                Log.d(LOG_TAG, "ad failed: " + loadAdError.getMessage());
            }
        });
    }

    /**
     * Lets loading start over: clears the request count and drops any cached ad, but leaves
     * isLoading and an in-flight load alone, so a pending callback can still fill appOpenAd
     * afterwards.
     */
    public void reset() {
        requestCount = 0;
        if (appOpenAd != null) {
            appOpenAd = null;
        }
    }

    /**
     * Without a fresh ad it calls callback at once and starts a load, so the splash dialog closes
     * instead of waiting. With an ad, callback runs later from the dismiss or show-failure
     * handler. If the app is purchased or adState is 1, it returns without calling callback.
     */
    public void showAd(Activity activity, final DismissCallback callback) {
        if (isShowingAd) {
            Log.d(LOG_TAG, "The app open ad is already showing.");
            return;
        }
        if (!prefs.isAppPurchased()
                && InterstitialAdManager.adState != 1) {
            if (!isAdAvailable()) {
                Log.d(LOG_TAG, "The app open ad is not ready yet.");
                callback.onDismissed();
                loadAd(activity);
                return;
            }
            Log.d(LOG_TAG, "Will show ad.");
            // Set before show so the handlers can reset isShowingAd and appOpenAd, close the
            // splash dialog, notify the caller and queue the next load; the dismissed and failed
            // paths do the same work.
            appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    appOpenAd = null;
                    isShowingAd = false;
                    try {


                        if (adDialog != null) {
                            adDialog.dismiss();
                            adDialog = null;
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d(LOG_TAG, "ad dismissed.");
                    callback.onDismissed();
                    loadAd(activity);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    appOpenAd = null;
                    isShowingAd = false;
                    try {
                        if (adDialog != null) {
                            adDialog.dismiss();
                            adDialog = null;
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d(LOG_TAG, "ad failed to show: " + adError.getMessage());
                    callback.onDismissed();
                    loadAd(activity);
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    Log.d(LOG_TAG, "ad showed on full screen.");
                }
            });
            // Marked before show so activities started while the ad is up are not stored as
            // currentActivity.
            isShowingAd = true;
            appOpenAd.show(activity);
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Keeps the app's own activity as the target while an ad is on screen.
        if (!isShowingAd) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }

    /**
     * Runs when the whole process moves to the foreground, not on each activity start. The splash
     * dialog appears only if a fresh ad is cached and none is open; the delayed run then tries to
     * show either way and resets the user-action counter that
     * InterstitialAdManager.showWithActionCounter counts up.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        if (!prefs.isAppPurchased()
                && InterstitialAdManager.adState == 0) {

            if (currentActivity instanceof Landing_Activity) {
                return;
            }
            if (!prefs.isOpenAppShowAd()) {
                return;
            }

            try {
                if (isAdAvailable()) {
                    if (adDialog == null)
                        showSplashDialog(currentActivity);
                }
                // Waits 1000 ms before showing, with the splash dialog, if raised, covering the
                // screen meanwhile.
                handler = new Handler();
                showRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            showAdWhenEligible(currentActivity);
                            prefs.setUserActionCounter(0);
                        } catch (Exception e) {
                            // If showing throws, the splash dialog is closed and the show is tried
                            // once more, without resetting the counter.
                            try {
                                if (adDialog != null) {
                                    adDialog.dismiss();
                                    adDialog = null;
                                }
                            } catch (IllegalArgumentException e1) {
                                e1.printStackTrace();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            showAdWhenEligible(currentActivity);
                        }
                    }
                };
                handler.postDelayed(showRunnable, 1000);

            } catch (Exception e) {
                // A failure while raising the dialog or scheduling falls back to an immediate show
                // attempt with no delay.
                try {
                    if (adDialog != null) {
                        adDialog.dismiss();
                        adDialog = null;
                    }
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                showAdWhenEligible(currentActivity);
            }
        }

    }

    /**
     * Builds a non-cancelable full-screen dialog with a black background and starts the zoom-in
     * animation on relative_image; only the dismiss paths in showAd, showAdWhenEligible and
     * onMoveToForeground close it.
     */
    private void showSplashDialog(Activity activity) {
        adDialog = new Dialog(activity);

        try {
            adDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(
                            Color.BLACK));
        } catch (Exception e) {

        }
        adDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        adDialog.setContentView(R.layout.app_open_ad);
        try {
            adDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

        } catch (Exception e) {

        }

        ImageView imageView = adDialog.findViewById(R.id.ic_);

        RelativeLayout relativeLayout = adDialog.findViewById(R.id.relative_image);

        android.view.animation.Animation animation = AnimationUtils.loadAnimation(activity, R.anim.zoom_in);
        relativeLayout.startAnimation(animation);

        adDialog.setCancelable(false);
        adDialog.setCanceledOnTouchOutside(false);
        adDialog.show();
    }

    // A loaded ad counts as available for four hours.
    private boolean isAdAvailable() {
        // A stale ad stays referenced but counts as missing, so loadAd will fetch a replacement.
        return appOpenAd != null && wasLoadedWithin(4);
    }

    /**
     * Example: numHours 4 gives 4 × 3,600,000 = 14,400,000 ms, so an ad loaded 14,399,999 ms ago
     * passes and one loaded exactly 14,400,000 ms ago fails.
     */
    private boolean wasLoadedWithin(long numHours) {
        long numMilliSecondsPerHour = 3600000;
        long dateDifference = (new Date()).getTime() - this.lastLoadTime;
        return dateDifference < (numMilliSecondsPerHour * numHours);
    }

    /**
     * Called once the ad flow ends with nothing on screen: dismissed, failed to show or never
     * ready.
     */
    public interface DismissCallback {
        void onDismissed();
    }
}
