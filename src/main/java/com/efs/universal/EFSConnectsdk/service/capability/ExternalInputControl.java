/*
 * Declares the input-source capability: callers fetch the list of ExternalInputInfo entries, then
 * pass one, such as an entry from that list, back to switch.
 */
package com.efs.universal.EFSConnectsdk.service.capability;

import com.efs.universal.EFSConnectsdk.core.ExternalInputInfo;
import com.efs.universal.EFSConnectsdk.service.command.ResponseListener;

import java.util.List;

/**
 * The TV's input sources: the list, and switching to one.
 */
public interface ExternalInputControl {

    /**
     * Fixes the listener's result type to a list of ExternalInputInfo.
     */
    interface ExternalInputListListener extends ResponseListener<List<ExternalInputInfo>> {
    }

    void getExternalInputList(ExternalInputListListener listener);

    void setExternalInput(ExternalInputInfo input, ResponseListener<Object> listener);
}
