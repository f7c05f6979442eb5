// Stand-in for an LG webOS TV's second-screen service: a WebSocket server on loopback that
// registers a phone after it types back the PIN shown here, answers ssap:// requests from its own
// state (volume, channel, playback, power, apps, inputs), hands out a pointer-input socket and
// records and prints every request and pointer frame it receives.
package standin;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketAdapter;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.Handshakedata;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each phone is served on its own thread over a blocking socket, and a reply is written by the
 * thread that sends it: the selector loop of Java-WebSocket's server can set a connection back to
 * read-only just after another thread queued a reply, which then stays unsent.
 */
public class LgTv extends WebSocketAdapter {

    /** What arrived, one line each: "register {payload}", "ssap://... {payload}", "pointer type:move dx:5 ...". */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    /** The PIN on the screen while a phone pairs, else null. */
    public volatile String pin;
    public volatile int volume = 10;
    public volatile int channel = 1;
    public volatile String playState = "stop";
    public volatile boolean on = true;
    public volatile String input;
    public volatile String foregroundApp;
    public volatile int pointerX = 960;
    public volatile int pointerY = 540;

    private final Map<String, String> inputs = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Set<WebSocket> registered = ConcurrentHashMap.newKeySet();
    /** Phones waiting for their PIN, with the id of their register message. */
    private final Map<WebSocket, String> pairing = new ConcurrentHashMap<>();
    private final Set<String> pointerPaths = ConcurrentHashMap.newKeySet();
    private final Random random = new Random();
    private final ServerSocket server = new ServerSocket();
    private final Map<WebSocket, Socket> sockets = new ConcurrentHashMap<>();
    private final Thread acceptor = new Thread(this::accept, "lg-standin");

    /** A TV on address:port (0 for any free port) with these input ids, the first one on. */
    public LgTv(String address, int port, String... inputIds) throws IOException {
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(address, port));
        for (String id : inputIds) {
            inputs.put(id, id.replace('_', ' '));
        }
        input = inputIds.length > 0 ? inputIds[0] : null;
    }

    /** Accepts phones until stopped. */
    public void startAndWait() {
        acceptor.start();
    }

    private void accept() {
        while (true) {
            try {
                Socket socket = server.accept();
                new Thread(() -> serve(socket), "lg-standin-phone").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        WebSocketImpl conn = new WebSocketImpl(this, Collections.singletonList(new Draft_6455()));
        sockets.put(conn, socket);
        byte[] buffer = new byte[16384];
        try (InputStream in = socket.getInputStream()) {
            for (int n; (n = in.read(buffer)) != -1; ) {
                conn.decode(ByteBuffer.wrap(buffer, 0, n));
            }
        } catch (IOException e) {
            // Closed.
        }
        conn.eot();
    }

    /** Writes what the connection queued; once it has sent its close, the socket closes. */
    @Override
    public void onWriteDemand(WebSocket ws) {
        WebSocketImpl conn = (WebSocketImpl) ws;
        Socket socket = sockets.get(conn);
        if (socket == null) {
            conn.outQueue.clear();
            return;
        }
        synchronized (socket) {
            try {
                for (ByteBuffer out; (out = conn.outQueue.poll()) != null; ) {
                    socket.getOutputStream().write(out.array(), out.arrayOffset() + out.position(), out.remaining());
                }
                if (conn.isFlushAndClose()) {
                    socket.close();
                }
            } catch (IOException e) {
                conn.outQueue.clear();
            }
        }
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The port is closed only once the thread in accept() has left it. */
    public void stop(int timeout) throws IOException, InterruptedException {
        server.close();
        acceptor.join(timeout);
        for (Socket socket : sockets.values()) {
            socket.close();
        }
    }

    @Override
    public void onWebsocketOpen(WebSocket conn, Handshakedata handshake) {
        String path = ((ClientHandshake) handshake).getResourceDescriptor();
        if (pointerPaths.contains(path)) {
            conn.setAttachment("pointer");
        } else if (!"/".equals(path)) {
            conn.close(1008, "no such resource " + path);
        }
    }

    @Override
    public void onWebsocketClose(WebSocket conn, int code, String reason, boolean remote) {
        sockets.remove(conn);
        registered.remove(conn);
        pairing.remove(conn);
    }

    @Override
    public void onWebsocketClosing(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onWebsocketCloseInitiated(WebSocket conn, int code, String reason) {
    }

    @Override
    public void onWebsocketError(WebSocket conn, Exception ex) {
        System.err.println("LG stand-in: " + ex);
    }

    @Override
    public void onWebsocketMessage(WebSocket conn, ByteBuffer bytes) {
    }

    @Override
    public InetSocketAddress getLocalSocketAddress(WebSocket conn) {
        Socket socket = sockets.get(conn);
        return socket == null ? null : (InetSocketAddress) socket.getLocalSocketAddress();
    }

    @Override
    public InetSocketAddress getRemoteSocketAddress(WebSocket conn) {
        Socket socket = sockets.get(conn);
        return socket == null ? null : (InetSocketAddress) socket.getRemoteSocketAddress();
    }

    @Override
    public void onWebsocketMessage(WebSocket conn, String text) {
        if (conn.getAttachment() != null) {
            pointer(text);
            return;
        }
        String id = "";
        try {
            JSONObject message = new JSONObject(text);
            id = message.optString("id");
            String type = message.optString("type");
            String uri = message.optString("uri");
            JSONObject payload = message.optJSONObject("payload");
            if (payload == null) {
                payload = new JSONObject();
            }
            record(("register".equals(type) ? type : uri) + " " + payload);
            if ("register".equals(type)) {
                register(conn, id, payload);
            } else if (!"request".equals(type)) {
                error(conn, id, "400 unknown message type " + type);
            } else if ("ssap://pairing/setPin".equals(uri)) {
                setPin(conn, id, payload);
            } else if (!registered.contains(conn)) {
                error(conn, id, "401 insufficient permissions (not registered)");
            } else {
                respond(conn, id, answer(uri, payload));
            }
        } catch (JSONException e) {
            error(conn, id, "400 bad message: " + e.getMessage());
        } catch (IllegalArgumentException e) {
            error(conn, id, e.getMessage());
        }
    }

    /** "PIN" pairing shows a new PIN and waits for it; any other kind is accepted on the TV at once. */
    private void register(WebSocket conn, String id, JSONObject payload) throws JSONException {
        if ("PIN".equals(payload.optString("pairingType"))) {
            pin = String.format("%06d", random.nextInt(1000000));
            System.out.println("LG stand-in: the screen shows PIN " + pin);
            pairing.put(conn, id);
            respond(conn, id, new JSONObject().put("pairingType", "PIN"));
        } else {
            // Any pairing type other than PIN is registered at once, with nothing shown on screen,
            // whereas an LG TV asks the viewer to accept a PROMPT pairing. The client-key sent
            // back is a new random one each time, and a client-key sent in a later register is
            // never read, so each register pairs anew.
            registered(conn, id);
        }
    }

    private void setPin(WebSocket conn, String id, JSONObject payload) throws JSONException {
        String registerId = pairing.get(conn);
        if (registerId == null) {
            error(conn, id, "400 no pairing in progress");
        } else if (!payload.optString("pin").equals(pin)) {
            error(conn, id, "401 wrong PIN");
        } else {
            pairing.remove(conn);
            pin = null;
            respond(conn, id, new JSONObject());
            registered(conn, registerId);
        }
    }

    private void registered(WebSocket conn, String registerId) throws JSONException {
        registered.add(conn);
        conn.send(new JSONObject().put("type", "registered").put("id", registerId)
                .put("payload", new JSONObject().put("client-key", UUID.randomUUID().toString())).toString());
    }

    private synchronized JSONObject answer(String uri, JSONObject payload) throws JSONException {
        JSONObject result = new JSONObject();
        switch (uri) {
            case "ssap://audio/volumeUp":
                volume = Math.min(100, volume + 1);
                return result.put("volume", volume);
            case "ssap://audio/volumeDown":
                volume = Math.max(0, volume - 1);
                return result.put("volume", volume);
            case "ssap://media.controls/play":
            case "ssap://media.controls/pause":
            case "ssap://media.controls/stop":
            case "ssap://media.controls/rewind":
            case "ssap://media.controls/fastForward":
                playState = uri.substring(uri.lastIndexOf('/') + 1);
                return result;
            case "ssap://system/turnOff":
                on = false;
                return result;
            case "ssap://tv/channelUp":
                channel++;
                return result.put("channelNumber", String.valueOf(channel));
            case "ssap://tv/channelDown":
                channel = Math.max(1, channel - 1);
                return result.put("channelNumber", String.valueOf(channel));
            case "ssap://system.launcher/launch": {
                String appId = payload.optString("id");
                if (appId.isEmpty()) {
                    throw new IllegalArgumentException("400 no app id");
                }
                String sessionId = UUID.randomUUID().toString();
                sessions.put(sessionId, appId);
                foregroundApp = appId;
                return result.put("id", appId).put("sessionId", sessionId);
            }
            case "ssap://system.launcher/close": {
                String appId = sessions.get(payload.optString("sessionId"));
                if (appId == null || !appId.equals(payload.optString("id"))) {
                    throw new IllegalArgumentException("404 no such app session");
                }
                sessions.remove(payload.optString("sessionId"));
                if (appId.equals(foregroundApp)) {
                    foregroundApp = null;
                }
                return result.put("id", appId);
            }
            case "ssap://tv/getExternalInputList": {
                JSONArray devices = new JSONArray();
                for (Map.Entry<String, String> each : inputs.entrySet()) {
                    devices.put(new JSONObject().put("id", each.getKey()).put("label", each.getValue())
                            .put("connected", each.getKey().equals(input)));
                }
                return result.put("devices", devices);
            }
            case "ssap://tv/switchInput": {
                String inputId = payload.optString("inputId");
                if (!inputs.containsKey(inputId)) {
                    throw new IllegalArgumentException("404 no such input " + inputId);
                }
                input = inputId;
                return result;
            }
            case "ssap://com.webos.service.networkinput/getPointerInputSocket": {
                String path = "/resources/" + UUID.randomUUID().toString().replace("-", "") + "/netinput.pointer.sock";
                pointerPaths.add(path);
                return result.put("socketPath", "ws://" + server.getInetAddress().getHostAddress() + ":" + getPort() + path);
            }
            default:
                throw new IllegalArgumentException("404 no such service or method");
        }
    }

    /** A frame of "key:value" lines; moves shift the pointer within the 1920x1080 screen. */
    private synchronized void pointer(String frame) {
        Map<String, String> fields = new HashMap<>();
        for (String line : frame.trim().split("\n")) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                fields.put(line.substring(0, colon), line.substring(colon + 1));
            }
        }
        record("pointer " + frame.trim().replace('\n', ' '));
        if ("move".equals(fields.get("type"))) {
            pointerX = Math.max(0, Math.min(1919, pointerX + Integer.parseInt(fields.get("dx"))));
            pointerY = Math.max(0, Math.min(1079, pointerY + Integer.parseInt(fields.get("dy"))));
        }
    }

    private void record(String event) {
        System.out.println("LG stand-in: " + event);
        received.add(event);
    }

    private static void respond(WebSocket conn, String id, JSONObject payload) throws JSONException {
        conn.send(new JSONObject().put("type", "response").put("id", id)
                .put("payload", payload.put("returnValue", true)).toString());
    }

    private static void error(WebSocket conn, String id, String error) {
        try {
            conn.send(new JSONObject().put("type", "error").put("id", id).put("error", error).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Arguments: the port (default 3000), the address (default 127.0.0.1). */
    public static void main(String[] args) throws IOException {
        LgTv tv = new LgTv(args.length > 1 ? args[1] : "127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 3000,
                "HDMI_1", "HDMI_2", "HDMI_3", "AV_1");
        tv.startAndWait();
        System.out.println("LG stand-in on " + tv.server.getInetAddress().getHostAddress() + ":" + tv.getPort()
                + "; run the app with -Dtvremote.lg.port=" + tv.getPort());
    }
}
