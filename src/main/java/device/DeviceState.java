package device;

/**
 * The Roku the remote drives, known by its address.
 */
public class DeviceState {
    private final String deviceId;

    public DeviceState(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Whether the TV plays its audio on the phone: never learned here, so null, read as "no".
     */
    public String getAudioFlag() {
        return null;
    }
}
