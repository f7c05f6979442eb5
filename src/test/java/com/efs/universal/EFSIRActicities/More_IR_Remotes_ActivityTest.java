/*
 * Drives the paged IR remotes screen, in which each brand has pages of keys and each page sends
 * its own codes. press clicks a key in the fragment of the page that is showing, then drains the
 * main looper so the transmit and any dialog or toast happen before the assertions. FakeConsumerIr
 * records each carrier and pattern, and its hasEmitter flag simulates a phone with no emitter. The
 * tests cover the keys' timing, moving between pages, a key whose code is empty, and a phone
 * without IR.
 */
package com.efs.universal.EFSIRActicities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import app.ads.InterstitialAdManager;
import app.ir.AppPrefs;
import app.ir.FakeConsumerIr;

import com.efs.universal.tv.remote.alltvremote.control.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The paged IR remotes, opened as the brand list opens them. */
@RunWith(RobolectricTestRunner.class)
public class More_IR_Remotes_ActivityTest {
    private FakeConsumerIr ir;

    @Before
    public void setUp() {
        AppPrefs.instance = null;
        InterstitialAdManager.getInstance().reset();
        ir = FakeConsumerIr.install();
    }

    @After
    public void tearDown() {
        FakeConsumerIr.uninstall();
    }

    private More_IR_Remotes_Activity open(String brand) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), More_IR_Remotes_Activity.class)
                .putExtra("brand_name", brand);
        More_IR_Remotes_Activity remote = Robolectric.buildActivity(More_IR_Remotes_Activity.class, intent).setup().get();
        // Drains the main looper so the pager's first fragment is built before a test looks up its
        // keys.
        shadowOf(Looper.getMainLooper()).idle();
        return remote;
    }

    /** Clicks the key on the page that shows, as a user does. */
    private void press(More_IR_Remotes_Activity remote, int key) {
        // Looks the key up in the current page's fragment view, because a key id on its own could
        // match a key on another page.
        int page = More_IR_Remotes_Activity.getViewPager(remote).getCurrentItem();
        remote.adapter.getItem(page).getView().findViewById(key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String counter(More_IR_Remotes_Activity remote) {
        return ((TextView) remote.findViewById(R.id.current_frag_txt)).getText().toString();
    }

    @Test
    public void pageKeysTransmitThePagesCodeAtItsCarrier() {
        More_IR_Remotes_Activity remote = open("Prima");
        assertEquals("Prima", ((TextView) remote.findViewById(R.id.title)).getText().toString());
        // The counter reads as "current page/page count"; Prima has two pages.
        assertEquals("1/2", counter(remote));

        int[] keys = {R.id.power, R.id.voldown, R.id.volup, R.id.chanel_up, R.id.chanel_down, R.id.pad_ok};
        for (int key : keys) press(remote, key);
        assertEquals(6, ir.patterns.size());
        // Each key press also vibrates the phone.
        assertTrue(shadowOf((Vibrator) remote.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // PRIMA-GENERIC's power: "0000 0075 0000 0011 0010 003D ... 0014 032B", carrier 0x75, 17 pairs.
        assertEquals(35428, (int) ir.frequencies.get(0));
        // 17 pairs give 34 durations. The first pair is 0x10 and 0x3D, that is 16 and 61 cycles of
        // about 28.23 µs (0x75 × 0.241246).
        int[] power = ir.patterns.get(0);
        assertEquals(34, power.length);
        assertArrayEquals(new int[]{451, 1721}, Arrays.copyOf(power, 2));
        // The last off time, 0x32B = 811 cycles, is the long gap at the end of the code.
        assertEquals(22891, power[33]);
        // Its OK code has its own carrier (0x6B).
        assertEquals(38739, (int) ir.frequencies.get(5));

        // The forward arrow moves the pager to page 2, and idling the looper lets the counter
        // update.
        remote.findViewById(R.id.frag_forward).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/2", counter(remote));
        press(remote, R.id.power);
        // Entry 6 is the seventh transmit, the first from page 2. Its power code is at 0x6D, which
        // gives the same 38028 Hz as the generic power key.
        assertEquals(38028, (int) ir.frequencies.get(6));
        assertArrayEquals(new int[]{8966, 4522}, Arrays.copyOf(ir.patterns.get(6), 2));

        // On the last page, forward stays put and only shows the toast.
        remote.findViewById(R.id.frag_forward).performClick();
        assertEquals("No More Remotes In This TV Brand!!", ShadowToast.getTextOfLatestToast());
        // Back moves from page 2 to page 1.
        remote.findViewById(R.id.frag_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1/2", counter(remote));
    }

    @Test
    public void keysAreTimedByTheirCodesCarrier() {
        More_IR_Remotes_Activity remote = open("RCA");
        press(remote, R.id.power);
        // RCA-GENERIC's power: "0000 0048 0022 0002 0204 0101 ...", 17.37 µs per cycle at 0x48.
        assertEquals(57571, (int) ir.frequencies.get(0));
        assertArrayEquals(new int[]{8963, 4464}, Arrays.copyOf(ir.patterns.get(0), 2));
    }

    @Test
    public void keyWithEmptyCodeSendsNothingAndShowsTheError() {
        // Emerson's OK key has an empty code.
        More_IR_Remotes_Activity remote = open("Emerson");
        press(remote, R.id.pad_ok);
        // Nothing is transmitted; both an error dialog and a toast appear instead.
        assertTrue(ir.patterns.isEmpty());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(remote.getString(R.string.opps_something_went_wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAnEmitterTheDialogShowsAndTrySmartCloses() {
        // Set before the screen opens, so the emitter already reports no IR hardware when the key
        // is pressed.
        ir.hasEmitter = false;
        More_IR_Remotes_Activity remote = open("Prima");
        press(remote, R.id.power);
        assertTrue(ir.patterns.isEmpty());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The dialog's try-smart button closes the dialog and finishes the remote screen.
        dialog.findViewById(R.id.try_smart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(remote.isFinishing());
    }
}
