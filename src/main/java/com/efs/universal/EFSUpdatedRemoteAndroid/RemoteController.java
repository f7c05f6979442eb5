package com.efs.universal.EFSUpdatedRemoteAndroid;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLSocket;

import connection.ConnectionListener;
import remote.RemoteKeys;
import ssl.TrustAllSocketFactory;

/**
 * Client of the Android TV remote protocol (version 2). Both of the TV's ports speak TLS, and the
 * client shows a certificate of its own, made once and kept in the app's files. The TV refuses a
 * certificate it has not paired with on the remote port (6466); pairing on port 6467 then makes
 * the TV show a code, which the user types. Messages are protocol buffers, each sent after its
 * length as a varint.
 */
public class RemoteController {
    static final String KEY_STORE = "atv_remote_client.p12";
    private static final char[] STORE_PASSWORD = "atvremote".toCharArray();
    // What this client can do: ping, key, power, volume and app link.
    private static final int FEATURES = 1 | 2 | 32 | 64 | 512;
    private static final int STATUS_OK = 200;

    private final Context context;
    private String host;
    private ConnectionListener listener;
    private KeyStore keyStore;
    private SSLSocket pairing;
    private OutputStream out;

    public RemoteController(Context context) {
        this.context = context;
    }

    /**
     * Returns at once. The listener then hears onConnected, or onPinRequested when the TV does not
     * know this app yet, or onError.
     */
    public void connect(String ip, ConnectionListener listener) {
        this.host = ip;
        this.listener = listener;
        new Thread(() -> {
            try {
                if (openRemote()) {
                    return;
                }
                pairing = open(Integer.getInteger("tvremote.atvPairingPort", 6467));
                publish(pairing);
                pairingStep(10, new Message().add(1, "atvremote").add(2, Build.MODEL));
                // The code is six hexadecimal digits; this side types it in.
                Message encoding = new Message().add(1, 3).add(2, 6);
                pairingStep(20, new Message().add(1, encoding).add(3, 1));
                pairingStep(30, new Message().add(1, encoding).add(2, 1));
                listener.onPinRequested();
            } catch (IOException | GeneralSecurityException | OperatorCreationException e) {
                fail(pairing, e);
            }
        }).start();
    }

    /** Sends the code that the TV shows, then opens the remote channel. Blocks its caller. */
    public void sendPin(String pin) {
        try {
            byte[] secret = secret(keyStore.getCertificate("client"),
                    pairing.getSession().getPeerCertificates()[0], pin);
            if (secret == null) {
                throw new IOException("wrong pairing code");
            }
            pairingStep(40, new Message().add(1, secret));
            if (!openRemote()) {
                throw new IOException("the TV refused this client after pairing");
            }
            pairing.close();
        } catch (IOException | GeneralSecurityException | OperatorCreationException e) {
            fail(pairing, e);
        }
    }

    public void sendKey(RemoteKeys.KeyCode keyCode, RemoteKeys.PressType pressType) {
        send(new Message().add(10, new Message().add(1, keyCode.value).add(2, pressType.value)));
    }

    /** The TV opens the app that handles the link. */
    public void openUrl(String url) {
        send(new Message().add(90, new Message().add(1, url)));
    }

    /**
     * Opens the remote channel and starts listening on it; false when the TV refuses this
     * client's certificate, which happens during the handshake or at the first read.
     */
    private boolean openRemote() throws IOException, GeneralSecurityException, OperatorCreationException {
        SSLSocket socket = open(Integer.getInteger("tvremote.atvRemotePort", 6466));
        Map<Integer, Object> first;
        try {
            socket.startHandshake();
            first = fields(read(socket.getInputStream()));
        } catch (IOException e) {
            socket.close();
            return false;
        }
        synchronized (this) {
            out = socket.getOutputStream();
        }
        publish(socket);
        new Thread(() -> listen(socket, first)).start();
        return true;
    }

    /** Answers the TV's configure, set-active and pings; set-active means the channel is ready. */
    private void listen(SSLSocket socket, Map<Integer, Object> message) {
        try {
            InputStream in = socket.getInputStream();
            while (true) {
                if (message.containsKey(1)) {
                    Message device = new Message().add(1, Build.MODEL).add(2, Build.MANUFACTURER)
                            .add(3, 1).add(4, "1").add(5, context.getPackageName());
                    write(new Message().add(1, new Message().add(1, FEATURES).add(2, device)));
                } else if (message.containsKey(2)) {
                    write(new Message().add(2, new Message().add(1, FEATURES)));
                    listener.onConnected();
                } else if (message.containsKey(8)) {
                    Object ping = fields((byte[]) message.get(8)).get(1);
                    write(new Message().add(9, new Message().add(1, ping == null ? 0 : (Long) ping)));
                }
                message = fields(read(in));
            }
        } catch (IOException e) {
            fail(socket, e);
        }
    }

    private SSLSocket open(int port) throws IOException, GeneralSecurityException, OperatorCreationException {
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore(), STORE_PASSWORD);
        Socket plain = new Socket();
        plain.connect(new InetSocketAddress(host, port), 5000);
        return (SSLSocket) TrustAllSocketFactory.createTrustAll(keys.getKeyManagers())
                .createSocket(plain, host, port, true);
    }

    /** The client key and certificate, made on first use and kept in the app's files. */
    private synchronized KeyStore keyStore() throws IOException, GeneralSecurityException, OperatorCreationException {
        if (keyStore != null) {
            return keyStore;
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        File file = new File(context.getFilesDir(), KEY_STORE);
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                store.load(in, STORE_PASSWORD);
            }
            return keyStore = store;
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        X500Name name = new X500Name("CN=atvremote/" + Build.MODEL);
        long now = System.currentTimeMillis();
        Certificate certificate = new JcaX509CertificateConverter().getCertificate(
                new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now),
                        new Date(now + 20L * 365 * 24 * 3600 * 1000), name, pair.getPublic())
                        .build(new JcaContentSignerBuilder("SHA256WithRSA").build(pair.getPrivate())));
        store.load(null, null);
        store.setKeyEntry("client", pair.getPrivate(), STORE_PASSWORD, new Certificate[]{certificate});
        try (OutputStream fileOut = new FileOutputStream(file)) {
            store.store(fileOut, STORE_PASSWORD);
        }
        return keyStore = store;
    }

    /**
     * The pairing secret: SHA-256 over the client's and then the TV's RSA modulus and exponent
     * (unsigned, big-endian) and the code's last two bytes. The code's first byte must equal the
     * hash's first byte; null when it does not, or when the code is not six hex digits.
     */
    static byte[] secret(Certificate client, Certificate tv, String code) throws GeneralSecurityException {
        if (code.length() != 6) {
            return null;
        }
        byte[] typed = new byte[3];
        for (int i = 0; i < 6; i++) {
            int digit = Character.digit(code.charAt(i), 16);
            if (digit < 0) {
                return null;
            }
            typed[i / 2] = (byte) (typed[i / 2] << 4 | digit);
        }
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        for (Certificate certificate : new Certificate[]{client, tv}) {
            RSAPublicKey key = (RSAPublicKey) certificate.getPublicKey();
            digest.update(unsigned(key.getModulus()));
            digest.update(unsigned(key.getPublicExponent()));
        }
        digest.update(typed, 1, 2);
        byte[] hash = digest.digest();
        return hash[0] == typed[0] ? hash : null;
    }

    private static byte[] unsigned(BigInteger value) {
        byte[] bytes = value.toByteArray();
        return bytes[0] == 0 && bytes.length > 1 ? Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
    }

    /** Sends one pairing message (version 2, status OK, the payload under its field) and reads the TV's answer. */
    private void pairingStep(int field, Message payload) throws IOException {
        OutputStream pairingOut = pairing.getOutputStream();
        pairingOut.write(frame(new Message().add(1, 2).add(2, STATUS_OK).add(field, payload)));
        pairingOut.flush();
        Object status = fields(read(pairing.getInputStream())).get(2);
        if (status == null || (Long) status != STATUS_OK) {
            throw new IOException("the TV refused pairing, status " + status);
        }
    }

    private void send(Message message) {
        try {
            write(message);
        } catch (IOException e) {
            // The listening thread reports the lost channel.
            Log.w("RemoteController", "send failed", e);
        }
    }

    private synchronized void write(Message message) throws IOException {
        if (out == null) {
            return;
        }
        out.write(frame(message));
        out.flush();
    }

    /** Reports a failure, unless the socket was closed here: NewRemoteActivity closes it on leaving. */
    private void fail(Socket socket, Exception e) {
        if (socket != null && socket.isClosed()) {
            return;
        }
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
        listener.onError(e.toString());
    }

    /**
     * NewRemoteActivity closes the open connection through its static remoteSocket when the user
     * leaves.
     */
    private static void publish(Socket socket) {
        NewRemoteActivity.remoteSocket = socket;
    }

    static byte[] frame(Message message) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] body = message.bytes.toByteArray();
        varint(bytes, body.length);
        bytes.write(body, 0, body.length);
        return bytes.toByteArray();
    }

    static byte[] read(InputStream in) throws IOException {
        byte[] body = new byte[(int) readVarint(in)];
        new DataInputStream(in).readFully(body);
        return body;
    }

    /** A message's fields: varints as Long, length-delimited ones as byte[]; a repeated field keeps its last. */
    static Map<Integer, Object> fields(byte[] message) throws IOException {
        Map<Integer, Object> fields = new HashMap<>();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(message));
        while (in.available() > 0) {
            long key = readVarint(in);
            int field = (int) (key >>> 3);
            switch ((int) key & 7) {
                case 0:
                    fields.put(field, readVarint(in));
                    break;
                case 1:
                    in.skipBytes(8);
                    break;
                case 2:
                    byte[] value = new byte[(int) readVarint(in)];
                    in.readFully(value);
                    fields.put(field, value);
                    break;
                case 5:
                    in.skipBytes(4);
                    break;
                default:
                    throw new IOException("bad wire type in field " + field);
            }
        }
        return fields;
    }

    private static long readVarint(InputStream in) throws IOException {
        long value = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            int b = in.read();
            if (b < 0) {
                throw new EOFException();
            }
            value |= (long) (b & 0x7F) << shift;
            if (b < 0x80) {
                return value;
            }
        }
        throw new IOException("varint too long");
    }

    private static void varint(ByteArrayOutputStream out, long value) {
        while ((value & ~0x7FL) != 0) {
            out.write((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write((int) value);
    }

    /** A protocol buffer message, written field by field. */
    static class Message {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        Message add(int field, long value) {
            varint(bytes, field << 3);
            varint(bytes, value);
            return this;
        }

        Message add(int field, byte[] value) {
            varint(bytes, field << 3 | 2);
            varint(bytes, value.length);
            bytes.write(value, 0, value.length);
            return this;
        }

        Message add(int field, String value) {
            return add(field, value.getBytes(StandardCharsets.UTF_8));
        }

        Message add(int field, Message value) {
            return add(field, value.bytes.toByteArray());
        }
    }
}
