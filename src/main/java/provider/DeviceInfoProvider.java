package provider;

import android.content.Context;

import device.DeviceState;

/**
 * The state of the Roku the remote drives.
 */
public class DeviceInfoProvider {

    public static DeviceState get(Context context) {
        String host = HostProvider.getHost(context);
        return new DeviceState(host, context.getSharedPreferences("roku_remote", Context.MODE_PRIVATE).getString("audio_" + host, null));
    }

    /** Keeps the supports-private-listening answer of the Roku at this address. */
    public static void keep(Context context, String host, String audioFlag) {
        context.getSharedPreferences("roku_remote", Context.MODE_PRIVATE).edit().putString("audio_" + host, audioFlag).apply();
    }
}
