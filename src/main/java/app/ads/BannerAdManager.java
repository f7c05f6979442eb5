/*
 * Loads an adaptive anchored banner into a caller-supplied LinearLayout, or hides the layout when
 * banners are off in AppPrefs, AppUtils.canShowAds refuses or the load fails. loadBanner makes the
 * layout visible first and swaps in the AdView only once the ad loads, sized by computeAdSize for
 * the current orientation.
 */
package app.ads;

import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.efs.universal.tv.remote.alltvremote.control.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import app.ir.AppPrefs;
import app.ir.AppUtils;

public class BannerAdManager {
    private final AppCompatActivity activity;
    /**
     * Most recent AdView; each loadBanner call creates a new one.
     */
    private AdView bannerView;

    public BannerAdManager(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Converts the layout's width from pixels to dp for the adaptive size. An unmeasured layout
     * reports 0, so the screen width is used instead; example: 1080 px at density 2.75 gives 392
     * dp after truncation.
     */
    private AdSize computeAdSize(LinearLayout layout) {

        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = layout.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    public void loadBanner(LinearLayout layout) {


        if (!AppPrefs.getInstance(activity).isBannerAdShow()) {

            layout.setVisibility(View.GONE);


            return;
        }
        if (!AppUtils.canShowAds(activity)) {
            layout.setVisibility(View.GONE);

            return;
        }
        if (!AppPrefs.instance.isBannerAdShow()) {
            layout.setVisibility(View.GONE);


            return;
        }

        // Visible before the request completes; the layout is cleared and receives the banner only
        // in onAdLoaded.
        layout.setVisibility(View.VISIBLE);

        bannerView = new AdView(activity);

        bannerView.setAdUnitId(activity.getString(R.string.banner_ad_id));

        AdSize adSize = computeAdSize(layout);


        bannerView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        bannerView.loadAd(adRequest);

        bannerView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // A failed request collapses the layout so no empty space is left.
                layout.setVisibility(View.GONE);


            }

            @Override
            public void onAdLoaded() {

                layout.removeAllViews();
                layout.addView(bannerView);

            }
        });
    }
}
