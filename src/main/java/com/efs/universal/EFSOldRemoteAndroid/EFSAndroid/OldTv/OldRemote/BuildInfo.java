/*
 * Holds a device's build fingerprint, id, manufacturer, model and SDK level, and toString prints
 * every field on one line with string values in single quotes.
 */
package com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote;

public class BuildInfo
{
    String fingerprint;

    String id;

    String manufacturer;

    String model;

    int sdk;

    @Override
    public String toString()
    {
        return "BuildInfo{" +
                "fingerprint='" + fingerprint + '\'' +
                ", id='" + id + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", model='" + model + '\'' +
                ", sdk=" + sdk +
                '}';
    }
}
