package app.ads;

import a6.g_2;
import a6.h_2;
import a6.i_2;
import a6.m_2;

import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.efs.universal.tv.remote.alltvremote.control.R;

import app.ir.AppPrefs;
import app.ir.AppUtils;

/**
 * Loads a banner into the given layout and hides the layout when ads are disabled or loading
 * fails.
 */
public class BannerAdManager {
    private final androidx.appcompat.app.d_2 activity;
    private i_2 bannerView;

    public BannerAdManager(androidx.appcompat.app.d_2 activity) {
        this.activity = activity;
    }

    /**
     * Width is in dp: the layout's width, or the screen width if the layout has not been laid out
     * yet (width 0). Example: 1080 px at density 2.75 is 392.7, truncated to 392.
     */
    private h_2 computeAdSize(LinearLayout layout) {

        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = layout.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);

        return h_2.a(activity, adWidth);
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

        // Made visible before loading. The failure override hides it again, and the banner view is
        // added only on success.
        layout.setVisibility(View.VISIBLE);

        bannerView = new i_2(activity);

        bannerView.setAdUnitId(activity.getString(R.string.banner_ad_id));

        h_2 adSize = computeAdSize(layout);


        bannerView.setAdSize(adSize);

        g_2 adRequest = new g_2.a_2().g();
        bannerView.b(adRequest);

        bannerView.setAdListener(new a6.d_2() {
            @Override
            public void e(@NonNull m_2 loadAdError) {
                layout.setVisibility(View.GONE);


            }

            @Override
            public void h() {

                // Removes earlier children so repeated successes leave exactly one banner.
                layout.removeAllViews();
                layout.addView(bannerView);

            }
        });
    }
}
