/*
 * Starts EFSRokuRemoteActivity under Robolectric against a Roku object whose port is passed
 * through tvremote.roku.port. The tests click buttons or type into the keyboard dialog, then check
 * the keys and text the Roku recorded. Key sending runs off the test thread, so waitFor alternates
 * between running the main looper and sleeping until the Roku's state matches. Each test gets a
 * fresh Roku and activity from setUp, and tearDown stops the Roku and clears the property.
 */
package remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.efs.universal.EFSRoku.activity.EFSRokuRemoteActivity;
import com.efs.universal.tv.remote.alltvremote.control.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.ir.AppPrefs;
import standin.Roku;

/** The Roku remote against the stand-in Roku, started as the TV list starts it. */
@RunWith(RobolectricTestRunner.class)
public class RemoteFragmentTest {
    private Roku roku;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        AppPrefs.instance = null;
        roku = new Roku(0, "Roku");
        roku.start();
        // The property is set before the activity is built, which happens below in setUp.
        System.setProperty("tvremote.roku.port", String.valueOf(roku.port()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EFSRokuRemoteActivity.class)
                .putExtra("ipAd", "127.0.0.1").putExtra("tv_name", "Roku");
        activity = Robolectric.buildActivity(EFSRokuRemoteActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        roku.stop();
        System.clearProperty("tvremote.roku.port");
    }

    private void click(int... ids) {
        for (int id : ids)
            activity.findViewById(id).performClick();
    }

    /**
     * Polls up to 400 times, running queued main-looper work and then sleeping 25 ms each time,
     * which is about 10 seconds. The final assertTrue makes a timeout fail the test.
     */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void keysReachTheTv() throws Exception {
        // Ten buttons are clicked, and the Roku must get their ten keys in the same order.
        click(R.id.home_button, R.id.pad_up, R.id.pad_down, R.id.pad_left, R.id.pad_right, R.id.ok_btn,
                R.id.volume_up_button, R.id.volume_down_button, R.id.mute_button, R.id.back_button);
        waitFor(() -> roku.keys().size() == 10);
        assertEquals(Arrays.asList("Home", "Up", "Down", "Left", "Right", "Select", "VolumeUp", "VolumeDown",
                "VolumeMute", "Back"), roku.keys());
    }

    @Test
    public void powerOffAsksFirstAndPowerOnDoesNot() throws Exception {
        click(R.id.power_button);
        // Power off first shows a confirmation; the assertion below shows the Roku stays on until
        // the positive button is pressed.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(roku.isPowerOn());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !roku.isPowerOn());

        click(R.id.power_button);
        waitFor(() -> roku.isPowerOn());
        // The second press, with the TV off, sends PowerOn without a new dialog, so the latest
        // dialog is still the first confirmation.
        assertEquals(confirm, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Arrays.asList("PowerOff", "PowerOn"), roku.keys());
    }

    @Test
    public void typedTextReachesTheTvCharacterByCharacter() throws Exception {
        EditText box = openKeyboard();
        // Appending one character at a time sends one Lit_ key per character, space included.
        for (char c : "Hi TV".toCharArray())
            box.append(String.valueOf(c));
        waitFor(() -> roku.text().equals("Hi TV"));
        assertEquals(Arrays.asList("Lit_H", "Lit_i", "Lit_ ", "Lit_T", "Lit_V"), roku.keys());

        // Removing index 4, the "V", leaves "Hi T". Clearing the box then removes the last four
        // characters. That makes 5 typed keys + 1 + 4 removals = 10 keys in all.
        box.getText().delete(4, 5);
        waitFor(() -> roku.text().equals("Hi T"));
        box.setText("");
        waitFor(() -> roku.keys().size() == 10);
        assertEquals("", roku.text());
    }

    @Test
    public void pastedAndInsertedTextReachesTheTvAsInTheBox() throws Exception {
        EditText box = openKeyboard();
        box.append("Hi TV");
        waitFor(() -> roku.text().equals("Hi TV"));
        // Inserting "o" at index 1 gives "Hoi TV" in the box. The test waits for a sixth key and
        // then expects the Roku's text to match the box.
        box.getText().insert(1, "o");
        waitFor(() -> roku.keys().size() == 6);
        assertEquals("Hoi TV", roku.text());
    }

    /** Opens the keyboard dialog from its button; its text box. */
    private EditText openKeyboard() {
        // The dialog fragment is shown through a fragment transaction, so the looper is idled
        // before the lookup by its class-name tag.
        click(R.id.keyboard_button);
        shadowOf(Looper.getMainLooper()).idle();
        KeyboardDialogFragment keyboard = (KeyboardDialogFragment) ((AppCompatActivity) activity)
                .getSupportFragmentManager().findFragmentByTag(KeyboardDialogFragment.class.getName());
        assertNotNull(keyboard);
        // The text box is inside the dialog's own view, not the activity's.
        return keyboard.getDialog().findViewById(R.id.text_box);
    }
}
