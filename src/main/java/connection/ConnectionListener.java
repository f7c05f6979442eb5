package connection;

/**
 * What a RemoteController reports about its connection to a TV. Called on the controller's own
 * threads, never on the main thread.
 */
public interface ConnectionListener {

    /** The TV shows a pairing code; the controller waits for sendPin. */
    void onPinRequested();

    /** The remote channel is ready for keys and app links. */
    void onConnected();

    void onError(String message);
}
