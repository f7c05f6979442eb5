package device;

/**
 * The Roku the remote drives, known by its address.
 */
public class DeviceState {
    private final String deviceId;
    private final String audioFlag;

    public DeviceState(String deviceId, String audioFlag) {
        this.deviceId = deviceId;
        this.audioFlag = audioFlag;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Whether the TV plays its audio on the phone, as its device-info last said; null until asked.
     */
    public String getAudioFlag() {
        return audioFlag;
    }
}
