/*
 * Runs the WebOS TV connection end to end against a local LgTv server and an SsdpResponder, both
 * on the loopback address. setUp starts both on free ports and publishes those ports as system
 * properties. It then starts the DiscoveryManager singleton and takes the first device it reports.
 * Each test connects that device with PIN pairing. The shared listener turns every connection
 * callback into a string in events, so a test can assert the exact order of callbacks. tearDown
 * disconnects, destroys the manager, stops both servers and clears the properties.
 */
package com.efs.universal.EFSConnectsdk.service;

import static com.efs.universal.EFSConnectsdk.discovery.DiscoveryManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.efs.universal.EFSConnectsdk.device.ConnectableDevice;
import com.efs.universal.EFSConnectsdk.device.ConnectableDeviceListener;
import com.efs.universal.EFSConnectsdk.discovery.DiscoveryManager;
import com.efs.universal.EFSConnectsdk.discovery.DiscoveryManagerListener;
import com.efs.universal.EFSConnectsdk.service.command.ServiceCommandError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.LgTv;
import standin.SsdpResponder;

@RunWith(RobolectricTestRunner.class)
public class WebOSTVServiceTest {

    private SsdpResponder responder;
    private LgTv tv;
    private ConnectableDevice device;
    /**
     * Filled from the device's callbacks in the order they arrive; the assertions compare whole
     * lists, so any extra or reordered callback fails a test.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Records each callback as a short string, except onCapabilityUpdated. A pairing event carries
     * the pairing type and a failure carries the error message, as in "pairing PIN_CODE" and
     * "failed 401 wrong PIN".
     */
    private final ConnectableDeviceListener listener = new ConnectableDeviceListener() {
        @Override
        public void onDeviceReady(ConnectableDevice device) {
            events.add("ready");
        }

        @Override
        public void onDeviceDisconnected(ConnectableDevice device) {
            events.add("disconnected");
        }

        @Override
        public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {
            events.add("pairing " + pairingType);
        }

        @Override
        public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {
        }

        @Override
        public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
            events.add("failed " + error.getMessage());
        }
    };

    /** The LG stand-in, found through discovery as the TV list finds it. */
    @Before
    public void setUp() throws Exception {
        // The DiscoveryManager is a singleton, so an instance left over from an earlier test is
        // destroyed before this one sets its properties and listeners.
        DiscoveryManager.destroy();
        // Port 0 lets the server take any free port, which getPort reports once startAndWait
        // returns. The three names are the TV's inputs.
        tv = new LgTv("127.0.0.1", 0, "HDMI_1", "HDMI_2", "AV_1");
        tv.startAndWait();
        // Set before discovery starts, so it is in place when the device is found and connected.
        System.setProperty("tvremote.lg.port", String.valueOf(tv.getPort()));
        responder = new SsdpResponder(0);
        // Announces one TV at the loopback address with a WebOS server string and the webOS
        // second-screen service type, which discovery matches after registerDefaultDeviceTypes.
        responder.addTv("127.0.0.1", "Living Room LG", "WebOS/4.1.0 UPnP/1.0 webOSTV/1.0",
                "urn:lge-com:service:webos-second-screen:1");
        responder.start();
        System.setProperty("tvremote.ssdp.address", "127.0.0.1:" + responder.getPort());
        List<ConnectableDevice> found = new ArrayList<>();
        DiscoveryManager manager = DiscoveryManager.getInstance();
        manager.addListener(new DiscoveryManagerListener() {
            @Override
            public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) {
                found.add(device);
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
        manager.registerDefaultDeviceTypes();
        // PairingLevel ON lets the connection ask for pairing, which the wrong-PIN test depends
        // on.
        manager.setPairingLevel(DiscoveryManager.PairingLevel.ON);
        manager.start();
        // Blocks until the discovery listener has added a device; the first one found is the TV
        // announced above.
        waitFor(() -> !found.isEmpty());
        device = found.get(0);
        device.addListener(listener);
        // The type set here is the one the onPairingRequired callback reports.
        device.setPairingType(DeviceService.PairingType.PIN_CODE);
    }

    @After
    public void tearDown() throws Exception {
        // Disconnects before the manager and servers go, so the next test starts without a live
        // connection.
        device.disconnect();
        DiscoveryManager.destroy();
        responder.stop();
        tv.stop(1000);
        System.clearProperty("tvremote.lg.port");
        System.clearProperty("tvremote.ssdp.address");
    }

    @Test
    public void aWrongPinIsRefused() throws Exception {
        device.connect();
        waitFor(() -> events.contains("pairing PIN_CODE"));
        // The TV holds a PIN once the pairing request has reached it; the test never sends it.
        assertNotNull(tv.pin);
        device.sendPairingKey("wrong");
        // Waits for the callback that follows the pairing request, whichever it turns out to be.
        waitFor(() -> events.size() > 1);
        // The list holds only these two entries, so a rejected PIN brings no onDeviceReady.
        assertEquals(Arrays.asList("pairing PIN_CODE", "failed 401 wrong PIN"), events);
        assertFalse(device.isConnected());
    }

    @Test
    public void aTvThatIsNotListeningFailsTheConnection() throws Exception {
        // The TV is stopped while the device is already discovered, so the connection attempt
        // meets a closed port.
        tv.stop(1000);
        device.connect();
        // Any failure message passes; only its "failed " prefix is checked.
        waitFor(() -> events.stream().anyMatch(e -> e.startsWith("failed ")));
        assertFalse(device.isConnected());
    }
}
