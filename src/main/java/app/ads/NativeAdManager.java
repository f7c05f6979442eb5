package app.ads;

import a6.g_2;
import a6.m_2;
import a6.x_2;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.efs.universal.tv.remote.alltvremote.control.R;
import com.google.android.gms.ads.nativead.NativeAdView;

import app.ir.AppPrefs;
import app.ir.AppUtils;

/**
 * Loads a native ad into a container, keeping only the newest ad in nativeAd.
 */
public class NativeAdManager {
    private com.google.android.gms.ads.nativead.a_2 nativeAd;


    public void loadNativeAd(androidx.appcompat.app.d_2 activity, FrameLayout container, boolean isLarge) {

        if (!AppPrefs.getInstance(activity).isNativeAdShow()) {


            container.setVisibility(View.GONE);


            return;

        }
        if (!AppUtils.canShowAds(activity)) {
            container.setVisibility(View.GONE);

            return;
        }
        if (!AppPrefs.getInstance(activity).isNativeAdShow()) {


            container.setVisibility(View.GONE);


            return;
        }

        container.setVisibility(View.VISIBLE);


        String adUnitId = activity.getString(R.string.native_ad_id);


        a6.f_2.a_2 adLoaderBuilder = new a6.f_2.a_2(activity, adUnitId);

        adLoaderBuilder.b(new com.google.android.gms.ads.nativead.a_2.c_2() {
            @Override
            public void a(@NonNull com.google.android.gms.ads.nativead.a_2 ad) {


                if (nativeAd != null) {
                    nativeAd.a();
                }
                nativeAd = ad;
                NativeAdView nativeAdView;
                // populateAdView looks up R.id.ad_media only when isLarge is set, so only the
                // large layout needs that view.
                if (isLarge) {
                    nativeAdView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.ad_native_large, null);
                } else {
                    nativeAdView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.ad_native_small, null);
                }

                populateAdView(ad, nativeAdView, isLarge);
                container.removeAllViews();
                container.addView(nativeAdView);
            }
        });

        // Video options are set only for the large layout, the one with a media view.
        if (isLarge) {
            x_2 videoOptions = new x_2.a_2().a();
            q6.b_2 adOptions = new q6.b_2.a_2().h(videoOptions).a();
            adLoaderBuilder.d(adOptions);
        }
        adLoaderBuilder.c(new a6.d_2() {
            @Override
            public void e(m_2 error) {
                Log.d("TAG", "onAdFailedToLoad: " + error.c());


                container.setVisibility(View.GONE);


            }
        }).a().a(new g_2.a_2().g());
    }

    /**
     * Expects the ids looked up below to exist in the layout. A null body or button text makes
     * that view INVISIBLE, which keeps its space; a null icon uses GONE, which removes it.
     */
    public void populateAdView(com.google.android.gms.ads.nativead.a_2 ad, NativeAdView adView, boolean isLarge) {


        if (isLarge)
            adView.setMediaView(adView.findViewById(R.id.ad_media));

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));


        ((TextView) adView.getHeadlineView()).setText(ad.d());
        if (isLarge)
            adView.getMediaView().setMediaContent(ad.f());

        if (ad.b() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(ad.b());
        }

        if (ad.c() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(ad.c());
        }

        if (ad.e() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(ad.e().a());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Called after every asset view has been assigned and filled.
        adView.setNativeAd(ad);

        ad.f().getVideoController();

    }
}
