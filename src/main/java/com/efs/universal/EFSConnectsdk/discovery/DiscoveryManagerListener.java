/*
 * Receives DiscoveryManager's events: a TV found, its description changed, a TV gone after long
 * silence, or the search socket failing. Devices hidden by the pairing level raise no device
 * event.
 */
package com.efs.universal.EFSConnectsdk.discovery;

import com.efs.universal.EFSConnectsdk.device.ConnectableDevice;
import com.efs.universal.EFSConnectsdk.service.command.ServiceCommandError;

/**
 * Discovery's events, called on the main thread.
 */
public interface DiscoveryManagerListener {
    void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device);

    void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device);

    void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device);

    void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error);
}
