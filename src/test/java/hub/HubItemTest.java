package hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HubItemTest {

    @After
    public void tearDown() {
        System.clearProperty("tvremote.oldatv.port");
    }

    @Test
    public void theSameTvIsTheSameAddressAndPortWhateverItsName() {
        System.setProperty("tvremote.oldatv.port", "7000");
        HubItem found = new HubItem("Living room", "192.0.2.7", 0, "_androidtvremote");

        assertEquals(new HubItem("Renamed", "192.0.2.7", 7000, null), found);
        assertEquals(new HubItem("Renamed", "192.0.2.7", 7000, null).hashCode(), found.hashCode());
        assertNotEquals(new HubItem("Living room", "192.0.2.7", 6466, "_androidtvremote"), found);
        assertNotEquals(new HubItem("Living room", "192.0.2.8", 7000, "_androidtvremote"), found);
    }

    @Test
    public void theSavedFormGivesTheItemBack() {
        HubItem item = new HubItem("Den & TV=2", "192.0.2.7", 6470, "_androidtvremote");

        HubItem saved = HubItem.fromUri(android.net.Uri.parse(item.getUri().toString()));

        assertEquals(item, saved);
        assertEquals("Den & TV=2", saved.getName().toString());
        assertEquals("_androidtvremote", saved.getType());
        assertEquals(null, HubItem.fromUri(android.net.Uri.parse("http://192.0.2.7/")));
    }
}
