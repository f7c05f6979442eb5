/*
 * Checks that HubItem.save gives a string from which HubItem.restore rebuilds an equal item, and
 * that restore rejects a string that save did not make.
 */
package hub;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HubItemTest {

    @Test
    public void theSavedFormGivesTheItemBack() {
        // as the TV list makes them, from a found device
        HubItem item = new HubItem() {
            @Override
            public CharSequence getName() {
                // The name holds '&' and '=', and it must still come back whole from the saved
                // form.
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
        // The item never sets a port, yet the restored one reports 6466.
        assertEquals(6466, saved.getPort());
        assertEquals("Den & TV=2", saved.getName().toString());
        assertEquals("_androidtvremote", saved.getType());
        // A plain http URL is not a saved form, so restore returns null.
        assertEquals(null, HubItem.restore("http://192.0.2.7/"));
    }
}
