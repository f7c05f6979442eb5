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
        // as the TV list makes them, from a found device
        HubItem item = new HubItem() {
            @Override
            public CharSequence getName() {
                return "Den & TV=2";
            }

            @Override
            public String getIpAddress() {
                return "192.0.2.7";
            }

            @Override
            public String getType() {
                return "_androidtvremote";
            }

            @Override
            public android.net.Uri getUri() {
                return null;
            }
        };

        HubItem saved = HubItem.restore(item.save());

        assertEquals(item, saved);
        assertEquals(6466, saved.getPort());
        assertEquals("Den & TV=2", saved.getName().toString());
        assertEquals("_androidtvremote", saved.getType());
        assertEquals(null, HubItem.restore("http://192.0.2.7/"));
    }
}
