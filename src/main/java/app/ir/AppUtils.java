package app.ir;

import android.content.Context;
import android.widget.Toast;

/**
 * App-wide helpers that screens share.
 */
public class AppUtils {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Ads show unless the app was bought or the ad switch is off.
     */
    public static boolean canShowAds(Context context) {
        AppPrefs prefs = AppPrefs.getInstance(context);
        return !prefs.isAppPurchased() && prefs.isAdShow();
    }
}
