package payload;

/**
 * The TV a request goes to: its host (IP address).
 */
public class DeviceAddress {
    public final String host;

    public DeviceAddress(String host) {
        this.host = host;
    }
}
