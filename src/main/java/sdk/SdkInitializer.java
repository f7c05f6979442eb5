package sdk;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;

/**
 * Starts the outside SDKs once, from the Application's onCreate.
 */
public final class SdkInitializer {

    private SdkInitializer() {
    }

    public static void initialize(Context context) {
        MobileAds.initialize(context, status -> Log.d("SdkInitializer", "Mobile Ads initialized"));
    }
}
