// Stand-in for Google Mobile Ads' AdError. Ads are not rebuilt here: every load fails with one.
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
