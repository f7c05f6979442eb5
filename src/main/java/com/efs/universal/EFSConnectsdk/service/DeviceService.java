package com.efs.universal.EFSConnectsdk.service;

import com.efs.universal.EFSConnectsdk.service.command.ServiceCommandError;

import java.util.Collections;
import java.util.List;

/**
 * One way of talking to a TV that discovery found (its search target). This base form keeps no
 * connection and offers no capability: it stands for the services that the app only lists (DIAL,
 * Roku). WebOSTVService is the one that connects.
 */
public class DeviceService {

    public enum PairingType {
        NONE, PIN_CODE
    }

    /**
     * What a service reports to the device that holds it, from any thread.
     */
    public interface Listener {
        void onReady(DeviceService service);

        void onPairingRequired(DeviceService service, PairingType pairingType);

        void onConnectionFailed(DeviceService service, ServiceCommandError error);

        void onDisconnected(DeviceService service);
    }

    private final String serviceId;
    protected Listener listener;
    protected PairingType pairingType = PairingType.NONE;
    private boolean connected;

    public DeviceService(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setPairingType(PairingType pairingType) {
        this.pairingType = pairingType;
    }

    /**
     * Capability names, e.g. "KeyControl.Up": only what this service can do.
     */
    public List<String> getCapabilities() {
        return Collections.emptyList();
    }

    /**
     * True where the TV must accept the phone before it takes commands.
     */
    public boolean requiresPairing() {
        return false;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * With no connection to open, the service is ready at once.
     */
    public void connect() {
        connected = true;
        listener.onReady(this);
    }

    public void disconnect() {
        if (connected) {
            connected = false;
            listener.onDisconnected(this);
        }
    }

    /**
     * Only a service that pairs takes a key.
     */
    public void sendPairingKey(String pairingKey) {
    }

    @Override
    public String toString() {
        return serviceId;
    }
}
