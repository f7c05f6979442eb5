package app.ir;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.efs.universal.EFSConnectsdk.device.ConnectableDevice;
import com.efs.universal.tv.remote.alltvremote.control.R;

/**
 * App-wide helpers that screens share.
 */
public class AppUtils {

    /** Home's "smart TV" card asks HomeActivity to switch to the connect tab. */
    public static final MutableLiveData<Boolean> consentState = new MutableLiveData<>();
    /** The brand search found nothing (true) or something (false). */
    public static final MutableLiveData<Boolean> noResults = new MutableLiveData<>();
    /** The last recent remote was deleted from the home list. */
    public static final MutableLiveData<Boolean> emptyRecent = new MutableLiveData<>();
    /** The saved-TV grid should reload. */
    public static final MutableLiveData<Boolean> refreshState = new MutableLiveData<>();

    /**
     * The connected TV, handed from the TV list (session.setDevice) to the remote screen it opens,
     * which registers with deviceManager.addListener after the list has set it: a new listener is
     * given the current device at once, then every change. One object under both names.
     */
    public static final DeviceSession session = new DeviceSession();
    public static final DeviceSession deviceManager = session;

    public static class DeviceSession {
        private final MutableLiveData<ConnectableDevice> device = new MutableLiveData<>();

        public void setDevice(ConnectableDevice connectableDevice) {
            device.setValue(connectableDevice);
        }

        public void addListener(Observer<ConnectableDevice> listener) {
            device.observeForever(listener);
        }

        public void removeListener(Observer<ConnectableDevice> listener) {
            device.removeObserver(listener);
        }
    }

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

    public static boolean shouldShowNativeAd(Context context) {
        return canShowAds(context) && AppPrefs.getInstance(context).isNativeAdShow();
    }

    /** Whether the phone has a connected network. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name))
                .putExtra(Intent.EXTRA_TEXT, storeLink(context));
        open(context, Intent.createChooser(intent, context.getString(R.string.share_txt)));
    }

    public static void rateApp(Context context) {
        open(context, new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink(context))));
    }

    public static void openPrivacyPolicy(Context context) {
        open(context, new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.privacy_policy_url))));
    }

    public static void openMoreApps(Context context) {
        open(context, new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.more_apps_url))));
    }

    private static String storeLink(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    private static void open(Context context, Intent intent) {
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(context, context.getString(R.string.no_app_to_open_txt));
        }
    }

    /** A remote screen has just connected to its TV. */
    public static void onDeviceConnected(Activity activity) {
        showToast(activity, activity.getString(R.string.tv_connected_txt));
    }

    public static void handleConnected(Activity activity) {
        onDeviceConnected(activity);
    }

    /** A remote screen's device or connection changed: its options menu is built again. */
    public static void refreshDevice(Activity activity) {
        activity.invalidateOptionsMenu();
    }

    public static void afterConnected(Activity activity) {
        refreshDevice(activity);
    }
}
