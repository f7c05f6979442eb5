package provider;

import android.content.Context;

/**
 * The address of the Roku the remote drives, as EFSRokuRemoteActivity was handed it.
 */
public class HostProvider {

    public static String getHost(Context context) {
        return context.getSharedPreferences("roku_remote", Context.MODE_PRIVATE).getString("host", null);
    }

    public static void setHost(Context context, String host) {
        context.getSharedPreferences("roku_remote", Context.MODE_PRIVATE).edit().putString("host", host).apply();
    }
}
