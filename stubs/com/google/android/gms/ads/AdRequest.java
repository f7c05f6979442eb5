// Stand-in for Google Mobile Ads' AdRequest. Ads are not rebuilt here: no ad is ever served.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
