/*
 * Ties an app id and a session id to the WebOSTVService passed in, so the session can later ask
 * that same service to close the app.
 */
package com.efs.universal.EFSConnectsdk.service.sessions;

import com.efs.universal.EFSConnectsdk.service.WebOSTVService;
import com.efs.universal.EFSConnectsdk.service.command.ResponseListener;

/**
 * An app that the TV started for us, until it is closed.
 */
public class LaunchSession {
    private final String appId;
    private final String sessionId;
    private final WebOSTVService service;

    public LaunchSession(String appId, String sessionId, WebOSTVService service) {
        this.appId = appId;
        this.sessionId = sessionId;
        this.service = service;
    }

    public String getAppId() {
        return appId;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Hands the whole session, not just its app id, to the service's closeApp and passes the
     * listener on.
     */
    public void close(ResponseListener<Object> listener) {
        service.closeApp(this, listener);
    }
}
