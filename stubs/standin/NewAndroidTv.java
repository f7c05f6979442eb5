// Stand-in for an Android TV's remote service, current protocol (version 2): a pairing server and a
// remote server, both TLS on loopback. Pairing makes up a code, prints it, and trusts the client's
// certificate once the client proves that it knows the code. The remote server refuses any other
// client, runs the configure / set-active handshake, pings, and records each key and app link.
package standin;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class NewAndroidTv {
    /** What the TV received on an active remote channel: "key <code> <direction>", "link <url>". */
    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final Set<PublicKey> paired = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();
    private final X509Certificate certificate;
    private final SSLServerSocket pairingServer;
    private final SSLServerSocket remoteServer;
    private final long pingMillis;
    private volatile String code;

    /** Ports 0 take free ones. The TV pings an active client every pingMillis and drops it when a ping goes unanswered. */
    public NewAndroidTv(int pairingPort, int remotePort, long pingMillis) throws Exception {
        this.pingMillis = pingMillis;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        X500Name name = new X500Name("CN=Stand-in Android TV");
        certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                name, BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L), name,
                pair.getPublic()).build(new JcaContentSignerBuilder("SHA256WithRSA").build(pair.getPrivate())));
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("tv", pair.getPrivate(), new char[0], new X509Certificate[]{certificate});
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, new char[0]);
        pairingServer = server(keys, pairingPort, false);
        remoteServer = server(keys, remotePort, true);
        accept(pairingServer, this::pair);
        accept(remoteServer, this::serve);
    }

    public int pairingPort() {
        return pairingServer.getLocalPort();
    }

    public int remotePort() {
        return remoteServer.getLocalPort();
    }

    /** The code on the TV's screen, once a client has configured pairing. */
    public String code() {
        return code;
    }

    public void close() throws IOException {
        pairingServer.close();
        remoteServer.close();
    }

    // The remote server takes only paired certificates; the pairing server takes any.
    private SSLServerSocket server(KeyManagerFactory keys, int port, boolean pairedOnly) throws Exception {
        TrustManager trust = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                if (pairedOnly && !paired.contains(chain[0].getPublicKey())) {
                    throw new CertificateException("not paired");
                }
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), new TrustManager[]{trust}, null);
        SSLServerSocket server = (SSLServerSocket) context.getServerSocketFactory()
                .createServerSocket(port, 10, InetAddress.getLoopbackAddress());
        server.setNeedClientAuth(true);
        return server;
    }

    private interface Session {
        void run(SSLSocket socket) throws Exception;
    }

    private static void accept(SSLServerSocket server, Session session) {
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    SSLSocket socket = (SSLSocket) server.accept();
                    Thread handler = new Thread(() -> {
                        try (SSLSocket s = socket) {
                            s.startHandshake();
                            session.run(s);
                        } catch (Exception e) {
                            System.out.println("connection ended: " + e);
                        }
                    });
                    handler.setDaemon(true);
                    handler.start();
                } catch (IOException e) {
                    // closed
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void pair(SSLSocket socket) throws Exception {
        X509Certificate client = (X509Certificate) socket.getSession().getPeerCertificates()[0];
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        byte[] expected = null;
        while (true) {
            Map<Integer, Object> m = fields(read(in));
            int status = 400;
            Msg reply = null;
            if (!Long.valueOf(2).equals(m.get(1)) || !Long.valueOf(200).equals(m.get(2))) {
                status = 400;
            } else if (m.containsKey(10)) {
                reply = new Msg().add(11, new Msg().add(1, "Stand-in Android TV"));
            } else if (m.containsKey(20)) {
                // This TV shows six hexadecimal digits, and the client is to type them.
                reply = new Msg().add(20, new Msg().add(1, new Msg().add(1, 3).add(2, 6)).add(3, 1));
            } else if (m.containsKey(30)) {
                Map<Integer, Object> configuration = fields((byte[]) m.get(30));
                Map<Integer, Object> encoding = fields((byte[]) configuration.get(1));
                if (Long.valueOf(3).equals(encoding.get(1)) && Long.valueOf(6).equals(encoding.get(2))
                        && Long.valueOf(1).equals(configuration.get(2))) {
                    byte[] nonce = new byte[2];
                    random.nextBytes(nonce);
                    expected = secret(client, nonce);
                    code = String.format("%02X%02X%02X", expected[0], nonce[0], nonce[1]);
                    System.out.println("Pairing code on screen: " + code);
                    reply = new Msg().add(31, new Msg());
                } else {
                    status = 401;
                }
            } else if (m.containsKey(40) && expected != null) {
                if (Arrays.equals(expected, (byte[]) fields((byte[]) m.get(40)).get(1))) {
                    paired.add(client.getPublicKey());
                    System.out.println("Paired");
                    reply = new Msg().add(41, new Msg().add(1, expected));
                } else {
                    status = 402;
                }
            }
            write(out, new Msg().add(1, 2).add(2, reply == null ? status : 200).add(reply));
            if (reply == null) {
                return;
            }
        }
    }

    private byte[] secret(X509Certificate client, byte[] nonce) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        for (X509Certificate c : new X509Certificate[]{client, certificate}) {
            RSAPublicKey key = (RSAPublicKey) c.getPublicKey();
            digest.update(magnitude(key.getModulus()));
            digest.update(magnitude(key.getPublicExponent()));
        }
        digest.update(nonce);
        return digest.digest();
    }

    private static byte[] magnitude(BigInteger value) {
        String hex = value.toString(16);
        if (hex.length() % 2 == 1) {
            hex = "0" + hex;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private void serve(SSLSocket socket) throws Exception {
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        Msg device = new Msg().add(1, "Stand-in Android TV").add(2, "standin").add(3, 1).add(4, "1");
        write(out, new Msg().add(1, new Msg().add(1, 1 | 2 | 32 | 64 | 512).add(2, device)));
        if (!fields(read(in)).containsKey(1)) {
            return;
        }
        write(out, new Msg().add(2, new Msg()));
        if (!fields(read(in)).containsKey(2)) {
            return;
        }
        System.out.println("Remote channel active");
        AtomicLong answered = new AtomicLong();
        Thread pinger = new Thread(() -> {
            try {
                for (long n = 1; ; n++) {
                    write(out, new Msg().add(8, new Msg().add(1, n).add(2, 1)));
                    Thread.sleep(pingMillis);
                    if (answered.get() != n) {
                        System.out.println("Ping " + n + " unanswered: dropping the client");
                        socket.close();
                        return;
                    }
                }
            } catch (Exception e) {
                // the channel is gone
            }
        });
        pinger.setDaemon(true);
        pinger.start();
        while (true) {
            Map<Integer, Object> m = fields(read(in));
            if (m.containsKey(9)) {
                Object value = fields((byte[]) m.get(9)).get(1);
                answered.set(value == null ? 0 : (Long) value);
            } else if (m.containsKey(10)) {
                Map<Integer, Object> key = fields((byte[]) m.get(10));
                Object direction = key.get(2);
                String[] directions = {"UNKNOWN", "START_LONG", "END_LONG", "SHORT"};
                record("key " + key.get(1) + " " + (direction == null ? "UNKNOWN" : directions[(int) (long) (Long) direction]));
            } else if (m.containsKey(90)) {
                record("link " + new String((byte[]) fields((byte[]) m.get(90)).get(1), StandardCharsets.UTF_8));
            }
        }
    }

    private void record(String event) {
        System.out.println(event);
        received.add(event);
    }

    // Protocol buffers, framed by a varint length.

    private static synchronized void write(OutputStream out, Msg message) throws IOException {
        byte[] body = message.bytes.toByteArray();
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        varint(frame, body.length);
        frame.write(body, 0, body.length);
        out.write(frame.toByteArray());
        out.flush();
    }

    private static byte[] read(InputStream in) throws IOException {
        byte[] body = new byte[(int) varint(in)];
        new DataInputStream(in).readFully(body);
        return body;
    }

    private static Map<Integer, Object> fields(byte[] message) throws IOException {
        // A field number that appears twice keeps only its last value here, where protocol buffers
        // would merge an embedded message or collect every value of a repeated field.
        Map<Integer, Object> fields = new HashMap<>();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(message));
        while (in.available() > 0) {
            long key = varint(in);
            int type = (int) key & 7;
            if (type == 0) {
                fields.put((int) (key >>> 3), varint(in));
            } else if (type == 2) {
                byte[] value = new byte[(int) varint(in)];
                in.readFully(value);
                fields.put((int) (key >>> 3), value);
            } else {
                // Only varint and length-delimited fields are read; a field of protocol buffers'
                // 64-bit or 32-bit wire types, which protocol buffers would parse, throws here,
                // and the handler's catch then ends the connection.
                throw new IOException("wire type " + type);
            }
        }
        return fields;
    }

    private static long varint(InputStream in) throws IOException {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            int b = in.read();
            if (b < 0) {
                throw new EOFException();
            }
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }

    private static void varint(ByteArrayOutputStream out, long value) {
        do {
            int b = (int) (value & 0x7F);
            value >>>= 7;
            out.write(value == 0 ? b : b | 0x80);
        } while (value != 0);
    }

    private static class Msg {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        Msg add(int field, long value) {
            varint(bytes, field << 3);
            varint(bytes, value);
            return this;
        }

        Msg add(int field, byte[] value) {
            varint(bytes, field << 3 | 2);
            varint(bytes, value.length);
            bytes.write(value, 0, value.length);
            return this;
        }

        Msg add(int field, String value) {
            return add(field, value.getBytes(StandardCharsets.UTF_8));
        }

        Msg add(int field, Msg value) {
            return add(field, value.bytes.toByteArray());
        }

        // Appends another message's fields; nothing for null.
        Msg add(Msg other) {
            if (other != null) {
                bytes.write(other.bytes.toByteArray(), 0, other.bytes.size());
            }
            return this;
        }
    }

    /** Args: pairing port, remote port (default 6467 6466). Runs until stopped. */
    public static void main(String[] args) throws Exception {
        NewAndroidTv tv = new NewAndroidTv(args.length > 0 ? Integer.parseInt(args[0]) : 6467,
                args.length > 1 ? Integer.parseInt(args[1]) : 6466, 5000);
        System.out.println("Stand-in Android TV on 127.0.0.1: pairing port " + tv.pairingPort()
                + ", remote port " + tv.remotePort());
        Thread.currentThread().join();
    }
}
