package com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.efs.universal.tv.remote.alltvremote.control.R;

import hub.HubItem;

/**
 * The older remote's kept state: the terms and disclosure answers, the remote mode and the selected
 * TV.
 */
public abstract class LocationHelper {

    /** Background mode: the service keeps its connection and notification without a bound screen. */
    public static boolean enabled = false;

    /** Whether the service outlives the remote screen's pause. */
    public static boolean keepServiceRunning = false;

    private static final String PREFS = "atvremote";
    private static final String TOS_ACCEPTED = "tos_accepted";
    private static final String DISCLOSURE_ACCEPTED = "disclosure_accepted";
    private static final String REMOTE_MODE = "remote_mode";
    private static final String SELECTED_DEVICE = "selected_device";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isTosAccepted(Context context) {
        return prefs(context).getBoolean(TOS_ACCEPTED, false);
    }

    public static void setTosAccepted(Context context, boolean accepted) {
        prefs(context).edit().putBoolean(TOS_ACCEPTED, accepted).apply();
    }

    public static boolean isDisclosureAccepted(Context context) {
        return prefs(context).getBoolean(DISCLOSURE_ACCEPTED, false);
    }

    public static void setDisclosureAccepted(Context context, boolean accepted) {
        prefs(context).edit().putBoolean(DISCLOSURE_ACCEPTED, accepted).apply();
    }

    /** Both the terms and the disclosure were accepted. */
    public static boolean isTosAcknowledged(Context context) {
        return isTosAccepted(context) && isDisclosureAccepted(context);
    }

    /** 0 dpad, 1 trackpad, 2 gamepad. */
    public static int getRemoteMode(Context context) {
        return prefs(context).getInt(REMOTE_MODE, 0);
    }

    public static void setRemoteMode(Context context, int mode) {
        prefs(context).edit().putInt(REMOTE_MODE, mode).apply();
    }

    /** The TV the user picked, or null. */
    public static HubItem getSelectedDevice(Context context) {
        return HubItem.restore(prefs(context).getString(SELECTED_DEVICE, null));
    }

    /** Keeps the TV (null clears it). */
    public static void setSelectedDevice(Context context, HubItem device) {
        prefs(context).edit().putString(SELECTED_DEVICE, device == null ? null : device.save()).apply();
    }

    /** The TV the service connects to: the selected one. */
    public static HubItem getCurrentHub(Context context) {
        return getSelectedDevice(context);
    }

    /** Tells the user that the TV (the current one when null) asks to be paired in the app. */
    public static void showPairingRequest(Context context, HubItem hub) {
        if (hub == null) {
            hub = getCurrentHub(context);
        }
        CharSequence name = hub != null ? hub.getName() : null;
        Toast.makeText(context, context.getString(R.string.pairing_request, name != null ? name : ""),
                Toast.LENGTH_LONG).show();
    }
}
