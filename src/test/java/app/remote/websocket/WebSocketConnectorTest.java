/*
 * Tests the WebSocketConnector singleton against listeners on the loopback address: a SamsungTv
 * server for a full connection, and a bare server socket for a failed handshake. The connector
 * gets the port through the tvremote.samsung.port system property, which is set once the listener
 * has a port and cleared in tearDown. Callbacks arrive through the main looper, so the tests poll
 * with idleUntil, which sleeps and idles by turns.
 */
package app.remote.websocket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.SamsungTv;

@RunWith(RobolectricTestRunner.class)
public class WebSocketConnectorTest {
    private static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();

    private AppCompatActivity activity;
    private SamsungTv tv;

    /** Counts what reaches a screen: [0] failed, [1] succeeded. */
    private static class Screen implements ConnectionCallback {
        final int[] calls = new int[2];

        @Override
        public void onConnectFailed() {
            calls[0]++;
        }

        @Override
        public void onConnectSucceeded() {
            calls[1]++;
        }
    }

    @Before
    public void setUp() {
        // The connector is a singleton, so a connection left over from an earlier test is dropped
        // before each one.
        WebSocketConnector.getInstance().disconnect();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // Only the first test starts a SamsungTv; the failure test leaves tv null.
        if (tv != null) tv.stop(2000);
        System.clearProperty("tvremote.samsung.port");
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Runs at most 300 rounds of 50 ms, about 15 seconds. It returns without failing, so the
        // assertions that follow are what report a timeout.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String key(String key) {
        // as SamsungRemoteActivity.sendRemoteKey writes it
        return "{\"method\":\"ms.remote.control\",\"params\":{\"Cmd\":\"Click\",\"DataOfCmd\":\"" + key
                + "\",\"Option\":false,\"TypeOfRemote\":\"SendRemoteKey\"}}";
    }

    @Test
    public void connectsOnceAndSendsKeysToTheTv() throws Exception {
        tv = new SamsungTv(0);
        tv.start();
        // Waits until the TV server reports a port above zero before pointing the connector at it.
        idleUntil(() -> tv.getPort() > 0);
        System.setProperty("tvremote.samsung.port", String.valueOf(tv.getPort()));

        Screen first = new Screen();
        WebSocketConnector.getInstance().connect(activity, HOST, first);
        idleUntil(() -> first.calls[1] > 0);
        // The screen opened again: the TV tells the first client of the second one.
        Screen second = new Screen();
        // Connecting again with a new screen must leave the first screen at one success and no
        // failure.
        WebSocketConnector.getInstance().connect(activity, HOST, second);
        idleUntil(() -> second.calls[1] > 0);
        WebSocketConnector.getInstance().getClient().send(key("KEY_POWER"));
        WebSocketConnector.getInstance().getClient().send(key("KEY_VOLUP"));
        // Both keys are sent without waiting on each other; the wait ends once the TV has logged
        // two.
        idleUntil(() -> tv.keys.size() == 2);

        assertEquals(Arrays.asList("KEY_POWER", "KEY_VOLUP"), tv.keys);
        // Each screen heard exactly one success and no failure, even though the connector was
        // asked to connect twice.
        assertEquals("[0, 1]", Arrays.toString(first.calls));
        assertEquals("[0, 1]", Arrays.toString(second.calls));
    }

    @Test
    public void aFailedHandshakeReachesTheFailureCallback() throws Exception {
        // A listener that speaks no TLS: the handshake fails.
        try (ServerSocket plain = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The thread serves a single connection, answering with plain HTTP text where a TLS
            // handshake is expected, and then closes it.
            new Thread(() -> {
                try (Socket s = plain.accept()) {
                    s.getOutputStream().write("HTTP/1.1 400 Bad Request\r\n\r\n".getBytes());
                } catch (Exception ignored) {
                }
            }).start();
            System.setProperty("tvremote.samsung.port", String.valueOf(plain.getLocalPort()));
            Screen noTls = new Screen();
            WebSocketConnector.getInstance().connect(activity, HOST, noTls);
            idleUntil(() -> noTls.calls[0] > 0);
            // Exactly one failure and no success reached the screen.
            assertEquals("[1, 0]", Arrays.toString(noTls.calls));
        }
    }
}
