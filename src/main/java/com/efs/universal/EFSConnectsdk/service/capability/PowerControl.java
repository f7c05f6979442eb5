/*
 * Declares turning the TV off, answered through the given listener.
 */
package com.efs.universal.EFSConnectsdk.service.capability;

import com.efs.universal.EFSConnectsdk.service.command.ResponseListener;

public interface PowerControl {
    void powerOff(ResponseListener<Object> listener);
}
