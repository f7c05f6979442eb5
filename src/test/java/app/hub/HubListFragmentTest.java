package app.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote.LocationHelper;
import com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote.OldMainRemoteActivity;
import com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote.OldRemoteHost;
import com.efs.universal.EFSRoku.activity.EFSRokuRemoteActivity;
import com.efs.universal.EFSSamsung.SamsungRemoteActivity;
import com.efs.universal.EFSUpdatedRemoteAndroid.NewRemoteActivity;
import com.efs.universal.tv.remote.alltvremote.control.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import hub.HubItem;
import standin.OldAndroidTv;
import standin.SsdpResponder;
import y3.DeviceScanner;

@RunWith(RobolectricTestRunner.class)
public class HubListFragmentTest {

    private OldRemoteHost host;
    private SsdpResponder responder;
    private OldAndroidTv tv;
    private OldMainRemoteActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        host = new OldRemoteHost();
        // Both acceptances are stored first, so that the launch goes to the list.
        LocationHelper.setTosAccepted(host.app, true);
        LocationHelper.setDisclosureAccepted(host.app, true);
        responder = new SsdpResponder(0);
        // The port the responder reports is written here so that the search asks this responder.
        System.setProperty("tvremote.ssdp.address", "127.0.0.1:" + responder.getPort());
        System.setProperty("tvremote.mdns.address", "127.0.0.1");
    }

    @After
    public void tearDown() throws Exception {
        // Only some tests create a TV, so it is closed only when set.
        if (tv != null) {
            tv.close();
        }
        host.close();
        responder.stop();
        System.clearProperty("tvremote.ssdp.address");
        System.clearProperty("tvremote.mdns.address");
    }

    /** Opens the list as the home screen does, and waits for the given number of TVs. */
    private void openList(int tvs) throws Exception {
        // The responder runs before the launch, so the first search already gets answers.
        responder.start();
        activity = host.launch(OldMainRemoteActivity.class).get();
        list = activity.findViewById(R.id.hubs);
        // Waits until the list holds exactly this many rows; the label names what was awaited.
        host.waitFor(tvs + " TVs listed", () -> list.getCount() == tvs);
    }

    private void tap(int position) {
        // A fresh row view from the adapter is passed, since the clicked row need not be laid out;
        // position also serves as the id. idle then runs the click's queued work.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        host.idle();
    }

    /**
     * The found TVs are listed by name; the SERVER header picks the remote; a TV of the older type
     * is kept for this activity's own remote, which asks for the code the TV shows.
     */
    @Test
    public void eachTypeOpensItsRemote() throws Exception {
        // The test expects rows in name order: A Older, then B, C and D, so remotes[i] matches row
        // i + 1 and address 127.0.0.(i + 2).
        responder.addTv("127.0.0.2", "B Samsung", "SHP, UPnP/1.0, Samsung UPnP SDK/1.0", "urn:dial-multiscreen-org:service:dial:1");
        responder.addTv("127.0.0.3", "C Roku", "Roku/9.4.0 UPnP/1.0", "roku:ecp");
        // This TV shares Samsung's DIAL service, but its Linux SERVER header makes it open
        // NewRemoteActivity.
        responder.addTv("127.0.0.4", "D Android", "Linux/4.9 UPnP/1.0", "urn:dial-multiscreen-org:service:dial:1");
        tv = new OldAndroidTv(0);
        tv.announce("A Older");
        openList(4);
        Class<?>[] remotes = {SamsungRemoteActivity.class, EFSRokuRemoteActivity.class, NewRemoteActivity.class};
        for (int i = 0; i < remotes.length; i++) {
            // E.g. i = 0 taps row 1, B Samsung, and expects SamsungRemoteActivity with ipAd
            // 127.0.0.2.
            tap(i + 1);
            Intent remote = shadowOf(activity).getNextStartedActivity();
            assertEquals(remotes[i].getName(), remote.getComponent().getClassName());
            assertEquals("127.0.0." + (i + 2), remote.getStringExtra("ipAd"));
        }
        // The older-type row starts no activity; it becomes the selected device, with the loopback
        // address, tv.port and the older service type.
        tap(0);
        HubItem selected = LocationHelper.getSelectedDevice(activity);
        assertNotNull(selected);
        assertEquals("127.0.0.1", selected.getIpAddress());
        assertEquals(tv.port, selected.getPort());
        assertEquals(DeviceScanner.SERVICE_TYPE, selected.getType());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        host.waitFor("the TV asks for its code", () -> tv.getCode() != null);
    }

    /** Losing Wi-Fi shows the no-Wi-Fi view; getting it back searches again and lists the TV. */
    @Test
    public void wifiChangesSwitchTheOverlays() throws Exception {
        responder.addTv("127.0.0.3", "Roku", "Roku/9.4.0 UPnP/1.0", "roku:ecp");
        openList(1);
        View noWifi = activity.findViewById(R.id.no_wifi_error_overlay);
        assertEquals(View.GONE, noWifi.getVisibility());
        Thread.sleep(250); // the receiver redraws the list only 200 ms after it resumed

        // With Wi-Fi off and the connectivity broadcast delivered, the no-Wi-Fi overlay shows and
        // the list empties.
        host.setWifi(false);
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.idle();
        assertEquals(View.VISIBLE, noWifi.getVisibility());
        assertEquals(0, list.getCount());

        // With Wi-Fi back, a new search runs, and waitFor covers the time until the responder's TV
        // is listed again.
        host.setWifi(true);
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.waitFor("the TV is listed again", () -> list.getCount() == 1);
        assertEquals(View.GONE, noWifi.getVisibility());
    }

    /** In the dark theme the listed TV's name and the pairing code field stand out from their screen. */
    @Test
    @Config(qualifiers = "night")
    public void darkThemeListAndPairingAreReadable() throws Exception {
        tv = new OldAndroidTv(0);
        tv.announce("Older");
        openList(1);
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.list_item_name);
        // The name is checked against the list's grandparent, the view expected to carry the
        // screen background.
        assertReadable(name, (View) list.getParent().getParent());
        tap(0);
        host.waitFor("the TV asks for its code", () -> tv.getCode() != null);
        TextView code = activity.findViewById(R.id.pairing_code);
        assertReadable(code, (View) code.getParent());
    }

    private static void assertReadable(TextView text, View screen) {
        // The background must be a plain ColorDrawable, or the cast throws and the test fails.
        int bg = ((ColorDrawable) screen.getBackground()).getColor();
        int fg = text.getCurrentTextColor();
        // Luminance runs from 0 for black to 1 for white, and a pair passes above a gap of 0.4:
        // e.g. white text (1.0) on a dark gray of 0.05 gives 0.95.
        float diff = Math.abs(Color.luminance(bg) - Color.luminance(fg));
        assertTrue("text " + Integer.toHexString(fg) + " on " + Integer.toHexString(bg), diff > 0.4f);
    }
}
