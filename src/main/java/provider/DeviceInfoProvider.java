package provider;

import android.content.Context;

import device.DeviceState;

/**
 * The state of the Roku the remote drives.
 */
public class DeviceInfoProvider {

    public static DeviceState get(Context context) {
        return new DeviceState(HostProvider.getHost(context));
    }
}
