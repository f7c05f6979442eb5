// Stand-in for a Samsung TV's remote-control channel (wss, port 8002): a TLS WebSocket server on
// loopback with a self-signed certificate made at start. It answers each connect to
// /api/v2/channels/samsung.remote.control with an ms.channel.connect event built from the request
// (and tells the clients already there with ms.channel.clientConnect), and records the DataOfCmd
// of each ms.remote.control key message.
// Start: mvn -q compile exec:java -Dexec.mainClass=standin.SamsungTv [-Dexec.args="<port>"]
package standin;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

public class SamsungTv extends WebSocketServer {
    private static final String CHANNEL = "/api/v2/channels/samsung.remote.control";
    private static final Pattern KEY = Pattern.compile(
            "\"method\"\\s*:\\s*\"ms\\.remote\\.control\".*\"DataOfCmd\"\\s*:\\s*\"([^\"]*)\"");

    /** DataOfCmd of each key message, in the order they came. */
    public final List<String> keys = new CopyOnWriteArrayList<>();

    public SamsungTv(int port) throws Exception {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        setReuseAddr(true);
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(selfSignedContext()));
    }

    private static SSLContext selfSignedContext() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        X500Name name = new X500Name("CN=Samsung TV stand-in");
        long now = System.currentTimeMillis();
        Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                name, BigInteger.valueOf(now), new Date(now - 3600_000L), new Date(now + 86400_000L), name,
                pair.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
        char[] password = "standin".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("tv", pair.getPrivate(), password, new Certificate[]{cert});
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static String query(URI uri, String key) {
        if (uri.getRawQuery() == null) return "";
        for (String pair : uri.getRawQuery().split("&")) {
            if (pair.startsWith(key + "=")) return pair.substring(key.length() + 1);
        }
        return "";
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        URI uri = URI.create(handshake.getResourceDescriptor());
        if (!CHANNEL.equals(uri.getPath())) {
            conn.close(1008, "unknown channel " + uri.getPath());
            return;
        }
        // A client without a token gets a new one, as after the user allows it on the TV.
        String token = query(uri, "token");
        if (token.isEmpty()) token = Integer.toString(new SecureRandom().nextInt(100000000));
        String id = UUID.randomUUID().toString();
        String client = "{\"attributes\":{\"name\":\"" + query(uri, "name") + "\"},\"connectTime\":"
                + System.currentTimeMillis() + ",\"id\":\"" + id + "\",\"isHost\":false}";
        conn.send("{\"event\":\"ms.channel.connect\",\"data\":{\"clients\":[" + client + "],\"id\":\"" + id
                + "\",\"token\":\"" + token + "\"}}");
        for (WebSocket other : getConnections()) {
            if (other != conn && other.isOpen()) other.send("{\"event\":\"ms.channel.clientConnect\",\"data\":" + client + "}");
        }
        System.out.println("client " + id + " connected from " + conn.getRemoteSocketAddress());
    }

    /**
     * Only ms.remote.control key messages are recorded; any other method, such as an app launch,
     * is just printed, where a real TV would act on it.
     */
    @Override
    public void onMessage(WebSocket conn, String message) {
        Matcher m = KEY.matcher(message);
        if (m.find()) {
            keys.add(m.group(1));
            System.out.println("key " + m.group(1));
        } else {
            System.out.println("ignored " + message);
        }
    }

    /**
     * Left empty, so the other clients get no ms.channel.clientDisconnect event when one leaves,
     * as they would from a real TV.
     */
    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.out.println("error " + ex);
    }

    @Override
    public void onStart() {
        System.out.println("Samsung TV stand-in on wss://127.0.0.1:" + getPort() + CHANNEL);
    }

    public static void main(String[] args) throws Exception {
        new SamsungTv(args.length > 0 ? Integer.parseInt(args[0]) : 8002).start();
    }
}
