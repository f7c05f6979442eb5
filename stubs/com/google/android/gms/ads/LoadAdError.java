// Stand-in for Google Mobile Ads' LoadAdError. Ads are not rebuilt here: every load fails with one.
package com.google.android.gms.ads;

public class LoadAdError {
    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
