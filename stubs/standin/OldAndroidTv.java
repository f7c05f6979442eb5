/*
 * Runs a loopback test double for an older Android TV remote service, built on one TLS context
 * whose self-signed key pair is made in the constructor and which requires a client certificate.
 * The constructor binds the remote port and the one after it, retrying only when asked for port 0,
 * then starts an accept thread per port that hands each connection to its own daemon session
 * thread. Pairing connections add the hex of the client's public key to a shared set, and a remote
 * connection is configured only if its key is in that set. So a client must finish pairing before
 * its configure frame succeeds, and every other frame sent before that is ignored.
 */
package standin;

// Stand-in for an Android TV's older remote service (the TV itself can't run here): TLS on
// 127.0.0.1, the remote port and the pairing port after it. Pairing: it makes up a code, prints it
// and takes the client's certificate once the client sends that code hashed with both keys. The
// remote port: the configure answer with its build info for a paired client, then key events and
// the keyboard commands on a text field it keeps, answering each keyboard query with its request id.
// It announces itself over multicast DNS on 127.0.0.1 (_androidtvremote._tcp, its name, its remote port).

import data.RawData;

import errors.ConverterException;

import json.JsonConverter;

import payload.Payload;

import ssl.CertificateGenerator;
import ssl.TrustAllManager;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

public class OldAndroidTv implements Closeable {

    private static final char[] PASSWORD = "standin".toCharArray();

    /** The remote port; pairing is on the next one. */
    public final int port;
    /** What the TV was told, in order: "configure NAME", "paired", "key 23 down", "commit hi", ... */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());

    private final SSLServerSocket control;
    private final SSLServerSocket pairing;
    private final PublicKey tvKey;
    /**
     * Pairings live only in this set and the TV key pair is new on each start, so a restart
     * forgets every client and changes the TV's certificate, whereas a real TV keeps both.
     */
    private final Set<String> pairedKeys = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();
    private volatile String code;
    private JmDNS jmdns;

    public static void main(String[] args) throws Exception {
        OldAndroidTv tv = new OldAndroidTv(args.length > 0 ? Integer.parseInt(args[0]) : 6466);
        tv.announce(args.length > 1 ? args[1] : "Android TV");
        System.out.println("Old Android TV stand-in on 127.0.0.1:" + tv.port + ", pairing on " + (tv.port + 1)
                + ", announced over mDNS; run the app with -Dtvremote.mdns.address=127.0.0.1");
        new CountDownLatch(1).await();
    }

    /** Listens on the port and the next one; 0 picks two free ports in a row. */
    public OldAndroidTv(int port) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        Certificate certificate = CertificateGenerator.createSelfSigned(pair, "CN=standin-tv");
        tvKey = pair.getPublic();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("tv", pair.getPrivate(), PASSWORD, new Certificate[]{certificate});
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), new TrustManager[]{new TrustAllManager()}, null);

        SSLServerSocket first = null;
        SSLServerSocket second = null;
        while (second == null) {
            first = bind(context, port);
            try {
                second = bind(context, first.getLocalPort() + 1);
            } catch (IOException e) {
                first.close();
                if (port != 0) {
                    throw e;
                }
            }
        }
        control = first;
        pairing = second;
        this.port = control.getLocalPort();
        accept(control, true);
        accept(pairing, false);
    }

    /** The code shown for the pairing under way, null before any. */
    public String getCode() {
        return code;
    }

    /** Announces the TV over multicast DNS on 127.0.0.1 under the name, at its remote port. */
    public void announce(String name) throws IOException {
        jmdns = JmDNS.create(InetAddress.getLoopbackAddress());
        jmdns.registerService(ServiceInfo.create("_androidtvremote._tcp.local.", name, port, ""));
    }

    @Override
    public void close() throws IOException {
        control.close();
        pairing.close();
        if (jmdns != null) {
            jmdns.close();
        }
    }

    private static SSLServerSocket bind(SSLContext context, int port) throws IOException {
        SSLServerSocket socket = (SSLServerSocket) context.getServerSocketFactory()
                .createServerSocket(port, 10, InetAddress.getLoopbackAddress());
        socket.setNeedClientAuth(true);
        return socket;
    }

    private void accept(SSLServerSocket server, boolean remote) {
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    SSLSocket socket = (SSLSocket) server.accept();
                    Thread session = new Thread(() -> serve(socket, remote), "OldAndroidTv session");
                    session.setDaemon(true);
                    session.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "OldAndroidTv accept");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(SSLSocket socket, boolean remote) {
        try (SSLSocket s = socket) {
            s.startHandshake();
            PublicKey clientKey = s.getSession().getPeerCertificates()[0].getPublicKey();
            if (remote) {
                new RemoteSession(clientKey, new DataInputStream(s.getInputStream()), s.getOutputStream()).run();
            } else {
                pair(clientKey, JsonConverter.create(new RawData(s.getInputStream(), s.getOutputStream())));
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private void record(String event) {
        System.out.println("TV: " + event);
        received.add(event);
    }

    private void pair(PublicKey clientKey, JsonConverter converter) throws IOException {
        try {
            Payload request = converter.receive();
            if (!"PAIRING_REQUEST".equals(request.getType())) {
                throw new ConverterException("Expected PAIRING_REQUEST, got " + request.getType());
            }
            code = String.format("%06X", random.nextInt(0x1000000));
            System.out.println("Pairing code for " + request.get("client") + ": " + code);
            converter.send(new Payload("PAIRING_REQUEST_ACK"));
            Payload secret = converter.receive();
            if ("SECRET".equals(secret.getType()) && hash(clientKey, code).equals(secret.get("secret"))) {
                pairedKeys.add(hex(clientKey.getEncoded()));
                record("paired");
                converter.send(new Payload("SECRET_ACK"));
            } else {
                record("pairing refused");
                converter.send(new Payload("ERROR").put("message", "Wrong code"));
            }
        } catch (ConverterException e) {
            converter.handleError(e);
        }
    }

    private String hash(PublicKey clientKey, String code) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(clientKey.getEncoded());
            digest.update(tvKey.getEncoded());
            digest.update(code.getBytes(StandardCharsets.UTF_8));
            return hex(digest.digest());
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** One remote connection: frames of version 1, type, length and payload, both ways. */
    private class RemoteSession {
        final PublicKey clientKey;
        final DataInputStream in;
        final OutputStream out;
        boolean configured;
        /** The focused text field: its text, selection and composing region (-1 for none). */
        final StringBuilder text = new StringBuilder();
        int selStart;
        int selEnd;
        int composeStart = -1;
        int composeEnd = -1;

        RemoteSession(PublicKey clientKey, DataInputStream in, OutputStream out) {
            this.clientKey = clientKey;
            this.in = in;
            this.out = out;
        }

        void run() throws IOException {
            for (int version; (version = in.read()) >= 0; ) {
                int type = in.readUnsignedByte();
                byte[] payload = new byte[in.readUnsignedShort()];
                in.readFully(payload);
                ByteBuffer b = ByteBuffer.wrap(payload);
                if (version != 1) {
                    record("frame of version " + version + " ignored");
                } else if (type == 0) {
                    configure(b);
                } else if (!configured) {
                    record("frame " + type + " before configuration ignored");
                } else if (type == 2) {
                    b.getLong();
                    int keyCode = b.getInt();
                    int action = b.getInt();
                    record("key " + keyCode + (action == 0 ? " down" : action == 1 ? " up" : " action " + action));
                } else if (type == 19) {
                    record("interactive " + (b.get() != 0));
                } else if (type == 18) {
                    keyboard(b);
                } else {
                    record("frame " + type);
                }
            }
        }

        void configure(ByteBuffer b) throws IOException {
            int width = b.getInt();
            int height = b.getInt();
            b.get();
            b.get();
            b.getShort();
            record("configure " + readText(b) + " " + width + "x" + height);
            configured = pairedKeys.contains(hex(clientKey.getEncoded()));
            ByteBuffer answer = ByteBuffer.allocate(512);
            if (!configured) {
                answer.putInt(2);
                putText(answer, "Not paired");
                answer.put((byte) 1);
                send(1, answer);
                return;
            }
            answer.putInt(0);
            putText(answer, "Stand-in TV");
            answer.put((byte) 0);
            putText(answer, "standin/oldatv/" + port + ":user/release-keys");
            putText(answer, "STANDIN1");
            putText(answer, "Stand-in");
            putText(answer, "Old Android TV");
            answer.putInt(22);
            send(1, answer);
            send(3, ByteBuffer.allocate(2).put((byte) 1).put((byte) 1));
        }

        void keyboard(ByteBuffer b) throws IOException {
            int command = b.get();
            switch (command) {
                case 1:
                    record("editor action " + b.getInt());
                    break;
                case 2:
                case 3: {
                    CharSequence value = readText(b);
                    replace(value, command == 3);
                    record((command == 2 ? "commit " : "compose ") + value);
                    break;
                }
                case 4: {
                    int before = Math.min(b.getInt(), selStart);
                    int after = Math.min(b.getInt(), text.length() - selEnd);
                    text.delete(selEnd, selEnd + after).delete(selStart - before, selStart);
                    selStart -= before;
                    selEnd = selStart;
                    record("delete " + before + " " + after);
                    break;
                }
                case 6: {
                    b.getLong();
                    b.getInt();
                    CharSequence value = readText(b);
                    replace(value, false);
                    record("completion " + value);
                    break;
                }
                case 8:
                    composeStart = composeEnd = -1;
                    break;
                case 10:
                case 11: {
                    int start = clamp(b.getInt());
                    int end = clamp(b.getInt());
                    if (command == 10) {
                        selStart = Math.min(start, end);
                        selEnd = Math.max(start, end);
                    } else {
                        composeStart = Math.min(start, end);
                        composeEnd = Math.max(start, end);
                    }
                    break;
                }
                case 12: {
                    long id = b.getLong();
                    int length = b.getInt();
                    reply(21, id, text.substring(Math.max(0, selStart - length), selStart));
                    break;
                }
                case 13: {
                    long id = b.getLong();
                    int length = b.getInt();
                    reply(22, id, text.substring(selEnd, Math.min(text.length(), selEnd + length)));
                    break;
                }
                case 14: {
                    long id = b.getLong();
                    int reqModes = b.getInt();
                    String before = text.substring(0, selStart).trim();
                    // sentence and word caps at the start or after a full stop, word caps after a space
                    int modes = before.isEmpty() || before.endsWith(".") ? 0x6000
                            : selStart > 0 && text.charAt(selStart - 1) == ' ' ? 0x2000 : 0;
                    send(20, ByteBuffer.allocate(12).putLong(id).putInt(modes & reqModes));
                    break;
                }
                case 15: {
                    long id = b.getLong();
                    ByteBuffer answer = ByteBuffer.allocate(64 + 4 * text.length()).putLong(id).put((byte) 0);
                    putText(answer, text);
                    answer.putInt(0).putInt(-1).putInt(-1).putInt(selStart).putInt(selEnd).putInt(0);
                    send(24, answer);
                    break;
                }
                case 16:
                    reply(23, b.getLong(), selStart == selEnd ? null : text.substring(selStart, selEnd));
                    break;
                default:
                    record("keyboard command " + command);
            }
        }

        /** Puts the value in place of the composing region, else of the selection; the cursor after it. */
        void replace(CharSequence value, boolean composing) {
            int start = composeStart >= 0 ? composeStart : selStart;
            int end = composeStart >= 0 ? composeEnd : selEnd;
            String s = value == null ? "" : value.toString();
            text.replace(start, end, s);
            selStart = selEnd = start + s.length();
            composeStart = composing ? start : -1;
            composeEnd = composing ? selEnd : -1;
        }

        int clamp(int index) {
            return Math.max(0, Math.min(index, text.length()));
        }

        void reply(int type, long id, String value) throws IOException {
            ByteBuffer answer = ByteBuffer.allocate(16 + 4 * (value == null ? 0 : value.length())).putLong(id);
            putText(answer, value);
            send(type, answer);
        }

        void send(int type, ByteBuffer payload) throws IOException {
            byte[] frame = new byte[4 + payload.position()];
            frame[0] = 1;
            frame[1] = (byte) type;
            frame[2] = (byte) (payload.position() >> 8);
            frame[3] = (byte) payload.position();
            System.arraycopy(payload.array(), 0, frame, 4, payload.position());
            synchronized (out) {
                out.write(frame);
                out.flush();
            }
        }
    }

    private static CharSequence readText(ByteBuffer b) {
        if (b.get() != 0) {
            return null;
        }
        byte[] bytes = new byte[b.getInt()];
        b.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static void putText(ByteBuffer b, CharSequence value) {
        if (value == null) {
            b.put((byte) 1);
            return;
        }
        byte[] bytes = value.toString().getBytes(StandardCharsets.UTF_8);
        b.put((byte) 0).putInt(bytes.length).put(bytes);
    }
}
