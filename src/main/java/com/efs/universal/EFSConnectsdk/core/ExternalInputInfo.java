package com.efs.universal.EFSConnectsdk.core;

/**
 * One of the TV's input sources (HDMI, antenna...), named by the TV's own id.
 */
public class ExternalInputInfo {
    private String id;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
