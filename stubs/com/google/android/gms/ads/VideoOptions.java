// Stand-in for Google Mobile Ads' VideoOptions. Ads are not rebuilt here: no video ad plays.
package com.google.android.gms.ads;

public class VideoOptions {

    public static class Builder {
        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
