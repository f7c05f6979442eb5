/*
 * Reports what TV search can use by checking the active network's transports and the default
 * Bluetooth adapter. The network checks look at the active network only, so a Wi-Fi link that is
 * not the active one counts as absent. Each call asks the system afresh.
 */
package x3;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * What the TV search can use: the local network (Wi-Fi or Ethernet) and Bluetooth.
 */
public abstract class NetworkStatus {

    private static boolean hasTransport(Context context, int transport) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every missing step yields false: no ConnectivityManager, no active network, or no
        // capabilities for it, as when no network is up at all.
        Network network = manager == null ? null : manager.getActiveNetwork();
        NetworkCapabilities capabilities = network == null ? null : manager.getNetworkCapabilities(network);
        return capabilities != null && capabilities.hasTransport(transport);
    }

    public static boolean isWifiConnected(Context context) {
        return hasTransport(context, NetworkCapabilities.TRANSPORT_WIFI);
    }

    public static boolean isEthernetConnected(Context context) {
        return hasTransport(context, NetworkCapabilities.TRANSPORT_ETHERNET);
    }

    /** A local network that TVs can be on. */
    public static boolean isNetworkConnected(Context context) {
        return isWifiConnected(context) || isEthernetConnected(context);
    }

    public static boolean hasBluetooth(Context context) {
        // Present only; the adapter may still be switched off.
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public static boolean isBluetoothEnabled(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static boolean isBluetoothSearchAvailable(Context context) {
        return isBluetoothEnabled(context);
    }

    /** TVs can be searched for on the local network or over Bluetooth. */
    public static boolean isSearchPossible(Context context) {
        // Either is enough: e.g. on mobile data with Bluetooth switched on, search is still
        // possible.
        return isNetworkConnected(context) || isBluetoothSearchAvailable(context);
    }
}
