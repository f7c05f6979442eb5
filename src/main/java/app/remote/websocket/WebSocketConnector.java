/*
 * Opens a secure WebSocket to a TV's remote-control channel at a given IP and reports the outcome
 * to one ConnectionCallback on the activity's UI thread. connect first runs a TLS probe over a
 * plain socket. It then builds a WebSocketClient, which opens its own connection through the same
 * socket factory. The first text message from the TV counts as success, and any setup exception or
 * client error counts as failure. disconnect closes the client and clears both the callback and
 * the lazily created singleton, so the next getInstance returns a fresh object.
 */
package app.remote.websocket;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketConnector {

    private static WebSocketConnector instance;


    private WebSocketClient client;


    private WebSocketConnector() {
    }


    public static WebSocketConnector getInstance() {
        if (instance == null) {
            instance = new WebSocketConnector();
        }
        return instance;
    }

    private ConnectionCallback callback;

    /**
     * Returns at once: all network work runs on a new thread and the outcome arrives later through
     * callback. Because the field is overwritten here, a result still pending from an earlier
     * connect reaches the new callback.
     */
    public void connect(AppCompatActivity activity, String ip, ConnectionCallback callback) {
        this.callback = callback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                SSLSocket socket;
                SSLSocketFactory factory;
                URI uri;
                // The TV's port; tvremote.samsung.port points a run at another one.
                int port = Integer.getInteger("tvremote.samsung.port", 8002);

                // ip must be a host name or an IPv4 address, since it is inserted without
                // brackets.
                String wsurl = "wss://" + "" + ip + "" + ":" + port + "/api/v2/channels/samsung.remote.control?name=VW5pdmVyc2FsIFRWIFJlbW90ZQ==&token=";


                try {
                    Log.i("TAG", " WSURL: " + wsurl);
                    KeyStore.getInstance(KeyStore.getDefaultType());
                    uri = new URI(wsurl);


                    // turn off all proxies
                    Proxy proxy = Proxy.NO_PROXY;
                    // A plain TCP socket with a 10-second connect timeout. Resolving and
                    // connecting here is the first check that the TV answers on this port.
                    Socket s = new Socket(proxy);
                    // connect to ssl port
                    s.connect(new InetSocketAddress(InetAddress.getByName(uri.getHost()), port), 10000);

                    // TLS 1.2 is used for the probe and, through factory, for the WebSocket client
                    // as well.
                    SSLContext sc = SSLContext.getInstance("TLSv1.2");
                    TrustManager[] trustManager = new TrustManager[1];

                    // create a trust manager which accepts any certificate
                    trustManager[0] = new TrustAllCertificates(activity);
                    // pass trust manager to SSL context
                    sc.init(null, trustManager, null);
                    factory = sc.getSocketFactory();
                    // Layers TLS over the already connected socket. autoClose set to true means
                    // closing the SSL socket also closes s.
                    socket = (SSLSocket) factory.createSocket(s, uri.getHost(), port, true);
                    // A 10-second read timeout, so a TV that accepts TCP but never completes the
                    // handshake makes startHandshake throw.
                    socket.setSoTimeout(10000);
                } catch (URISyntaxException | KeyStoreException | NoSuchAlgorithmException | IOException |
                         KeyManagementException e) {
                    // Any setup failure reports to the callback and ends the thread before a
                    // client is built.
                    Log.e("TAG", "Connection failed", e);
                    reportFailure(activity);
                    return;
                }

                try {
                    // start handshake immediately instead of at first stream access
                    System.out.println("Starting SSL handshake...");
                    socket.startHandshake();

                    // 10 s connect timeout
                    client = new WebSocketClient(uri, new Draft_6455(), null, 10000) {
                        // Set by the first text message, so later messages do not report success
                        // again.
                        private boolean answered;

                        @Override
                        public void onMessage(ByteBuffer bytes) {
                            Log.d("TAG", "onBinaryReceived: ");

                        }

                        @Override
                        public void onClose(int code, String reason, boolean remote) {
                            Log.d("TAG", "onCloseReceived: ");

                        }

                        @Override
                        public void onError(Exception exception) {
                            Log.d("TAG", "onException: ");
                            // Errors that come after success also land here, so onConnectFailed
                            // can follow onConnectSucceeded, and reportFailure's disconnect closes
                            // the client.
                            reportFailure(activity);
                        }

                        @Override
                        public void onOpen(ServerHandshake handshake) {
                            Log.d("TAG", "onOpen: ");
                        }

                        @Override
                        public void onWebsocketPing(WebSocket conn, Framedata f) {
                            Log.d("TAG", "onPingReceived: ");
                            super.onWebsocketPing(conn, f);
                        }

                        @Override
                        public void onWebsocketPong(WebSocket conn, Framedata f) {
                            Log.d("TAG", "onPongReceived: ");
                        }

                        @Override
                        public void onMessage(String s) {
                            // The TV's first message (its channel event) is the success, reported once.
                            if (answered) return;
                            answered = true;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (WebSocketConnector.this.callback != null) {
                                        WebSocketConnector.this.callback.onConnectSucceeded();
                                    }
                                }
                            });
                            Log.d("TAG", "onTextReceived: ");
                        }

                        @Override
                        public void send(String text) {
                            // Keys are dropped while the connection is not open; the write thread sends the rest.
                            if (isOpen()) super.send(text);
                        }

                        @Override
                        protected void onSetSSLParameters(SSLParameters parameters) {
                            // Trust-all as above: no host name check either.
                        }
                    };

                    // The client opens its own TCP and TLS connection through this factory,
                    // separate from the probe socket.
                    client.setSocketFactory(factory);
                    // drops a connection that stops answering pings after 60 s
                    client.setConnectionLostTimeout(60);
                    // connect starts the client's own threads and returns without waiting for the
                    // handshake. Success or failure is only known later, in onMessage or onError.
                    client.connect();

                    // The probe socket is closed once its handshake has passed, while the client's
                    // own connection may still be opening.
                    socket.close();

                    System.out.println();
                    // This only means the probe handshake passed; the WebSocket itself can still
                    // fail afterwards.
                    System.out.println("No errors, certificate is already trusted");

                } catch (Exception e) {
                    System.out.println();
                    e.printStackTrace(System.out);
                    try {
                        // socket is definitely assigned here, because the first try block returns
                        // on failure.
                        socket.close();
                    } catch (IOException ignored) {
                    }
                    reportFailure(activity);
                }

            }
        }).start();
    }

    private void reportFailure(AppCompatActivity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first failure report to run calls disconnect, which clears callback. Later
                // reports from the same attempt then find null and do nothing.
                if (WebSocketConnector.this.callback != null) {
                    WebSocketConnector.this.callback.onConnectFailed();
                    disconnect();
                }
            }
        });
    }

    /**
     * Works with or without a client. A caller still holding this object keeps it after instance
     * is cleared, while getInstance hands out a new one.
     */
    public void disconnect() {
        if (this.client != null) {
            this.client.close();
        }
        this.client = null;
        instance = null;
        callback = null;
    }

    /**
     * Both check methods return without throwing for any chain, which an X509TrustManager uses to
     * signal acceptance. getAcceptedIssuers names no issuers.
     */
    public class TrustAllCertificates implements X509TrustManager {

        public TrustAllCertificates(AppCompatActivity activity) {
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    /**
     * Returns null before a client is built, after a setup failure and after disconnect.
     */
    public WebSocketClient getClient() {
        return client;
    }
}
