package payload;

/**
 * A key press for the TV at host; key is the protocol's key name, e.g. "Home" or "Lit_a".
 */
public class KeyPayload extends DeviceAddress {
    public final String key;

    public KeyPayload(String host, String key) {
        super(host);
        this.key = key;
    }
}
