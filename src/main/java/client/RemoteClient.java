/*
 * Runs the TV connection on three kinds of thread. A single worker opens the TLS socket, sends the
 * configuration and all writes in order. A reader thread decodes incoming frames into the
 * RemoteInputListener calls below. The handler thread receives every listener event. Commands pass
 * only after the TV accepts the configuration; a not-paired answer starts pairing on the worker,
 * and the secret the user types re-sends the configuration. Keyboard queries block their caller
 * until the reader thread hands back the answer with the same request id.
 */
package client;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

import app.converter.PayloadConverter;
import app.converter.SerializationFormat;
import app.remote.control.PacketBuilder;
import app.remote.control.RemoteInputListener;

import com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote.BuildInfo;
import com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote.ClientCapabilities;
import com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote.FrameDecoder;
import com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote.ParcelCodec;

import data.RawData;
import device.TvDevice;
import errors.ConverterException;
import hub.HubItem;
import payload.Payload;
import ssl.CertificateGenerator;
import ssl.TrustAllSocketFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLSocket;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Client of the TV's older remote protocol: a TLS connection to the {@link HubItem}'s port carrying
 * the frames of {@link PacketBuilder} out and of {@link FrameDecoder} in. The client proves itself
 * with its own certificate; a TV that doesn't know it asks for pairing, which runs on the next port
 * in the JSON payloads of {@link SerializationFormat#JSON}: the code the TV shows, typed by the user,
 * goes back hashed with both certificates' keys. Listener calls are posted to the given handler.
 */
public class RemoteClient implements TvDevice, RemoteInputListener {

    private static final String TAG = "AtvRemote.RemoteClient";

    /** Configure answers: accepted, or this client's certificate is not paired with the TV. */
    public static final int CONFIGURE_ACCEPTED = 0;
    /**
     * Any other result code is passed to onConfigurationRejected.
     */
    public static final int CONFIGURE_NOT_PAIRED = 2;

    /**
     * Sent in the init packet built by configure.
     */
    static final byte PROTOCOL_VERSION = 1;
    /**
     * Bounds only the TCP connect in open; the TLS handshake that follows is not bounded by it.
     */
    static final int CONNECT_TIMEOUT_MS = 5000;
    /** How long a keyboard query waits for the TV's answer. */
    static final long INPUT_TIMEOUT_MS = 1000;

    /**
     * Kept in the app's files directory; without it, loadKeys makes a new key pair and certificate
     * on the next connect.
     */
    private static final String KEY_FILE = "atvremote-client.p12";
    private static final char[] KEY_PASSWORD = "atvremote".toCharArray();
    /**
     * ArrayBlockingQueue refuses null, so a null answer is queued as this marker and query turns
     * it back into null; a timeout, by contrast, is poll returning null.
     */
    private static final Object NO_VALUE = new Object();

    /** Reported when a command is sent before the TV has accepted the configuration. */
    public static class UnconfiguredDeviceException extends Exception {
        public UnconfiguredDeviceException() {
            super("The TV has not accepted the configuration");
        }
    }

    /** Reported when the TV doesn't answer a keyboard query in time. */
    public static class InputTimeoutException extends Exception {
        public InputTimeoutException(long requestId) {
            super("No answer to keyboard query " + requestId);
        }
    }

    /**
     * Client events. Each is offered under two names: one taking the {@link RemoteClient}, which by
     * default hands on to the other, taking the {@link TvDevice}. Override either name; an event
     * reaches the second one only when the first is not overridden, so it is reported once.
     */
    public abstract static class RemoteClientListener {

        public void onConnecting(RemoteClient client) {
            onConnecting((TvDevice) client);
        }

        public void onConnecting(TvDevice device) {
        }

        public void onConnected(RemoteClient client) {
            onConnected((TvDevice) client);
        }

        public void onConnected(TvDevice device) {
        }

        public void onConnectFailed(RemoteClient client) {
            onConnectFailed((TvDevice) client);
        }

        public void onConnectFailed(TvDevice device) {
        }

        public void onDisconnected(RemoteClient client) {
            onDisconnected((TvDevice) client);
        }

        public void onDisconnected(TvDevice device) {
        }

        public void onPairingRequired(RemoteClient client) {
            onPairingRequired((TvDevice) client);
        }

        public void onPairingRequired(TvDevice device) {
        }

        /**
         * Hands on to onConfigureSuccess, a different name, not to a TvDevice overload of
         * onConfigurationAccepted.
         */
        public void onConfigurationAccepted(RemoteClient client) {
            onConfigureSuccess(client);
        }

        public void onConfigureSuccess(TvDevice device) {
        }

        public void onConfigurationRejected(RemoteClient client, int code) {
            onConfigureFailure(client, code);
        }

        public void onConfigureFailure(TvDevice device, int reason) {
        }

        public void onCapabilities(RemoteClient client, ClientCapabilities capabilities) {
            onCapabilities((TvDevice) client, capabilities);
        }

        public void onCapabilities(TvDevice device, ClientCapabilities capabilities) {
        }

        public void onShowIme(RemoteClient client, EditorInfo editorInfo, boolean restarting, ExtractedText extractedText) {
            onShowIme((TvDevice) client, editorInfo, restarting, extractedText);
        }

        public void onShowIme(TvDevice device, EditorInfo editorInfo, boolean restarting, ExtractedText extractedText) {
        }

        public void onHideIme(RemoteClient client) {
            onHideIme((TvDevice) client);
        }

        public void onHideIme(TvDevice device) {
        }

        /**
         * From here to onDeveloperStatus, each event also hands on to a differently named TvDevice
         * method: onCompletionInfo, onBundleEvent, onCustomMessage, onStatusChanged,
         * onInputActiveChanged.
         */
        public void onCompletions(RemoteClient client, CompletionInfo[] completions) {
            onCompletionInfo(client, completions);
        }

        public void onCompletionInfo(TvDevice device, CompletionInfo[] completions) {
        }

        public void onReceivedBundle(RemoteClient client, int type, Bundle bundle) {
            onBundleEvent(client, type, bundle);
        }

        public void onBundleEvent(TvDevice device, int event, Bundle extras) {
        }

        /**
         * The path arrives in onCustomMessage's data parameter and the attributes in its headers.
         */
        public void onAsset(RemoteClient client, String path, Map<String, String> attributes, byte[] data) {
            onCustomMessage(client, path, attributes, data);
        }

        public void onCustomMessage(TvDevice device, String data, Map headers, byte[] extras) {
        }

        public void onBugReportStatus(RemoteClient client, int status) {
            onStatusChanged(client, status);
        }

        public void onStatusChanged(TvDevice device, int status) {
        }

        public void onDeveloperStatus(RemoteClient client, boolean enabled) {
            onInputActiveChanged(client, enabled);
        }

        public void onInputActiveChanged(TvDevice device, boolean active) {
        }

        public void onError(RemoteClient client, Exception e) {
            onError((TvDevice) client, e);
        }

        public void onError(TvDevice device, Exception exception) {
        }

        /**
         * The three voice events exist only in the TvDevice form and are called directly by
         * onByteStateChanged and onIntReceived.
         */
        public void onStartVoice(TvDevice device) {
        }

        public void onStopVoice(TvDevice device) {
        }

        public void onVoiceSoundLevel(TvDevice device, int level) {
        }

        /**
         * Nothing in this class calls these three.
         */
        public void onImeReady(RemoteClient client) {
        }

        public void onImeUpdated(RemoteClient client) {
        }

        public void onCursorUpdated(RemoteClient client, int position) {
        }
    }

    private final Context context;
    private final HubItem hubItem;
    private final RemoteClientListener listener;
    private final Handler handler;
    private final PacketBuilder packets = new PacketBuilder();
    /** Connects, pairs and writes, one task at a time. */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Request id to a one-slot queue. The reader thread fills it through answer while the querying
     * thread waits on it, hence a concurrent map.
     */
    private final Map<Long, BlockingQueue<Object>> pendingQueries = new ConcurrentHashMap<>();
    /**
     * Starts at 0, so the first query gets id 1.
     */
    private final AtomicLong requestIds = new AtomicLong();

    /**
     * Both are set by loadKeys on the worker before open uses them; clientKey is read again by
     * setPairingSecret, also on the worker.
     */
    private KeyManager[] keyManagers;
    private PublicKey clientKey;
    /**
     * Written on the worker, read by the reader thread and closed from whichever thread calls
     * disconnect or cancelPairing.
     */
    private volatile SSLSocket socket;
    private volatile SSLSocket pairingSocket;
    /**
     * Set by pair and cleared after setPairingSecret's answer or by cancelPairing;
     * setPairingSecret refuses to run while it is null.
     */
    private volatile PayloadConverter pairing;
    private volatile BuildInfo buildInfo;
    private volatile boolean connected;
    private volatile boolean configured;
    private volatile boolean voiceActive;
    /** Set by {@link #disconnect()}: nothing more is reported. */
    private volatile boolean closed;

    /**
     * Private so that create is the only way in, and connect is always queued first on the worker.
     */
    private RemoteClient(Context context, HubItem hubItem, RemoteClientListener listener, Handler handler) {
        this.context = context;
        this.hubItem = hubItem;
        this.listener = listener;
        this.handler = handler;
    }

    /** Starts connecting to the TV; events follow on the listener, posted to the handler. */
    public static RemoteClient create(Context context, HubItem hubItem, RemoteClientListener listener, Handler handler) {
        RemoteClient client = new RemoteClient(context, hubItem, listener, handler);
        // connect runs as the worker's first task, so the configure write it queues runs only
        // after connect returns.
        client.worker.execute(client::connect);
        return client;
    }

    @Override
    public BuildInfo getBuildInfo() {
        return buildInfo;
    }

    @Override
    public HubItem getHubItem() {
        return hubItem;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConfigured() {
        return configured;
    }

    /** Whether voice input is on at the TV, as it last reported; the mic button toggles by it. */
    public boolean isEditorActive() {
        return voiceActive;
    }

    /** Closes the connection; the client reports nothing after this. */
    public void disconnect() {
        // Set before anything else so that events already posted but not yet run on the handler
        // are dropped by post.
        closed = true;
        connected = false;
        configured = false;
        // shutdownNow drops queued writes and interrupts a running one; closing the socket ends
        // readFrames, which, since closed is set, reports no disconnection.
        worker.shutdownNow();
        close(pairingSocket, socket);
    }

    // Connection and pairing

    private void connect() {
        post(() -> listener.onConnecting(this));
        try {
            loadKeys();
            socket = open(hubItem.getPort());
        } catch (IOException | GeneralSecurityException e) {
            Log.w(TAG, "Cannot connect to " + hubItem, e);
            post(() -> listener.onConnectFailed(this));
            // After a failed connect the worker accepts no more tasks, so every later command is
            // dropped by run; a new client must be created to retry.
            worker.shutdown();
            return;
        }
        // disconnect may have been called while open was blocked; the fresh socket is then closed
        // and nothing more is reported.
        if (closed) {
            close(socket);
            return;
        }
        connected = true;
        onConnected();
        // The reader starts before configure so that the TV's answer to the init packet can be
        // read.
        new Thread(this::readFrames, "RemoteClient reader").start();
        configure();
    }

    /**
     * The client's key and certificate, made once and kept in the app's files, in BouncyCastle's
     * PKCS12 store: it encrypts with its own ciphers, not with those of whichever provider is first
     * (the certificate maker puts BouncyCastle first), so a later start reads what this one wrote.
     */
    private void loadKeys() throws IOException, GeneralSecurityException {
        File file = new File(context.getFilesDir(), KEY_FILE);
        KeyStore store = KeyStore.getInstance("PKCS12", new BouncyCastleProvider());
        // A file that exists but cannot be read throws here, and connect reports a failed
        // connection.
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                store.load(in, KEY_PASSWORD);
            }
        } else {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair pair = generator.generateKeyPair();
            Certificate certificate = CertificateGenerator.createSelfSigned(pair, "CN=atvremote");
            // Loading with a null stream makes the store empty and usable, which setKeyEntry
            // needs.
            store.load(null, null);
            store.setKeyEntry("client", pair.getPrivate(), KEY_PASSWORD, new Certificate[]{certificate});
            try (OutputStream out = new FileOutputStream(file)) {
                store.store(out, KEY_PASSWORD);
            }
        }
        // The public key is kept because the pairing secret hashes it.
        clientKey = store.getCertificate("client").getPublicKey();
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(store, KEY_PASSWORD);
        // These key managers present the stored certificate as the client certificate during the
        // TLS handshake.
        keyManagers = factory.getKeyManagers();
    }

    private SSLSocket open(int port) throws IOException, GeneralSecurityException {
        // The socket is created unconnected so that connect can take a timeout.
        SSLSocket s = (SSLSocket) TrustAllSocketFactory.createTrustAll(keyManagers).createSocket();
        try {
            s.connect(new InetSocketAddress(hubItem.getIpAddress(), port), CONNECT_TIMEOUT_MS);
            s.startHandshake();
        } catch (IOException e) {
            // A failed connect or handshake closes the half-open socket before the exception
            // reaches the caller.
            close(s);
            throw e;
        }
        return s;
    }

    /** Screen size, protocol version, no flags and the phone's name. */
    private void configure() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Also re-sent by setPairingSecret after SECRET_ACK; the TV's answer comes back through
        // onResultReceived. Runs when the worker gets to it.
        write(() -> packets.buildInitPacket(metrics.widthPixels, metrics.heightPixels, PROTOCOL_VERSION, (byte) 0, Build.MODEL));
    }

    private void readFrames() {
        // One buffer serves every frame; FrameDecoder decodes each one before the next read
        // overwrites it.
        byte[] frame = new byte[65539];
        try {
            InputStream in = socket.getInputStream();
            for (int length; (length = ParcelCodec.readFrame(in, frame)) != -5; ) {
                // Frames shorter than 4 bytes are skipped undecoded. An unrecognised type is only
                // logged, so it doesn't end the connection.
                if (length >= 4 && !FrameDecoder.decode(frame, length, this)) {
                    Log.w(TAG, "Unknown frame type " + frame[1]);
                }
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Frame reading ended", e);
        }
        // A query still waiting gets no answer here and runs to its timeout.
        connected = false;
        configured = false;
        voiceActive = false;
        // shutdown, unlike shutdownNow, lets writes already queued run, but rejects new ones.
        worker.shutdown();
        close(pairingSocket, socket);
        // When disconnect caused the end, nothing is reported.
        if (!closed) {
            onDisconnected();
        }
    }

    /** Asks the TV for a pairing code on the pairing port, on the worker. */
    private void pair() {
        try {
            // Closes the socket of an earlier attempt when pairing restarts after a refused code.
            close(pairingSocket);
            // The pairing port is the next one up: a hub port of 1000 gives pairing on 1001.
            pairingSocket = open(hubItem.getPort() + 1);
            pairing = SerializationFormat.JSON.createConverter(
                    new RawData(pairingSocket.getInputStream(), pairingSocket.getOutputStream()));
            pairing.send(new Payload("PAIRING_REQUEST").put("client", Build.MODEL));
            // Any other answer throws ConverterException, which closes the pairing socket and
            // reaches onError.
            expect(pairing.receive(), "PAIRING_REQUEST_ACK");
            // The listener is then expected to get the code from the user and pass it to
            // setPairingSecret.
            post(() -> listener.onPairingRequired(this));
        } catch (IOException | GeneralSecurityException | ConverterException e) {
            close(pairingSocket);
            post(() -> listener.onError(this, e));
        }
    }

    /**
     * Sends the code the TV shows, hashed with both keys. When the TV takes it, the configuration is
     * sent again; when it refuses, a new pairing starts and the TV shows a new code.
     */
    public void setPairingSecret(final String code) {
        // Runs on the worker, so the caller doesn't block and the work follows any pairing already
        // queued.
        run(() -> {
            try {
                if (pairing == null) {
                    throw new IOException("No pairing in progress");
                }
                // The TV's key is taken from the first certificate the pairing session's peer
                // presented.
                PublicKey serverKey = pairingSocket.getSession().getPeerCertificates()[0].getPublicKey();
                // The 32-byte SHA-256 is sent as 64 lower-case hex characters.
                pairing.send(new Payload("SECRET").put("secret", toHex(pairingSecret(clientKey, serverKey, code))));
                Payload answer = pairing.receive();
                // The pairing socket is closed after one answer, whichever it is.
                close(pairingSocket);
                pairing = null;
                if ("SECRET_ACK".equals(answer.getType())) {
                    configure();
                } else {
                    Log.w(TAG, "Pairing code refused: " + answer.get("message"));
                    // Called directly because this task is already on the worker.
                    pair();
                }
            } catch (IOException | GeneralSecurityException | ConverterException e) {
                close(pairingSocket);
                post(() -> listener.onError(this, e));
            }
        });
    }

    /** Ends the pairing and the connection. */
    public void cancelPairing() {
        // Runs on the calling thread. Closing the main socket also ends readFrames, and since
        // closed stays false, onDisconnected is reported.
        pairing = null;
        close(pairingSocket, socket);
    }

    /** SHA-256 of the client's key, the TV's key and the code as typed, trimmed and upper-cased. */
    static byte[] pairingSecret(PublicKey clientKey, PublicKey serverKey, String code) throws GeneralSecurityException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(clientKey.getEncoded());
        digest.update(serverKey.getEncoded());
        // Both sides must hash in this order: client key, TV key, code. A typed " ab12 " is hashed
        // as "AB12".
        digest.update(code.trim().toUpperCase(Locale.US).getBytes(StandardCharsets.UTF_8));
        return digest.digest();
    }

    private static void expect(Payload payload, String type) throws ConverterException {
        if (!type.equals(payload.getType())) {
            throw new ConverterException("Expected " + type + ", got " + payload.getType() + " " + payload.getValues());
        }
    }

    /**
     * %02x formats a negative byte as its unsigned value, so -1 becomes "ff" and each byte always
     * gives two characters.
     */
    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** Closes sockets away from the calling thread, which may be the main one. */
    private static void close(Socket... sockets) {
        // A new thread for each call; null sockets are skipped. Callers return before the sockets
        // are closed.
        new Thread(() -> {
            for (Socket s : sockets) {
                try {
                    if (s != null) {
                        s.close();
                    }
                } catch (IOException ignored) {
                    // already closed
                }
            }
        }, "RemoteClient close").start();
    }

    // Commands

    public void sendKeyEvent(int keyCode, int action) {
        // Each command is built lazily on the worker; before configuration it is neither built nor
        // sent, and onError gets an UnconfiguredDeviceException.
        send(() -> packets.buildSequencedPacket(keyCode, action));
    }

    public void setInteractive(boolean interactive) {
        send(() -> packets.buildBooleanPacket(interactive));
    }

    public void startVoice() {
        send(packets::getPacket28);
    }

    public void stopVoice() {
        send(packets::getPacket29);
    }

    public void requestBugReport() {
        send(packets::getPacket11);
    }

    public void cancelBugReport() {
        send(packets::getPacket12);
    }

    public void performEditorAction(int editorAction) {
        send(() -> packets.buildCommand1(editorAction));
    }

    public void commitText(CharSequence text, int newCursorPosition) {
        send(() -> packets.buildTextCommand(text, newCursorPosition));
    }

    public void setComposingText(CharSequence text, int newCursorPosition) {
        send(() -> packets.buildTextPacket(text, newCursorPosition));
    }

    public void deleteSurroundingText(int beforeLength, int afterLength) {
        send(() -> packets.buildCommand4(beforeLength, afterLength));
    }

    public void beginBatch() {
        send(packets::buildCommand5);
    }

    public void commitCompletion(CompletionInfo completionInfo) {
        send(() -> packets.buildCompletionPacket(completionInfo));
    }

    public void endBatch() {
        send(packets::buildCommand7);
    }

    public void finishComposingText() {
        send(packets::buildCommand8);
    }

    public void requestCursorUpdates(int cursorUpdateMode) {
        send(() -> packets.buildCommand9(cursorUpdateMode));
    }

    public void setSelection(int start, int end) {
        send(() -> packets.buildCommand10(start, end));
    }

    public void setComposingRegion(int start, int end) {
        send(() -> packets.buildCommand11(start, end));
    }

    // Keyboard queries: each sends a new request id and waits for the answer carrying it

    public CharSequence getTextBeforeCursor(int length, int flags) {
        // Each query blocks the calling thread for up to INPUT_TIMEOUT_MS and gives null on
        // timeout, before configuration, or on interruption.
        return (CharSequence) query(id -> packets.buildCommand12(id, length, flags));
    }

    public CharSequence getTextAfterCursor(int length, int flags) {
        return (CharSequence) query(id -> packets.buildCommand13(id, length, flags));
    }

    public int getCursorCapsMode(int reqModes) {
        Object mode = query(id -> packets.buildCommand14(id, reqModes));
        // A missing or non-Integer answer gives 0.
        return mode instanceof Integer ? (Integer) mode : 0;
    }

    public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
        return (ExtractedText) query(id -> packets.buildExtractedTextPacket(id, request, flags));
    }

    public CharSequence getSelectedText(int flags) {
        return (CharSequence) query(id -> packets.buildCommand16(id, flags));
    }

    private interface Query {
        byte[] build(long requestId);
    }

    /** The answer, or null when there is none in time (then onError gets an InputTimeoutException). */
    private Object query(Query query) {
        long id = requestIds.incrementAndGet();
        BlockingQueue<Object> answer = new ArrayBlockingQueue<>(1);
        // The queue is registered before sending, so an answer that arrives at once is not lost.
        pendingQueries.put(id, answer);
        try {
            if (!send(() -> query.build(id))) {
                // send has already posted UnconfiguredDeviceException, so no timeout is reported
                // as well.
                return null;
            }
            Object value = answer.poll(INPUT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            if (value == null) {
                post(() -> listener.onError(this, new InputTimeoutException(id)));
            }
            return value == NO_VALUE ? null : value;
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller.
            Thread.currentThread().interrupt();
            return null;
        } finally {
            // Once removed, a late answer finds no queue and answer drops it.
            pendingQueries.remove(id);
        }
    }

    private void answer(long requestId, Object value) {
        BlockingQueue<Object> answer = pendingQueries.get(requestId);
        if (answer != null) {
            // The queue holds one value; offer refuses a second answer for the same id.
            answer.offer(value != null ? value : NO_VALUE);
        }
    }

    /** Sends a command once the TV has taken the configuration; else reports UnconfiguredDeviceException. */
    private boolean send(Callable<byte[]> packet) {
        // Checked on the caller's thread at call time; configured becomes true only in
        // onResultReceived.
        if (!configured) {
            post(() -> listener.onError(this, new UnconfiguredDeviceException()));
            return false;
        }
        write(packet);
        return true;
    }

    /** Builds and writes the packet on the worker. */
    private void write(Callable<byte[]> packet) {
        run(() -> {
            try {
                OutputStream out = socket.getOutputStream();
                // Building the packet happens here on the worker, so a failure to build reaches
                // onError just like a failed write.
                out.write(packet.call());
                out.flush();
            } catch (Exception e) {
                post(() -> listener.onError(this, e));
            }
        });
    }

    private void run(Runnable task) {
        try {
            // Once the worker is shut down, execute throws and the task is dropped with only a log
            // line, without any listener event.
            worker.execute(task);
        } catch (RejectedExecutionException e) {
            Log.w(TAG, "Client disconnected, task dropped");
        }
    }

    private void post(Runnable event) {
        // closed is checked when the event runs on the handler, not when it is posted.
        handler.post(() -> {
            if (!closed) {
                event.run();
            }
        });
    }

    // Frames from the TV (FrameDecoder)

    @Override
    public void onConnected() {
        // Called by connect itself once the socket is open.
        post(() -> listener.onConnected(this));
    }

    @Override
    public void onDisconnected() {
        // readFrames calls this only when the end was not caused by disconnect.
        post(() -> listener.onDisconnected(this));
    }

    @Override
    public void onResultReceived(int code, String text, BuildInfo info) {
        if (code == CONFIGURE_ACCEPTED) {
            // buildInfo is stored before configured becomes true, so a command sent from
            // onConfigurationAccepted is accepted.
            buildInfo = info;
            configured = true;
            post(() -> listener.onConfigurationAccepted(this));
        } else if (code == CONFIGURE_NOT_PAIRED) {
            // Not-paired is not reported directly; the listener hears onPairingRequired once pair
            // has the TV's acknowledgement.
            run(this::pair);
        } else {
            Log.w(TAG, "Configuration rejected: " + code + " " + text);
            post(() -> listener.onConfigurationRejected(this, code));
        }
    }

    @Override
    public void onCommandReceived(ClientCapabilities capabilities) {
        post(() -> listener.onCapabilities(this, capabilities));
    }

    @Override
    public void onEditorStarted(EditorInfo editorInfo, boolean restarting, ExtractedText extractedText, boolean secondFlag) {
        post(() -> listener.onShowIme(this, editorInfo, restarting, extractedText));
    }

    @Override
    public void onSessionEnded() {
        post(() -> listener.onHideIme(this));
    }

    @Override
    public void onCompletionsReceived(CompletionInfo[] completions) {
        post(() -> listener.onCompletions(this, completions));
    }

    @Override
    public void onActionPerformed(int action, Bundle bundle) {
        post(() -> listener.onReceivedBundle(this, action, bundle));
    }

    @Override
    public void onDataReceived(String name, int first, int second, byte[] data) {
        // The two int values are dropped and the attributes map is always empty.
        post(() -> listener.onAsset(this, name, new HashMap<>(), data));
    }

    @Override
    public void onByteReceived(byte value) {
        post(() -> listener.onBugReportStatus(this, value));
    }

    @Override
    public void onByteStateChanged(byte value) {
        // Updated on the reader thread at once, so isEditorActive changes before the listener
        // event runs.
        voiceActive = value != 0;
        post(() -> {
            if (value != 0) {
                listener.onStartVoice(this);
            } else {
                listener.onStopVoice(this);
            }
        });
    }

    @Override
    public void onIntReceived(int value) {
        post(() -> listener.onVoiceSoundLevel(this, value));
    }

    @Override
    public void onFlagReceived(byte value) {
        post(() -> listener.onDeveloperStatus(this, value != 0));
    }

    @Override
    public void onLongIntReceived(long id, int value) {
        // These answers go to the query waiting on the same id; the int arrives boxed as Integer,
        // which getCursorCapsMode checks for.
        answer(id, value);
    }

    @Override
    public void onLongTextReceived(long id, CharSequence text) {
        answer(id, text);
    }

    @Override
    public void onTextUpdated(long id, CharSequence text) {
        answer(id, text);
    }

    @Override
    public void onSequencedTextReceived(long id, CharSequence text) {
        answer(id, text);
    }

    @Override
    public void onExtractedTextUpdated(long id, ExtractedText extractedText) {
        answer(id, extractedText);
    }

    // Not sent by the TV in this protocol

    @Override
    public void onFocusChanged(boolean focused) {
    }

    @Override
    public void onKeyEvent(int keyCode) {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onSessionInfoReceived(String first, String second, int firstValue, int secondValue, Map values) {
    }

    @Override
    public void onStringIntReceived(String text, int value) {
    }

    @Override
    public void onTextReceived(String text) {
    }

    @Override
    public String toString() {
        return "RemoteClient " + hubItem;
    }
}
