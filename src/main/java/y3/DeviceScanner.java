package y3;

import android.content.Context;

import com.efs.universal.EFSConnectsdk.discovery.DiscoveryManager;

/**
 * The TV search of the list screen, over the app's discovery: a scan searches the network for
 * every default device type until it is stopped.
 */
public class DeviceScanner {

    /** Hears of a scan's results. */
    public abstract static class ScanCallback {
    }

    public DeviceScanner(Context context) {
    }

    public void startScan() {
        DiscoveryManager manager = DiscoveryManager.getInstance();
        manager.registerDefaultDeviceTypes();
        manager.start();
    }

    public void stopScan() {
        DiscoveryManager.getInstance().stop();
    }
}
