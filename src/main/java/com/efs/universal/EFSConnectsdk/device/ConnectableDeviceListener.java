/*
 * Receives a ConnectableDevice's connection events. The device forwards its service's ready,
 * pairing, failure and disconnect reports, each posted separately to every added listener.
 */
package com.efs.universal.EFSConnectsdk.device;

import com.efs.universal.EFSConnectsdk.service.DeviceService;
import com.efs.universal.EFSConnectsdk.service.command.ServiceCommandError;

import java.util.List;

/**
 * A device's connection events, called on the main thread.
 */
public interface ConnectableDeviceListener {
    void onDeviceReady(ConnectableDevice device);

    void onDeviceDisconnected(ConnectableDevice device);

    /**
     * The service is passed so the caller can see which one wants pairing.
     */
    void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType);

    void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed);

    void onConnectionFailed(ConnectableDevice device, ServiceCommandError error);
}
