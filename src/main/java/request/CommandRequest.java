package request;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import parser.ResponseParser;
import payload.DeviceAddress;
import payload.KeyPayload;
import provider.RemoteCommand;

/**
 * One HTTP request to the TV's External Control port. The parser reads the reply; without one
 * the reply is dropped. The port is 8060, or the system property tvremote.roku.port.
 */
public class CommandRequest {
    private final DeviceAddress payload;
    private final ResponseParser parser;

    public CommandRequest(DeviceAddress payload, ResponseParser parser) {
        this.payload = payload;
        this.parser = parser;
    }

    /**
     * Blocks until the TV answers. Returns the parsed reply, or null without a parser. Throws
     * when the TV can't be reached or answers with an HTTP error.
     */
    public Object send(RemoteCommand command) throws Exception {
        String path = command.path;
        if (payload instanceof KeyPayload)
            path += ((KeyPayload) payload).key;
        int port = Integer.getInteger("tvremote.roku.port", 8060);
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + payload.host + ":" + port + path).openConnection();
        try {
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod(command.method);
            if (command.method.equals("POST")) {
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(0);
                connection.getOutputStream().close();
            }
            try (InputStream in = connection.getInputStream()) {
                return parser == null ? null : parser.parse(in);
            }
        } finally {
            connection.disconnect();
        }
    }
}
