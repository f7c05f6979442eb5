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
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import w4.f_2;

public class WebSocketConnector {

    private static WebSocketConnector instance;


    private f_2 client;


    private WebSocketConnector() {
    }


    public static WebSocketConnector getInstance() {
        if (instance == null) {
            instance = new WebSocketConnector();
        }
        return instance;
    }

    private ConnectionCallback callback;

    public void connect(AppCompatActivity activity, String ip, ConnectionCallback callback) {
        this.callback = callback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                SSLSocket socket;
                SSLSocketFactory factory;
                URI uri;


                String wsurl = "wss://" + "" + ip + "" + ":8002/api/v2/channels/samsung.remote.control?name=VW5pdmVyc2FsIFRWIFJlbW90ZQ==&token=";


                try {
                    Log.i("TAG", " WSURL: " + wsurl);
                    KeyStore.getInstance(KeyStore.getDefaultType());
                    uri = new URI(wsurl);


                    // turn off all proxies
                    Proxy proxy = Proxy.NO_PROXY;
                    Socket s = new Socket(proxy);
                    // connect to ssl port
                    s.connect(new InetSocketAddress(InetAddress.getByName(uri.getHost()), 8002), 10000);

                    SSLContext sc = SSLContext.getInstance("TLSv1.2");
                    TrustManager[] trustManager = new TrustManager[1];

                    // create a trust manager which accepts any certificate
                    trustManager[0] = new TrustAllCertificates(activity);
                    // pass trust manager to SSL context
                    sc.init(null, trustManager, null);
                    factory = sc.getSocketFactory();
                    socket = (SSLSocket) factory.createSocket(s, uri.getHost(), 8002, true);
                    socket.setSoTimeout(10000);
                } catch (URISyntaxException | KeyStoreException | NoSuchAlgorithmException | IOException |
                         KeyManagementException e) {
                    Log.e("TAG", e.getMessage());
                    return;
                }

                try {
                    // start handshake immediately instead of at first stream access
                    System.out.println("Starting SSL handshake...");
                    socket.startHandshake();

                    client = new f_2(uri) {
                        @Override
                        public void F(byte[] bytes) {
                            Log.d("TAG", "onBinaryReceived: ");

                        }

                        @Override
                        public void G() {
                            Log.d("TAG", "onCloseReceived: ");

                        }

                        @Override
                        public void H(Exception exception) {
                            Log.d("TAG", "onException: ");
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (WebSocketConnector.this.callback != null) {
                                        WebSocketConnector.this.callback.onConnectionFailed();
                                        disconnect();
                                    }
                                }
                            });
                        }

                        @Override
                        public void I() {
                            Log.d("TAG", "onOpen: ");
                        }

                        @Override
                        public void J(byte[] bytes) {
                            Log.d("TAG", "onPingReceived: ");
                        }

                        @Override
                        public void K(byte[] bytes) {
                            Log.d("TAG", "onPongReceived: ");
                        }

                        @Override
                        public void L(String s) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (WebSocketConnector.this.callback != null) {
                                        WebSocketConnector.this.callback.onMessageReceived();
                                    }
                                }
                            });
                            Log.d("TAG", "onTextReceived: ");
                        }
                    };

                    client.Q(factory);
                    client.O(10000);
                    client.P(60000);
                    client.v();

                    socket.close();

                    System.out.println();
                    System.out.println("No errors, certificate is already trusted");

                } catch (Exception e) {
                    System.out.println();
                    e.printStackTrace(System.out);
                }

            }
        }).start();
    }

    public void disconnect() {
        this.client = null;
        instance = null;
        callback = null;
    }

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

    public f_2 getClient() {
        return client;
    }
}
