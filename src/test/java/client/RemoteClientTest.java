/*
 * Runs RemoteClient against OldAndroidTv, a TV server on a local port, through pairing,
 * configuration, key and text commands, and the refusal of commands before configuration. Every
 * event passes first through the service listener, which records it and hands it to the screen
 * listener. The events list therefore shows the order and number of deliveries under both names.
 * Callbacks are posted to the main looper, so await polls with idle and a short sleep. Clients
 * made by create are kept and disconnected in tearDown before the TV closes.
 */
package client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

import com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote.ClientCapabilities;

import device.TvDevice;
import hub.HubItem;
import standin.OldAndroidTv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RemoteClientTest {

    /**
     * Shared log of listener calls in the order they reached the test; both listeners add to it.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Holds every client made here, so tearDown can disconnect each one even when a test fails.
     */
    private final List<RemoteClient> clients = new ArrayList<>();
    private OldAndroidTv tv;
    private HubItem hub;

    /** Overrides the device-named events, as the remote screen does. */
    private final RemoteClient.RemoteClientListener screen = new RemoteClient.RemoteClientListener() {
        @Override
        public void onConnected(TvDevice device) {
            events.add("screen connected");
        }

        @Override
        public void onPairingRequired(TvDevice device) {
            events.add("screen pairing required");
        }

        @Override
        public void onConfigureSuccess(TvDevice device) {
            // The build info is part of the text, which is why configured() matches by prefix.
            events.add("screen configured " + device.getBuildInfo());
        }

        @Override
        public void onCapabilities(TvDevice device, ClientCapabilities capabilities) {
            events.add("screen interactive " + capabilities.supportsInteractive());
        }

        @Override
        public void onError(TvDevice device, Exception exception) {
            events.add("screen error " + exception.getClass().getSimpleName());
        }
    };

    /** Overrides the client-named events and hands each on under the same name, as the service does. */
    private final RemoteClient.RemoteClientListener service = new RemoteClient.RemoteClientListener() {
        @Override
        public void onConnected(RemoteClient client) {
            events.add("service connected");
            // Hands the client on under the same method name; the counts in the first test check
            // that the screen still hears each event only once.
            screen.onConnected(client);
        }

        @Override
        public void onPairingRequired(RemoteClient client) {
            events.add("service pairing required");
            screen.onPairingRequired(client);
        }

        @Override
        public void onConfigurationAccepted(RemoteClient client) {
            events.add("service configured");
            screen.onConfigurationAccepted(client);
        }

        @Override
        public void onCapabilities(RemoteClient client, ClientCapabilities capabilities) {
            events.add("service capabilities");
            screen.onCapabilities(client, capabilities);
        }

        @Override
        public void onError(RemoteClient client, Exception e) {
            events.add("service error");
            screen.onError(client, e);
        }
    };

    @Before
    public void setUp() throws Exception {
        tv = new OldAndroidTv(0);
        // Every client in a test uses this same hub, so the second client in the reconnect test
        // meets the same TV.
        hub = new HubItem("Stand-in", "127.0.0.1", tv.port, "_androidtvremote");
    }

    @After
    public void tearDown() throws Exception {
        for (RemoteClient client : clients) {
            client.disconnect();
        }
        // Clients are disconnected before the TV closes.
        tv.close();
    }

    private RemoteClient create() {
        RemoteClient client = RemoteClient.create(RuntimeEnvironment.getApplication(), hub, service,
                new Handler(Looper.getMainLooper()));
        clients.add(client);
        return client;
    }

    private int count(String event) {
        return Collections.frequency(events, event);
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Sets a 20-second deadline; the failure message carries the events so far and what the TV
        // received.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out; events " + events + ", TV " + tv.received, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private boolean configured() {
        return events.stream().anyMatch(e -> e.startsWith("screen configured"));
    }

    private RemoteClient pairedClient() throws InterruptedException {
        RemoteClient client = create();
        await(() -> count("screen pairing required") == 1);
        // The code the TV shows completes pairing, and configured() then waits for the configure
        // event.
        client.setPairingSecret(tv.getCode());
        await(this::configured);
        return client;
    }

    @Test
    public void pairsWithTheCodeTheTvShowsThenConfigures() throws Exception {
        RemoteClient client = create();
        await(() -> count("screen pairing required") == 1);
        assertFalse(client.isConfigured());

        client.setPairingSecret("not " + tv.getCode());
        // The TV refuses a wrong code, and the client asks for pairing a second time instead of
        // failing.
        await(() -> count("screen pairing required") == 2);
        assertTrue(tv.received.contains("pairing refused"));
        assertFalse(client.isConfigured());

        // The code in lower case is accepted, so the comparison ignores case.
        client.setPairingSecret(tv.getCode().toLowerCase());
        await(() -> configured() && events.contains("screen interactive true"));
        assertTrue(tv.received.contains("paired"));
        assertTrue(client.isConfigured());
        assertTrue(client.getBuildInfo().toString().contains("model='Old Android TV'"));
        assertEquals(hub, client.getHubItem());
        // each event once under each name
        assertEquals(1, count("service connected"));
        assertEquals(1, count("screen connected"));
        // There are two pairing-required events, one per round; every other event appears once
        // under each name.
        assertEquals(2, count("service pairing required"));
        assertEquals(1, count("service configured"));
        assertEquals(1, events.stream().filter(e -> e.startsWith("screen configured")).count());
        assertEquals(1, count("service capabilities"));
        assertEquals(1, count("screen interactive true"));
    }

    @Test
    public void aPairedClientConnectsAgainWithoutPairing() throws Exception {
        pairedClient().disconnect();
        // Clearing the log after the disconnect leaves only what the new client does.
        events.clear();

        RemoteClient again = create();
        await(this::configured);
        // The new client reaches configuration without a pairing request, so the first pairing was
        // kept for this hub.
        assertEquals(0, count("service pairing required"));
        assertTrue(again.isConfigured());
    }

    @Test
    public void sendsPadKeysAndGetsAnswersToKeyboardQueries() throws Exception {
        RemoteClient client = pairedClient();
        for (int key : new int[]{KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER}) {
            client.sendKeyEvent(key, KeyEvent.ACTION_DOWN);
            client.sendKeyEvent(key, KeyEvent.ACTION_UP);
        }
        client.commitText("Hello world", 1);
        // Selects characters 6 to 11 of "Hello world", which is "world".
        client.setSelection(6, 11);

        assertEquals("world", client.getSelectedText(0).toString());
        // Text before the cursor is counted from the selection start at 6, so three characters
        // give "lo ". Text after it is counted from the selection end at 11, the end of the text,
        // so it comes back empty.
        assertEquals("lo ", client.getTextBeforeCursor(3, 0).toString());
        assertEquals("", client.getTextAfterCursor(5, 0).toString());
        assertEquals(0x2000, client.getCursorCapsMode(0x6000));
        ExtractedText text = client.getExtractedText(new ExtractedTextRequest(), 0);
        assertEquals("Hello world", text.text.toString());
        assertEquals(6, text.selectionStart);
        assertEquals(11, text.selectionEnd);

        List<String> received = new ArrayList<>(tv.received);
        // The search starts at the first up-key press because the TV log holds pairing lines
        // before it. 19 and 23 are KeyEvent's DPAD_UP and DPAD_CENTER codes.
        int first = received.indexOf("key 19 down");
        assertEquals(Arrays.asList("key 19 down", "key 19 up", "key 23 down", "key 23 up", "commit Hello world"),
                received.subList(first, first + 5));
        shadowOf(Looper.getMainLooper()).idle();
        // The looper is idled once more so that a late error callback would show up in the events.
        assertFalse(events.toString(), events.contains("service error"));
    }

    @Test
    public void commandsBeforeTheConfigurationAreRefused() throws Exception {
        RemoteClient client = create();
        client.sendKeyEvent(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.ACTION_DOWN);
        // A text query made before configuration returns null.
        assertEquals(null, client.getTextBeforeCursor(3, 0));
        // The key and the query each report one UnconfiguredDeviceException to the screen.
        await(() -> count("screen error UnconfiguredDeviceException") == 2);
        await(() -> count("screen pairing required") == 1);
        // No key line reached the TV.
        assertFalse(tv.received.toString(), tv.received.stream().anyMatch(e -> e.startsWith("key")));
    }

    @Test
    public void theSecretHashesBothKeysWithTheCodeAsShown() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        PublicKey phone = generator.generateKeyPair().getPublic();
        PublicKey tvKey = generator.generateKeyPair().getPublic();
        PublicKey otherTv = generator.generateKeyPair().getPublic();

        byte[] secret = RemoteClient.pairingSecret(phone, tvKey, "A1B2C3");
        // Leading and trailing spaces and letter case in the code don't change the secret.
        assertTrue(Arrays.equals(secret, RemoteClient.pairingSecret(phone, tvKey, " a1b2c3 ")));
        assertFalse(Arrays.equals(secret, RemoteClient.pairingSecret(phone, otherTv, "A1B2C3")));
        // Swapping the two keys changes the secret, so their order counts.
        assertFalse(Arrays.equals(secret, RemoteClient.pairingSecret(tvKey, phone, "A1B2C3")));
        // One changed character in the code gives a different secret.
        assertFalse(Arrays.equals(secret, RemoteClient.pairingSecret(phone, tvKey, "A1B2C4")));
    }
}
