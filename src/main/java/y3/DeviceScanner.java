package y3;

import android.content.Context;

import com.efs.universal.EFSConnectsdk.device.ConnectableDevice;
import com.efs.universal.EFSConnectsdk.discovery.DiscoveryManager;
import com.efs.universal.EFSConnectsdk.discovery.DiscoveryManagerListener;
import com.efs.universal.EFSConnectsdk.service.command.ServiceCommandError;

import hub.HubItem;

/**
 * The older remote's TV search: TVs whose remote service is of the older type, searched for under
 * that type's name through the app's discovery, on a manager of its own so that the list's other
 * TVs are not mixed in. Each TV found is handed to the callback as an item of that type, on the
 * main thread. One scan runs at a time: starting a scan stops the one before.
 */
public class DeviceScanner {

    /** The older remote service's type: the search target and the type of the items found. */
    public static final String SERVICE_TYPE = "_androidtvremote";

    /** Hears of a scan's results. */
    public abstract static class ScanCallback {
        /** A TV of the older type; its port is the default remote port. */
        public void onDeviceFound(HubItem hub) {
        }
    }

    private static DeviceScanner running;

    private final DiscoveryManager manager = new DiscoveryManager();

    public DeviceScanner(Context context, ScanCallback callback) {
        manager.registerDeviceType(SERVICE_TYPE, SERVICE_TYPE);
        manager.addListener(new DiscoveryManagerListener() {
            @Override
            public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) {
                callback.onDeviceFound(new HubItem(device.getFriendlyName(), device.getLastKnownIPAddress(), 0, SERVICE_TYPE));
            }

            @Override
            public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {
            }

            @Override
            public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) {
            }

            @Override
            public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {
            }
        });
    }

    public void startScan() {
        synchronized (DeviceScanner.class) {
            if (running != null) {
                running.stopScan();
            }
            running = this;
        }
        manager.start();
    }

    public void stopScan() {
        manager.stop();
    }
}
