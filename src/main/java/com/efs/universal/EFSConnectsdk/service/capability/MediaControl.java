/*
 * Declares transport commands for current playback; each returns nothing, so any outcome comes
 * back only through its listener.
 */
package com.efs.universal.EFSConnectsdk.service.capability;

import com.efs.universal.EFSConnectsdk.service.command.ResponseListener;

/**
 * Playback of whatever plays on the TV.
 */
public interface MediaControl {
    void play(ResponseListener<Object> listener);

    void pause(ResponseListener<Object> listener);

    void stop(ResponseListener<Object> listener);

    void rewind(ResponseListener<Object> listener);

    void fastForward(ResponseListener<Object> listener);
}
