package response;

/**
 * The TV's reply to query/device-info, as far as the remote reads it.
 */
public class DeviceInfoResponse {
    private final String powerState;
    private final String audioFlag;

    public DeviceInfoResponse(String powerState, String audioFlag) {
        this.powerState = powerState;
        this.audioFlag = audioFlag;
    }

    /**
     * The supports-private-listening element: "true" when the TV can play its audio on the phone.
     */
    public String getAudioFlag() {
        return audioFlag;
    }

    /**
     * The power-mode element: "PowerOn" while the TV is on, e.g. "Ready" or "DisplayOff" when not.
     */
    public String getPowerState() {
        return powerState;
    }
}
