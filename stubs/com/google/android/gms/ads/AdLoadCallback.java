// Stand-in for Google Mobile Ads' AdLoadCallback. Ads are not rebuilt here: only the failure is
// ever reported.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
