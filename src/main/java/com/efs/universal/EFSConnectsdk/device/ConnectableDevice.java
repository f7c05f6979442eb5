/*
 * Wraps one discovered TV and the single DeviceService it answered through. Connection and pairing
 * calls go straight to that service. Its Listener reports come back through serviceListener, which
 * reposts each one to the main thread and passes it to every added ConnectableDeviceListener.
 * Capability queries compare names against the service's list or test the service's own type.
 */
package com.efs.universal.EFSConnectsdk.device;

import com.efs.universal.EFSConnectsdk.core.Util;
import com.efs.universal.EFSConnectsdk.service.DeviceService;
import com.efs.universal.EFSConnectsdk.service.command.ServiceCommandError;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A TV that discovery found, as one of its services answered the search: its address, the
 * friendly name of its device description and the SERVER header of its answer. Connecting,
 * pairing and the capabilities go to that service.
 */
public class ConnectableDevice {
    private final String ipAddress;
    /**
     * Volatile because update runs on the discovery thread, while the getters may be read from
     * another thread.
     */
    private volatile String friendlyName;
    private volatile String server;
    private final DeviceService service;
    /**
     * Copy-on-write, so the posted loops below can iterate while listeners are added or removed
     * from other threads without a ConcurrentModificationException.
     */
    private final List<ConnectableDeviceListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * The service may report from any thread, so each event is reposted through Util.runOnUI. The
     * list is read when the posted task runs, so a listener removed before then is not called.
     */
    private final DeviceService.Listener serviceListener = new DeviceService.Listener() {
        @Override
        public void onReady(DeviceService service) {
            Util.runOnUI(() -> {
                for (ConnectableDeviceListener listener : listeners) {
                    listener.onDeviceReady(ConnectableDevice.this);
                }
            });
        }

        @Override
        public void onPairingRequired(DeviceService service, DeviceService.PairingType pairingType) {
            Util.runOnUI(() -> {
                for (ConnectableDeviceListener listener : listeners) {
                    listener.onPairingRequired(ConnectableDevice.this, service, pairingType);
                }
            });
        }

        @Override
        public void onConnectionFailed(DeviceService service, ServiceCommandError error) {
            Util.runOnUI(() -> {
                for (ConnectableDeviceListener listener : listeners) {
                    listener.onConnectionFailed(ConnectableDevice.this, error);
                }
            });
        }

        @Override
        public void onDisconnected(DeviceService service) {
            Util.runOnUI(() -> {
                for (ConnectableDeviceListener listener : listeners) {
                    listener.onDeviceDisconnected(ConnectableDevice.this);
                }
            });
        }
    };

    /**
     * Sets serviceListener as the service's one listener at once, replacing any it held, so the
     * service's events reach this device from construction on.
     */
    public ConnectableDevice(String ipAddress, String friendlyName, String server, DeviceService service) {
        this.ipAddress = ipAddress;
        this.friendlyName = friendlyName;
        this.server = server;
        this.service = service;
        service.setListener(serviceListener);
    }

    public String getLastKnownIPAddress() {
        return ipAddress;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getServer() {
        return server;
    }

    /**
     * A new answer from the same TV and service, with a new description.
     */
    public void update(String friendlyName, String server) {
        this.friendlyName = friendlyName;
        this.server = server;
    }

    public String getServiceId() {
        return service.getServiceId();
    }

    public Collection<DeviceService> getServices() {
        // Always one element: a device here holds exactly one service.
        return Collections.singletonList(service);
    }

    /**
     * The name of the service this device was found through, e.g. "DIAL".
     */
    public String getConnectedServiceNames() {
        return service.getServiceId();
    }

    public void addListener(ConnectableDeviceListener listener) {
        // Duplicates, by equals, are ignored, so a listener added twice is still called once per
        // event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ConnectableDeviceListener listener) {
        listeners.remove(listener);
    }

    public boolean isConnected() {
        return service.isConnected();
    }

    public void connect() {
        // A plain DeviceService reports ready at once, so onDeviceReady is posted right away. A
        // WebOSTVService opens its socket and reports later.
        service.connect();
    }

    public void disconnect() {
        service.disconnect();
    }

    public void setPairingType(DeviceService.PairingType pairingType) {
        service.setPairingType(pairingType);
    }

    public void sendPairingKey(String pairingKey) {
        service.sendPairingKey(pairingKey);
    }

    /**
     * "X.Any" asks for any capability of X, e.g. "VolumeControl.Any".
     */
    public boolean hasCapability(String capability) {
        if (capability.endsWith(".Any")) {
            // Cuts only "Any" and keeps the dot: "VolumeControl.Any" gives "VolumeControl.", which
            // matches "VolumeControl.UpDown" but not "VolumeControlX".
            String prefix = capability.substring(0, capability.length() - "Any".length());
            for (String own : service.getCapabilities()) {
                if (own.startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        }
        // Other names must match exactly. A plain DeviceService lists none, so for it this is
        // false.
        return service.getCapabilities().contains(capability);
    }

    public boolean hasAnyCapability(String... capabilities) {
        // Stops at the first match; an empty argument list gives false.
        for (String capability : capabilities) {
            if (hasCapability(capability)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The service as that capability, or null where it has none of it.
     */
    public <T> T getCapability(Class<T> controllerClass) {
        // Works by type: getCapability(VolumeControl.class) returns the service when the device
        // holds a WebOSTVService, and null when it holds a plain DeviceService.
        return controllerClass.isInstance(service) ? controllerClass.cast(service) : null;
    }
}
