package com.efs.universal.EFSConnectsdk.service;

import static com.efs.universal.EFSConnectsdk.discovery.DiscoveryManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.efs.universal.EFSConnectsdk.core.ExternalInputInfo;
import com.efs.universal.EFSConnectsdk.device.ConnectableDevice;
import com.efs.universal.EFSConnectsdk.device.ConnectableDeviceListener;
import com.efs.universal.EFSConnectsdk.discovery.DiscoveryManager;
import com.efs.universal.EFSConnectsdk.discovery.DiscoveryManagerListener;
import com.efs.universal.EFSConnectsdk.service.capability.ExternalInputControl;
import com.efs.universal.EFSConnectsdk.service.capability.KeyControl;
import com.efs.universal.EFSConnectsdk.service.capability.Launcher;
import com.efs.universal.EFSConnectsdk.service.capability.MediaControl;
import com.efs.universal.EFSConnectsdk.service.capability.MouseControl;
import com.efs.universal.EFSConnectsdk.service.capability.PowerControl;
import com.efs.universal.EFSConnectsdk.service.capability.TVControl;
import com.efs.universal.EFSConnectsdk.service.capability.VolumeControl;
import com.efs.universal.EFSConnectsdk.service.command.ServiceCommandError;
import com.efs.universal.EFSConnectsdk.service.sessions.LaunchSession;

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
    private final List<String> events = new ArrayList<>();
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
        DiscoveryManager.destroy();
        tv = new LgTv("127.0.0.1", 0, "HDMI_1", "HDMI_2", "AV_1");
        tv.startAndWait();
        System.setProperty("tvremote.lg.port", String.valueOf(tv.getPort()));
        responder = new SsdpResponder(0);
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
        manager.setPairingLevel(DiscoveryManager.PairingLevel.ON);
        manager.start();
        waitFor(() -> !found.isEmpty());
        device = found.get(0);
        device.addListener(listener);
        device.setPairingType(DeviceService.PairingType.PIN_CODE);
    }

    @After
    public void tearDown() throws Exception {
        device.disconnect();
        DiscoveryManager.destroy();
        responder.stop();
        tv.stop(1000);
        System.clearProperty("tvremote.lg.port");
        System.clearProperty("tvremote.ssdp.address");
    }

    private void pair() throws Exception {
        device.connect();
        waitFor(() -> events.contains("pairing PIN_CODE"));
        device.sendPairingKey(tv.pin);
        waitFor(() -> events.contains("ready"));
    }

    @Test
    public void aWrongPinIsRefusedAndTheRightOnePairs() throws Exception {
        device.connect();
        waitFor(() -> events.contains("pairing PIN_CODE"));
        assertNotNull(tv.pin);
        device.sendPairingKey("wrong");
        waitFor(() -> events.size() > 1);
        assertEquals(Arrays.asList("pairing PIN_CODE", "failed 401 wrong PIN"), events);
        assertFalse(device.isConnected());

        events.clear();
        pair();
        assertTrue(device.isConnected());
        assertEquals(Arrays.asList("pairing PIN_CODE", "ready"), events);
    }

    @Test
    public void commandsReachTheTvAsTheCallsSay() throws Exception {
        pair();
        KeyControl keys = device.getCapability(KeyControl.class);
        keys.up(null);
        keys.down(null);
        keys.left(null);
        keys.right(null);
        keys.ok(null);
        keys.back(null);
        keys.home(null);
        keys.sendKeyCode(KeyControl.KeyCode.NUM_0, null);
        keys.sendKeyCode(KeyControl.KeyCode.NUM_7, null);
        keys.sendKeyCode(KeyControl.KeyCode.DASH, null);
        keys.sendKeyCode(KeyControl.KeyCode.ENTER, null);
        MouseControl mouse = device.getCapability(MouseControl.class);
        mouse.connectMouse();
        mouse.move(12f, -5f);
        mouse.click();
        mouse.scroll(-20, 60);
        device.getCapability(VolumeControl.class).volumeUp(null);
        device.getCapability(VolumeControl.class).volumeUp(null);
        device.getCapability(VolumeControl.class).volumeDown(null);
        device.getCapability(TVControl.class).channelUp(null);
        device.getCapability(MediaControl.class).pause(null);
        List<String> inputIds = new ArrayList<>();
        device.getCapability(ExternalInputControl.class).getExternalInputList(new ExternalInputControl.ExternalInputListListener() {
            @Override
            public void onSuccess(List<ExternalInputInfo> inputs) {
                for (ExternalInputInfo input : inputs) {
                    inputIds.add(input.getId());
                }
            }

            @Override
            public void onError(ServiceCommandError error) {
                inputIds.add(error.getMessage());
            }
        });
        ExternalInputInfo hdmi2 = new ExternalInputInfo();
        hdmi2.setId("HDMI_2");
        device.getCapability(ExternalInputControl.class).setExternalInput(hdmi2, null);
        LaunchSession[] session = new LaunchSession[1];
        device.getCapability(Launcher.class).launchApp("com.webos.app.tvguide", new Launcher.AppLaunchListener() {
            @Override
            public void onSuccess(LaunchSession object) {
                session[0] = object;
            }

            @Override
            public void onError(ServiceCommandError error) {
            }
        });
        waitFor(() -> session[0] != null && !inputIds.isEmpty() && tv.received.size() >= 25);

        assertEquals(Arrays.asList("HDMI_1", "HDMI_2", "AV_1"), inputIds);
        assertEquals("HDMI_2", tv.input);
        assertEquals(11, tv.volume);
        assertEquals(2, tv.channel);
        assertEquals("pause", tv.playState);
        assertEquals("com.webos.app.tvguide", tv.foregroundApp);
        assertEquals(972, tv.pointerX);
        assertEquals(535, tv.pointerY);
        List<String> pointer = new ArrayList<>();
        for (String each : tv.received) {
            if (each.startsWith("pointer ")) {
                pointer.add(each.substring(8));
            }
        }
        assertEquals(Arrays.asList("type:button name:UP", "type:button name:DOWN", "type:button name:LEFT",
                "type:button name:RIGHT", "type:button name:ENTER", "type:button name:BACK", "type:button name:HOME",
                "type:button name:0", "type:button name:7", "type:button name:DASH", "type:button name:ENTER",
                "type:move dx:12 dy:-5 down:0", "type:click", "type:scroll dx:-20 dy:60"), pointer);

        session[0].close(null);
        device.getCapability(PowerControl.class).powerOff(null);
        waitFor(() -> !tv.on);
        assertNull(tv.foregroundApp);
    }

    @Test
    public void aDeviceFoundThroughDialOffersNoCapability() {
        ConnectableDevice dial = new ConnectableDevice("127.0.0.3", "Kitchen Samsung", "Samsung", new DeviceService("DIAL"));
        assertFalse(dial.hasCapability("KeyControl.Up"));
        assertFalse(dial.hasAnyCapability("VolumeControl.Any", "KeyControl.KeyCode"));
        assertNull(dial.getCapability(KeyControl.class));

        assertTrue(device.hasCapability("VolumeControl.Any"));
        assertFalse(device.hasCapability("VolumeControl.Mute"));
        assertTrue(device.hasAnyCapability("VolumeControl.Mute", "KeyControl.KeyCode"));
        for (String capability : device.getServices().iterator().next().getCapabilities()) {
            Class<?> type = capabilityClass(capability);
            assertNotNull(capability, device.getCapability(type));
        }
    }

    private static Class<?> capabilityClass(String capability) {
        try {
            return Class.forName(KeyControl.class.getPackage().getName() + "." + capability.substring(0, capability.indexOf('.')));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aTvThatIsNotListeningFailsTheConnection() throws Exception {
        tv.stop(1000);
        device.connect();
        waitFor(() -> events.stream().anyMatch(e -> e.startsWith("failed ")));
        assertFalse(device.isConnected());
    }
}
