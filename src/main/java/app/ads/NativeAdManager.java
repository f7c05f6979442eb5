/*
 * Loads one native ad into a FrameLayout, inflating the large layout with media and video options
 * or the small one, and hides the container when native ads are disabled, AppUtils.canShowAds
 * refuses or loading fails. The instance holds the current NativeAd: a newer ad destroys the older
 * one, and an observer on the activity lifecycle destroys it when the activity is destroyed.
 * populateAdView binds headline, body, call-to-action, icon and, for large ads, media into the
 * inflated view before handing the ad to it.
 */
package app.ads;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.efs.universal.tv.remote.alltvremote.control.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import app.ir.AppPrefs;
import app.ir.AppUtils;

public class NativeAdManager {
    /**
     * Ad currently displayed; null before the first load and after the hosting activity is
     * destroyed.
     */
    private NativeAd nativeAd;


    public void loadNativeAd(AppCompatActivity activity, FrameLayout container, boolean isLarge) {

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

        // Shown before the request returns; its contents change only once an ad arrives.
        container.setVisibility(View.VISIBLE);


        String adUnitId = activity.getString(R.string.native_ad_id);


        AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(activity, adUnitId);

        adLoaderBuilder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(@NonNull NativeAd ad) {


                // An ad arriving after the activity is gone is destroyed at once and never
                // displayed.
                if (activity.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    ad.destroy();
                    return;
                }
                // One ad per manager: the previous ad is destroyed before the new one takes its
                // place.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = ad;
                activity.getLifecycle().addObserver(new LifecycleEventObserver() {
                    @Override
                    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                        if (event == Lifecycle.Event.ON_DESTROY) {
                            // The identity check leaves a newer ad alone when an older ad's
                            // observer fires; each observer removes itself on ON_DESTROY.
                            if (nativeAd == ad) {
                                ad.destroy();
                                nativeAd = null;
                            }
                            source.getLifecycle().removeObserver(this);
                        }
                    }
                });
                NativeAdView nativeAdView;
                if (isLarge) {
                    // Inflated without a parent; the container receives it below after its old
                    // views are removed.
                    nativeAdView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.ad_native_large, null);
                } else {
                    nativeAdView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.ad_native_small, null);
                }

                populateAdView(ad, nativeAdView, isLarge);
                container.removeAllViews();
                container.addView(nativeAdView);
            }
        });

        // Video options are set only for the large layout, the only one that binds a media view.
        if (isLarge) {
            VideoOptions videoOptions = new VideoOptions.Builder().build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
            adLoaderBuilder.withNativeAdOptions(adOptions);
        }
        adLoaderBuilder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                Log.d("TAG", "onAdFailedToLoad: " + error.getMessage());


                container.setVisibility(View.GONE);


            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Asset views are registered on adView before setNativeAd is called. Views are cast to
     * TextView, Button and ImageView, so both layouts must use those types for these ids. A
     * missing body or call-to-action makes its view INVISIBLE, keeping its space, while a missing
     * icon is GONE.
     */
    public void populateAdView(NativeAd ad, NativeAdView adView, boolean isLarge) {


        if (isLarge)
            adView.setMediaView(adView.findViewById(R.id.ad_media));

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));


        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        if (isLarge)
            adView.getMediaView().setMediaContent(ad.getMediaContent());

        if (ad.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(ad.getBody());
        }

        if (ad.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
        }

        if (ad.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(ad);

        ad.getMediaContent().getVideoController();

    }
}
