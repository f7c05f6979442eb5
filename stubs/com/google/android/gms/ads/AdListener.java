// Stand-in for Google Mobile Ads' AdListener. Ads are not rebuilt here: every load fails.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded() {
    }
}
