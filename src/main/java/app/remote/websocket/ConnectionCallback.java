package app.remote.websocket;

/**
 * What WebSocketConnector reports to its screen, on the main thread: a failed probe, handshake or
 * connection, or the TV's first answer on the channel.
 */
public interface ConnectionCallback {

    void onConnectFailed();

    void onConnectSucceeded();
}
