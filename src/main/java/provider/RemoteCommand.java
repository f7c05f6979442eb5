package provider;

/**
 * Requests of the Roku External Control protocol: HTTP method and path on the TV.
 */
public enum RemoteCommand {
    keypress("POST", "/keypress/"),
    query_device_info("GET", "/query/device-info");

    public final String method;
    public final String path;

    RemoteCommand(String method, String path) {
        this.method = method;
        this.path = path;
    }
}
