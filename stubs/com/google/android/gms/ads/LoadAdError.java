// Stand-in for Google Mobile Ads' LoadAdError. Ads are not rebuilt here: every load fails with one.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(String message) {
        super(message);
    }
}
