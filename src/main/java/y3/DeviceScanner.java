package y3;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.efs.universal.EFSConnectsdk.core.Util;

import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.CountDownLatch;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

import hub.HubItem;

/**
 * The older remote's TV search: TVs whose remote service is of the older type, as they announce
 * themselves over multicast DNS (DNS-SD type _androidtvremote._tcp), on the address of the setting
 * tvremote.mdns.address (default the phone's own), holding Wi-Fi's multicast lock while it scans.
 * Each TV found is handed to the callback as an item of that type, on the main thread. One scan
 * runs at a time: starting a scan stops the one before.
 */
public class DeviceScanner {

    /** The older remote service's type: the DNS-SD service searched for and the type of the items found. */
    public static final String SERVICE_TYPE = "_androidtvremote";

    /** Hears of a scan's results. */
    public abstract static class ScanCallback {
        /** A TV of the older type, with the name, address and remote port it announces. */
        public void onDeviceFound(HubItem hub) {
        }
    }

    private static DeviceScanner running;

    private final ScanCallback callback;
    private final WifiManager.MulticastLock lock;
    private final CountDownLatch stopped = new CountDownLatch(1);

    public DeviceScanner(Context context, ScanCallback callback) {
        this.callback = callback;
        lock = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).createMulticastLock("DeviceScanner");
        lock.setReferenceCounted(false);
    }

    public void startScan() {
        synchronized (DeviceScanner.class) {
            if (running != null) {
                running.stopScan();
            }
            running = this;
        }
        lock.acquire();
        new Thread(this::scan, "mdns-scan").start();
    }

    public void stopScan() {
        stopped.countDown();
        lock.release();
    }

    /** Listens for the TVs until the scan is stopped. */
    private void scan() {
        String address = System.getProperty("tvremote.mdns.address");
        try (JmDNS jmdns = address == null ? JmDNS.create() : JmDNS.create(InetAddress.getByName(address))) {
            jmdns.addServiceListener(SERVICE_TYPE + "._tcp.local.", new ServiceListener() {
                @Override
                public void serviceAdded(ServiceEvent event) {
                }

                @Override
                public void serviceRemoved(ServiceEvent event) {
                }

                @Override
                public void serviceResolved(ServiceEvent event) {
                    ServiceInfo info = event.getInfo();
                    HubItem hub = new HubItem(info.getName(), info.getHostAddresses()[0], info.getPort(), SERVICE_TYPE);
                    Util.runOnUI(() -> callback.onDeviceFound(hub));
                }
            });
            stopped.await();
        } catch (IOException | InterruptedException e) {
            // No network to search on: nothing is found.
        }
    }
}
