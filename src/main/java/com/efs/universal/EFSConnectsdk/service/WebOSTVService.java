/*
 * Drives an LG TV through one main WebSocket and an optional pointer socket, with shared state
 * guarded by this object's lock. connect opens the socket, and its opening triggers register.
 * received then turns replies with the register id into pairing, ready or failure events, and
 * routes every other reply by id to the Reply waiting in pending. Commands go through request,
 * which numbers them, and answer, which posts the outcome to the caller's ResponseListener on the
 * main thread. Buttons and pointer moves are queued as frames until the pointer socket, asked for
 * on first use, opens. drop resets all of this when a connection ends.
 */
package com.efs.universal.EFSConnectsdk.service;

import com.efs.universal.EFSConnectsdk.core.ExternalInputInfo;
import com.efs.universal.EFSConnectsdk.core.Util;
import com.efs.universal.EFSConnectsdk.service.capability.ExternalInputControl;
import com.efs.universal.EFSConnectsdk.service.capability.KeyControl;
import com.efs.universal.EFSConnectsdk.service.capability.Launcher;
import com.efs.universal.EFSConnectsdk.service.capability.MediaControl;
import com.efs.universal.EFSConnectsdk.service.capability.MouseControl;
import com.efs.universal.EFSConnectsdk.service.capability.PowerControl;
import com.efs.universal.EFSConnectsdk.service.capability.TVControl;
import com.efs.universal.EFSConnectsdk.service.capability.VolumeControl;
import com.efs.universal.EFSConnectsdk.service.command.ResponseListener;
import com.efs.universal.EFSConnectsdk.service.command.ServiceCommandError;
import com.efs.universal.EFSConnectsdk.service.sessions.LaunchSession;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An LG webOS TV over its WebSocket (port 3000, or the setting tvremote.lg.port). The phone
 * registers, and the TV shows a PIN that the user types back; then each command is a JSON request
 * to an ssap:// address, answered by id. Keys and the pointer go over a second socket that the TV
 * names on request, as text frames.
 */
public class WebOSTVService extends DeviceService implements KeyControl, VolumeControl, MediaControl,
        PowerControl, TVControl, MouseControl, Launcher, ExternalInputControl {

    /**
     * Also the service id that DiscoveryManager gives webOS answers, and so what getServiceId
     * returns here.
     */
    public static final String ID = "webOS TV";
    // "Launcher.App.List": apps of the TV's list started by their id.
    private static final List<String> CAPABILITIES = Arrays.asList(
            "KeyControl.Up", "KeyControl.Down", "KeyControl.Left", "KeyControl.Right", "KeyControl.OK",
            "KeyControl.Back", "KeyControl.Home", "KeyControl.KeyCode", "VolumeControl.UpDown",
            "MediaControl.Play", "MediaControl.Pause", "MediaControl.Stop", "MediaControl.Rewind",
            "MediaControl.FastForward", "PowerControl.Off", "TVControl.Channel.Up", "TVControl.Channel.Down",
            "MouseControl.Connect", "MouseControl.Move", "MouseControl.Click", "MouseControl.Scroll",
            "Launcher.App", "Launcher.App.List", "Launcher.App.Close",
            "ExternalInputControl.List", "ExternalInputControl.Set");
    /**
     * Listed in the manifest that register sends.
     */
    private static final String[] PERMISSIONS = {"LAUNCH", "CONTROL_AUDIO", "CONTROL_POWER",
            "CONTROL_INPUT_MEDIA_PLAYBACK", "CONTROL_INPUT_TV", "READ_INPUT_DEVICE_LIST",
            "CONTROL_INPUT_JOYSTICK", "CONTROL_MOUSE_AND_KEYBOARD"};
    /**
     * Register replies carry this fixed id, while request numbers its own ids from 1, so received
     * can tell the two apart.
     */
    private static final String REGISTER_ID = "register";

    /** A request's answer: the payload, or the error. Called on the socket's thread. */
    private interface Reply {
        void done(JSONObject payload, ServiceCommandError error);
    }

    private final String ipAddress;
    private final AtomicInteger nextId = new AtomicInteger();
    /**
     * Request id to its waiting Reply. Entries are removed before their Reply is called.
     */
    private final Map<String, Reply> pending = new ConcurrentHashMap<>();
    private WebSocketClient socket;
    /**
     * Set only when the TV answers the register message with "registered"; isConnected needs it as
     * well as the socket.
     */
    private boolean registered;
    private WebSocketClient pointer;
    /**
     * True while the pointer socket's path has been asked for and not yet answered, so a burst of
     * frames sends only one request.
     */
    private boolean pointerRequested;
    /**
     * Frames waiting for the pointer socket to open, kept in the order they were queued.
     */
    private final List<String> pointerFrames = new ArrayList<>();

    public WebOSTVService(String ipAddress) {
        super(ID);
        this.ipAddress = ipAddress;
    }

    @Override
    public List<String> getCapabilities() {
        return CAPABILITIES;
    }

    @Override
    public boolean requiresPairing() {
        return true;
    }

    @Override
    public synchronized boolean isConnected() {
        return socket != null && registered;
    }

    /**
     * Opens the socket and registers; the listener hears onPairingRequired when the TV shows its
     * PIN, then onReady, or onConnectionFailed.
     */
    @Override
    public synchronized void connect() {
        // An existing socket is either still registering, where nothing is done, or registered,
        // where ready is reported again.
        if (socket != null) {
            if (registered) {
                listener.onReady(this);
            }
            return;
        }
        int port = Integer.getInteger("tvremote.lg.port", 3000);
        // These callbacks run on the WebSocket library's own thread, not the main thread. They
        // hand off to register, received and closed.
        socket = new WebSocketClient(URI.create("ws://" + ipAddress + ":" + port)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                // Registration starts only once the handshake is done, since send needs an open
                // socket.
                register(this);
            }

            @Override
            public void onMessage(String message) {
                received(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                closed(this, reason);
            }

            @Override
            public void onError(Exception ex) {
                // onClose follows.
            }
        };
        // connect returns before the socket opens, and the outcome arrives through the callbacks
        // above.
        socket.connect();
    }

    @Override
    public void disconnect() {
        WebSocketClient old;
        // The socket is taken and forgotten under the lock. Its own onClose later finds client !=
        // socket in closed, so no second event is reported.
        synchronized (this) {
            old = socket;
            drop();
        }
        // Only a connection that existed is reported as disconnected, so calling this twice
        // reports once.
        if (old != null) {
            old.close();
            listener.onDisconnected(this);
        }
    }

    @Override
    public void sendPairingKey(String pairingKey) {
        // A success is not reported here. Readiness comes only from the "registered" message that
        // received handles.
        request("ssap://pairing/setPin", json("pin", pairingKey), (payload, error) -> {
            if (error != null) {
                synchronized (this) {
                    // A failure that arrives after disconnect or an earlier fail is dropped,
                    // because drop already failed this request and the attempt has ended.
                    if (socket == null) {
                        return;
                    }
                }
                fail(error);
            }
        });
    }

    private void register(WebSocketClient client) {
        try {
            // PIN_CODE asks for "PIN"; any other pairing type, NONE included, asks for "PROMPT".
            JSONObject payload = json("pairingType", pairingType == PairingType.PIN_CODE ? "PIN" : "PROMPT")
                    .put("manifest", json("permissions", new JSONArray(Arrays.asList(PERMISSIONS))));
            client.send(new JSONObject().put("type", "register").put("id", REGISTER_ID)
                    .put("payload", payload).toString());
        } catch (JSONException e) {
            // Rethrown unchecked, on the socket's thread.
            throw new IllegalStateException(e);
        }
    }

    private void received(String text) {
        JSONObject message;
        try {
            // Text that is not a JSON object is ignored.
            message = new JSONObject(text);
        } catch (JSONException e) {
            return;
        }
        String type = message.optString("type");
        // optString gives "" where there is no id, which matches neither REGISTER_ID nor any
        // numbered request, so such a message is dropped.
        String id = message.optString("id");
        JSONObject payload = message.optJSONObject("payload");
        if (REGISTER_ID.equals(id)) {
            if ("registered".equals(type)) {
                synchronized (this) {
                    registered = true;
                }
                listener.onReady(this);
            } else if ("error".equals(type)) {
                fail(new ServiceCommandError(message.optString("error")));
            } else if (payload != null && "PIN".equals(payload.optString("pairingType"))) {
                listener.onPairingRequired(this, PairingType.PIN_CODE);
            }
            return;
        }
        // Removing before calling means a later answer with the same id finds nothing and is
        // ignored.
        Reply reply = pending.remove(id);
        if (reply == null) {
            return;
        }
        if ("error".equals(type)) {
            reply.done(null, new ServiceCommandError(message.optString("error")));
        } else {
            // An answer without a payload becomes an empty object, so reply code such as launchApp
            // can read fields whenever error is null.
            reply.done(payload != null ? payload : new JSONObject(), null);
        }
    }

    private void closed(WebSocketClient client, String reason) {
        boolean wasRegistered;
        synchronized (this) {
            // A socket already dropped by disconnect or fail is ignored here, so its close reports
            // nothing.
            if (client != socket) {
                return;
            }
            wasRegistered = registered;
            drop();
        }
        // A close after registration counts as a disconnect. A close before it means the attempt
        // failed, with the close reason, or "connection closed" where the reason is null or empty.
        if (wasRegistered) {
            listener.onDisconnected(this);
        } else {
            listener.onConnectionFailed(this, new ServiceCommandError(
                    reason == null || reason.isEmpty() ? "connection closed" : reason));
        }
    }

    /** Ends the connection attempt with this error. */
    private void fail(ServiceCommandError error) {
        WebSocketClient old;
        synchronized (this) {
            old = socket;
            drop();
        }
        if (old != null) {
            old.close();
        }
        // Reported even when no socket was held.
        listener.onConnectionFailed(this, error);
    }

    /** Forgets both sockets; the requests still waiting fail. */
    private synchronized void drop() {
        socket = null;
        registered = false;
        // The pointer's own onClose then finds pointer no longer equal to itself and changes
        // nothing.
        if (pointer != null) {
            pointer.close();
        }
        pointer = null;
        pointerRequested = false;
        pointerFrames.clear();
        // ConcurrentHashMap.remove hands each entry to only one caller, so an answer arriving
        // meanwhile through received cannot call the same Reply too. Each remaining Reply gets
        // "disconnected".
        for (String id : pending.keySet()) {
            Reply reply = pending.remove(id);
            if (reply != null) {
                reply.done(null, new ServiceCommandError("disconnected"));
            }
        }
    }

    private void request(String uri, JSONObject payload, Reply reply) {
        WebSocketClient client;
        // Only the read of socket is locked; the send happens outside the lock.
        synchronized (this) {
            client = socket;
        }
        // A socket still in its handshake is refused too, with the same "not connected" error.
        if (client == null || !client.isOpen()) {
            reply.done(null, new ServiceCommandError("not connected"));
            return;
        }
        // Ids count up from "1" for the life of this service and never equal REGISTER_ID.
        String id = String.valueOf(nextId.incrementAndGet());
        // Stored before sending, so an answer that arrives straight away already finds its Reply.
        pending.put(id, reply);
        try {
            JSONObject message = new JSONObject().put("type", "request").put("id", id).put("uri", uri);
            if (payload != null) {
                message.put("payload", payload);
            }
            client.send(message.toString());
        } catch (Exception e) {
            // On a failed send the entry is taken back and the caller gets the exception's
            // message, or "null" when it has none.
            pending.remove(id);
            reply.done(null, new ServiceCommandError(String.valueOf(e.getMessage())));
        }
    }

    /** A request whose answer only says done or failed. */
    private void command(String uri, JSONObject payload, ResponseListener<Object> listener) {
        // The payload is passed on as the result, but these callers only learn done or failed.
        request(uri, payload, (result, error) -> answer(listener, result, error));
    }

    private static <T> void answer(ResponseListener<T> listener, T result, ServiceCommandError error) {
        // A null listener means the outcome is dropped.
        if (listener == null) {
            return;
        }
        // Replies arrive on the socket's thread, so the outcome is posted to the main thread. Only
        // one of onError and onSuccess is called.
        Util.runOnUI(() -> {
            if (error != null) {
                listener.onError(error);
            } else {
                listener.onSuccess(result);
            }
        });
    }

    private static JSONObject json(String key, Object value) {
        try {
            return new JSONObject().put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // The pointer socket: asked for once, then kept; frames wait in order until it is open.

    private synchronized void pointerSend(String frame) {
        // null adds no frame and only makes sure the pointer socket is asked for; connectMouse
        // uses this.
        if (frame != null) {
            pointerFrames.add(frame);
        }
        // If the pointer is open, everything queued is sent. If it exists but is not yet open,
        // frames wait for its onOpen to flush them. If there is neither a pointer nor a request
        // out, the TV is asked once for the socket's path.
        if (pointer != null && pointer.isOpen()) {
            flushPointer();
        } else if (pointer == null && !pointerRequested) {
            pointerRequested = true;
            // An error gives openPointer null, which empties the queue. The ternary also avoids
            // reading the payload, which is null on error.
            request("ssap://com.webos.service.networkinput/getPointerInputSocket", null,
                    (payload, error) -> openPointer(error == null ? payload.optString("socketPath") : null));
        }
    }

    private synchronized void openPointer(String socketPath) {
        pointerRequested = false;
        // With no path, or when the main connection ended while waiting, queued frames are
        // discarded and the next pointerSend asks again.
        if (socketPath == null || socketPath.isEmpty() || socket == null) {
            pointerFrames.clear();
            return;
        }
        pointer = new WebSocketClient(URI.create(socketPath)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                // Takes the same lock that pointerSend holds, so frames queued while opening are
                // flushed in order and none is added mid-flush.
                synchronized (WebOSTVService.this) {
                    flushPointer();
                }
            }

            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                synchronized (WebOSTVService.this) {
                    // Only the current pointer is forgotten, so the next pointerSend asks for a
                    // fresh socket. An older pointer's close leaves a newer one alone.
                    if (pointer == this) {
                        pointer = null;
                    }
                }
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        pointer.connect();
    }

    /**
     * Callers must hold the service's lock and have an open pointer; both call sites do.
     */
    private void flushPointer() {
        for (String frame : pointerFrames) {
            pointer.send(frame);
        }
        pointerFrames.clear();
    }

    private void button(String name, ResponseListener<Object> listener) {
        if (!isConnected()) {
            answer(listener, null, new ServiceCommandError("not connected"));
            return;
        }
        // Example: name "UP" gives the frame "type:button\nname:UP\n\n".
        pointerSend("type:button\nname:" + name + "\n\n");
        // Success is reported as soon as the frame is queued. The pointer socket sends no answer,
        // so delivery is not confirmed.
        answer(listener, null, null);
    }

    @Override
    public void connectMouse() {
        if (isConnected()) {
            pointerSend(null);
        }
    }

    @Override
    public void move(double dx, double dy) {
        if (isConnected()) {
            // Math.round turns dx 2.6 into 3 and dy -1.5 into -1, giving
            // "type:move\ndx:3\ndy:-1\ndown:0\n\n". Calls made while not connected are dropped
            // with no error.
            pointerSend("type:move\ndx:" + Math.round(dx) + "\ndy:" + Math.round(dy) + "\ndown:0\n\n");
        }
    }

    @Override
    public void scroll(double dx, double dy) {
        if (isConnected()) {
            pointerSend("type:scroll\ndx:" + Math.round(dx) + "\ndy:" + Math.round(dy) + "\n\n");
        }
    }

    @Override
    public void click() {
        if (isConnected()) {
            pointerSend("type:click\n\n");
        }
    }

    @Override
    public void up(ResponseListener<Object> listener) {
        button("UP", listener);
    }

    @Override
    public void down(ResponseListener<Object> listener) {
        button("DOWN", listener);
    }

    @Override
    public void left(ResponseListener<Object> listener) {
        button("LEFT", listener);
    }

    @Override
    public void right(ResponseListener<Object> listener) {
        button("RIGHT", listener);
    }

    @Override
    public void ok(ResponseListener<Object> listener) {
        // OK is sent as the TV's "ENTER" button.
        button("ENTER", listener);
    }

    @Override
    public void back(ResponseListener<Object> listener) {
        button("BACK", listener);
    }

    @Override
    public void home(ResponseListener<Object> listener) {
        button("HOME", listener);
    }

    /** NUM_7 is the button "7"; DASH and ENTER keep their names. */
    @Override
    public void sendKeyCode(KeyCode keyCode, ResponseListener<Object> listener) {
        String name = keyCode.name();
        button(name.startsWith("NUM_") ? name.substring(4) : name, listener);
    }

    @Override
    public void volumeUp(ResponseListener<Object> listener) {
        command("ssap://audio/volumeUp", null, listener);
    }

    @Override
    public void volumeDown(ResponseListener<Object> listener) {
        command("ssap://audio/volumeDown", null, listener);
    }

    @Override
    public void play(ResponseListener<Object> listener) {
        command("ssap://media.controls/play", null, listener);
    }

    @Override
    public void pause(ResponseListener<Object> listener) {
        command("ssap://media.controls/pause", null, listener);
    }

    @Override
    public void stop(ResponseListener<Object> listener) {
        command("ssap://media.controls/stop", null, listener);
    }

    @Override
    public void rewind(ResponseListener<Object> listener) {
        command("ssap://media.controls/rewind", null, listener);
    }

    @Override
    public void fastForward(ResponseListener<Object> listener) {
        command("ssap://media.controls/fastForward", null, listener);
    }

    @Override
    public void powerOff(ResponseListener<Object> listener) {
        command("ssap://system/turnOff", null, listener);
    }

    @Override
    public void channelUp(ResponseListener<Object> listener) {
        command("ssap://tv/channelUp", null, listener);
    }

    @Override
    public void channelDown(ResponseListener<Object> listener) {
        command("ssap://tv/channelDown", null, listener);
    }

    @Override
    public void launchApp(String appId, AppLaunchListener listener) {
        // The session's app id falls back to appId when the answer has none, and sessionId is ""
        // when missing. On error the payload is null and no session is built.
        request("ssap://system.launcher/launch", json("id", appId), (payload, error) -> answer(listener,
                error == null ? new LaunchSession(payload.optString("id", appId), payload.optString("sessionId"), this) : null,
                error));
    }

    public void closeApp(LaunchSession session, ResponseListener<Object> listener) {
        try {
            // put("sessionId", ...) can throw JSONException, which reaches the listener as an
            // error.
            command("ssap://system.launcher/close",
                    json("id", session.getAppId()).put("sessionId", session.getSessionId()), listener);
        } catch (JSONException e) {
            answer(listener, null, new ServiceCommandError(e.getMessage()));
        }
    }

    @Override
    public void getExternalInputList(ExternalInputListListener listener) {
        request("ssap://tv/getExternalInputList", null, (payload, error) -> {
            List<ExternalInputInfo> inputs = new ArrayList<>();
            // On error the payload is null, so the list stays empty and the listener gets only the
            // error.
            JSONArray devices = payload != null ? payload.optJSONArray("devices") : null;
            for (int i = 0; devices != null && i < devices.length(); i++) {
                ExternalInputInfo input = new ExternalInputInfo();
                // Only each entry's "id" is kept; setExternalInput sends it back as inputId.
                input.setId(devices.optJSONObject(i).optString("id"));
                inputs.add(input);
            }
            answer(listener, error == null ? inputs : null, error);
        });
    }

    @Override
    public void setExternalInput(ExternalInputInfo input, ResponseListener<Object> listener) {
        command("ssap://tv/switchInput", json("inputId", input.getId()), listener);
    }
}
