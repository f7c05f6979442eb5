package com.efs.universal.EFSConnectsdk.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.efs.universal.EFSConnectsdk.device.ConnectableDevice;
import com.efs.universal.EFSConnectsdk.service.command.ServiceCommandError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import standin.SsdpResponder;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryManagerTest {

    /**
     * Built with port 0 so the OS picks a free port; getPort reports the one actually bound.
     */
    private SsdpResponder responder;
    private final List<String> added = new ArrayList<>();
    private final List<String> failures = new ArrayList<>();
    private final DiscoveryManagerListener listener = new DiscoveryManagerListener() {
        @Override
        public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) {
            // A failure here shows that device-added callbacks reach the main thread.
            assertTrue(Looper.getMainLooper().isCurrentThread());
            added.add(device.getFriendlyName() + " | " + device.getServiceId() + " | "
                    + device.getLastKnownIPAddress() + " | " + device.getServer());
        }

        @Override
        public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {
        }

        @Override
        public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) {
        }

        @Override
        public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {
            failures.add(error.getMessage());
        }
    };

    @Before
    public void setUp() throws Exception {
        DiscoveryManager.destroy();
        responder = new SsdpResponder(0);
        // LG answers for both webOS and DIAL and is recorded once per service. With Roku and
        // Samsung that makes four records: LG twice, the others once each.
        responder.addTv("127.0.0.1", "Living Room LG", "WebOS/4.1.0 UPnP/1.0 webOSTV/1.0",
                DiscoveryManager.WEBOS, DiscoveryManager.DIAL);
        responder.addTv("127.0.0.2", "Bedroom Roku", "Roku/9.4.0 UPnP/1.0 Roku/9.4.0", DiscoveryManager.ROKU);
        responder.addTv("127.0.0.3", "Kitchen Samsung", "SHP, UPnP/1.0, Samsung UPnP SDK/1.0", DiscoveryManager.DIAL);
        responder.start();
        // Set after start(), because only then is the bound port known.
        System.setProperty("tvremote.ssdp.address", "127.0.0.1:" + responder.getPort());
    }

    @After
    public void tearDown() {
        DiscoveryManager.destroy();
        responder.stop();
        System.clearProperty("tvremote.ssdp.address");
    }

    /** As the TV list starts it: start() first, then the listener and the device types. */
    private void startAsTheList() {
        // start() comes before the listener and device types, the order in which the TV list calls
        // them.
        DiscoveryManager manager = DiscoveryManager.getInstance();
        manager.start();
        manager.addListener(listener);
        manager.registerDefaultDeviceTypes();
        // Pairing ON is what lets the webOS record in, as the pairing test shows.
        manager.setPairingLevel(DiscoveryManager.PairingLevel.ON);
    }

    /**
     * Polls for up to 20 s of real time, running the main looper each round so posted callbacks
     * are delivered, and fails the test on timeout.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static final String LG = "Living Room LG | webOS TV | 127.0.0.1 | WebOS/4.1.0 UPnP/1.0 webOSTV/1.0";
    /**
     * The order a TreeSet gives. "Living Room LG | DIAL" comes before the webOS entry because
     * uppercase 'D' sorts before lowercase 'w'.
     */
    private static final String[] ALL = {
            "Bedroom Roku | Roku | 127.0.0.2 | Roku/9.4.0 UPnP/1.0 Roku/9.4.0",
            "Kitchen Samsung | DIAL | 127.0.0.3 | SHP, UPnP/1.0, Samsung UPnP SDK/1.0",
            "Living Room LG | DIAL | 127.0.0.1 | WebOS/4.1.0 UPnP/1.0 webOSTV/1.0",
            LG};

    @Test
    public void findsTheStandInTvsWithTheirNames() throws Exception {
        // Only this test calls init with the application before starting.
        DiscoveryManager.init(RuntimeEnvironment.getApplication());
        startAsTheList();
        waitFor(() -> added.size() >= 4);
        // The extra wait and idle give late repeats time to arrive; the size check of 4 then rules
        // out duplicates that the TreeSet would hide.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(ALL), new ArrayList<>(new TreeSet<>(added)));
        assertEquals(4, added.size());
        assertTrue(failures.isEmpty());
    }

    @Test
    public void rescanAndAManagerAfterDestroyAnnounceTheTvsAgain() throws Exception {
        startAsTheList();
        waitFor(() -> added.size() >= 4);
        added.clear();
        // Calling start() again on the same manager rescans, and all four records come again.
        DiscoveryManager.getInstance().start();
        waitFor(() -> added.size() >= 4);
        assertEquals(List.of(ALL), new ArrayList<>(new TreeSet<>(added)));

        DiscoveryManager old = DiscoveryManager.getInstance();
        // After stop and destroy, getInstance builds a new manager that must find all four TVs
        // again.
        old.stop();
        DiscoveryManager.destroy();
        added.clear();
        startAsTheList();
        assertNotSame(old, DiscoveryManager.getInstance());
        waitFor(() -> added.size() >= 4);
        assertEquals(List.of(ALL), new ArrayList<>(new TreeSet<>(added)));
    }

    @Test
    public void pairingLevelOffLeavesOutTheTvsThatPair() throws Exception {
        DiscoveryManager manager = DiscoveryManager.getInstance();
        manager.addListener(listener);
        // Without setPairingLevel, only three records arrive and the LG webOS one is left out.
        manager.registerDefaultDeviceTypes();
        manager.start();
        waitFor(() -> added.size() >= 3);
        // The extra 500 ms shows the fourth record is absent, not just late.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, added.size());
        assertTrue(!added.contains(LG));

        // Turning pairing on and starting again brings in the LG webOS record.
        manager.setPairingLevel(DiscoveryManager.PairingLevel.ON);
        manager.start();
        waitFor(() -> added.contains(LG));
    }

    @Test
    public void aBadSearchAddressIsReportedAsAFailure() throws Exception {
        // This overrides setUp's address with a port that is not a number; discovery must report a
        // failure and add no devices, and tearDown still clears the property.
        System.setProperty("tvremote.ssdp.address", "127.0.0.1:none");
        startAsTheList();
        waitFor(() -> !failures.isEmpty());
        assertTrue(added.isEmpty());
    }
}
