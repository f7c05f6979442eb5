package com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote;

/**
 * What the connected TV can do, as it reports after the configuration.
 */
public class ClientCapabilities {

    boolean appSwitch;

    boolean interactive;

    public boolean isAppSwitchSupported() {
        return appSwitch;
    }

    public boolean supportsInteractive() {
        return interactive;
    }
}
