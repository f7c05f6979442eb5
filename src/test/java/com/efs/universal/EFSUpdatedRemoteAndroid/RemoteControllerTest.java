/*
 * Tests RemoteController's connect, pair and send path against a NewAndroidTv, with no screen
 * involved. The listener turns each callback into a word on a blocking queue, and the tests read
 * those words in the order they must arrive. The TV's ports are passed through system properties
 * that startTv sets and stopTv clears.
 */
package com.efs.universal.EFSUpdatedRemoteAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import connection.ConnectionListener;
import standin.NewAndroidTv;

@RunWith(RobolectricTestRunner.class)
public class RemoteControllerTest {
    /**
     * Callbacks may come from the controller's own threads while the test thread polls;
     * LinkedBlockingQueue lets both use it at once.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final ConnectionListener listener = new ConnectionListener() {
        @Override
        public void onPinRequested() {
            events.add("pin");
        }

        @Override
        public void onConnected() {
            events.add("connected");
        }

        @Override
        public void onError(String message) {
            events.add("error");
        }
    };
    private final Context context = RuntimeEnvironment.getApplication();
    private NewAndroidTv tv;

    @Before
    public void startTv() throws Exception {
        tv = new NewAndroidTv(0, 0, 200);
        System.setProperty("tvremote.atvPairingPort", String.valueOf(tv.pairingPort()));
        System.setProperty("tvremote.atvRemotePort", String.valueOf(tv.remotePort()));
    }

    @After
    public void stopTv() throws Exception {
        tv.close();
        System.clearProperty("tvremote.atvPairingPort");
        System.clearProperty("tvremote.atvRemotePort");
    }

    private String next() throws InterruptedException {
        // Returns null after 20 seconds, so a missing callback fails the assertion instead of
        // hanging.
        return events.poll(20, TimeUnit.SECONDS);
    }

    /**
     * The order is fixed: connect, wait for the PIN request, send the TV's code, then wait for
     * "connected".
     */
    private RemoteController pair() throws InterruptedException {
        RemoteController controller = new RemoteController(context);
        controller.connect("127.0.0.1", listener);
        assertEquals("pin", next());
        controller.sendPin(tv.code());
        assertEquals("connected", next());
        return controller;
    }

    @Test
    public void wrongCodeFails() throws Exception {
        RemoteController controller = new RemoteController(context);
        controller.connect("127.0.0.1", listener);
        assertEquals("pin", next());
        String code = tv.code();
        // Keeps the first five characters and replaces the sixth with '1' if it was '0', else with
        // '0', so the code always differs. For example, A1B2C0 becomes A1B2C1.
        controller.sendPin(code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0'));
        assertEquals("error", next());
    }

    @Test
    public void unreachableTvFailsWithoutAskingForPin() throws Exception {
        // Port 0 takes a free port, and the try block closes the socket at once. The remote port
        // then points at a port where nothing listens, so the connect must report an error and
        // never ask for a PIN.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("tvremote.atvRemotePort", String.valueOf(closed.getLocalPort()));
        }
        new RemoteController(context).connect("127.0.0.1", listener);
        assertEquals("error", next());
    }

    @Test
    public void answeredPingsKeepTheChannelAndLongMessagesKeepTheirLength() throws Exception {
        RemoteController controller = pair();
        // The wait spans time in which the TV pings; the channel must still be open afterwards.
        Thread.sleep(1000);
        // This link is 30 + 200 = 230 characters long, and it must arrive whole.
        String link = "https://www.netflix.com/title/" + "x".repeat(200);
        controller.openUrl(link);
        assertEquals("link " + link, tv.received.poll(10, TimeUnit.SECONDS));
        // The non-blocking poll shows that no error or other callback came during the wait.
        assertNull(events.poll());
    }
}
