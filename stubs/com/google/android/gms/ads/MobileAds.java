// Stand-in for Google Mobile Ads' MobileAds. Ads are not rebuilt here: initialising only reports
// back (on the main thread, as the real one does); every load after it fails.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null)
                listener.onInitializationComplete(new InitializationStatus() {
                });
        });
    }
}
