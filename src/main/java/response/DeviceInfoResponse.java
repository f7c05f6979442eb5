package response;

/**
 * The TV's reply to query/device-info, as far as the remote reads it.
 */
public class DeviceInfoResponse {
    private final String powerState;

    public DeviceInfoResponse(String powerState) {
        this.powerState = powerState;
    }

    /**
     * The power-mode element: "PowerOn" while the TV is on, e.g. "Ready" or "DisplayOff" when not.
     */
    public String getPowerState() {
        return powerState;
    }
}
