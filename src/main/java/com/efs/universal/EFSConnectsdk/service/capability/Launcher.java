/*
 * Declares app launching by id; a success delivers a LaunchSession, which the caller keeps so it
 * can close the app later.
 */
package com.efs.universal.EFSConnectsdk.service.capability;

import com.efs.universal.EFSConnectsdk.service.command.ResponseListener;
import com.efs.universal.EFSConnectsdk.service.sessions.LaunchSession;

/**
 * Starts the TV's apps by their id.
 */
public interface Launcher {

    interface AppLaunchListener extends ResponseListener<LaunchSession> {
    }

    void launchApp(String appId, AppLaunchListener listener);
}
