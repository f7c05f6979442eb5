/*
 * Drives the generic IR remote screen through Robolectric with FakeConsumerIr installed in place
 * of the phone's IR emitter. Each key press records a carrier frequency and a pattern of
 * durations, which the tests compare with values worked out from the key's code. parseIrCode is
 * also called directly on a bare activity instance to check the conversion itself. setUp clears
 * the prefs and ad singletons and installs the emitter, and tearDown removes it.
 */
package com.efs.universal.EFSIRActicities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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

import java.time.Duration;
import java.util.Arrays;

/** The generic IR remote, opened as the brand list opens it for a brand without pages. */
@RunWith(RobolectricTestRunner.class)
public class EFS_IR_Main_ActivityTest {
    private FakeConsumerIr ir;

    @Before
    public void setUp() {
        // Clears the static prefs and ad state so values from an earlier test do not carry over.
        AppPrefs.instance = null;
        InterstitialAdManager.getInstance().reset();
        ir = FakeConsumerIr.install();
    }

    @After
    public void tearDown() {
        FakeConsumerIr.uninstall();
    }

    private EFS_IR_Main_Activity open(String brand) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EFS_IR_Main_Activity.class)
                .putExtra("brand_name", brand);
        // setup() takes the activity through create, start and resume, so its views exist before
        // the looper is idled.
        EFS_IR_Main_Activity remote = Robolectric.buildActivity(EFS_IR_Main_Activity.class, intent).setup().get();
        // The keys get their codes 200 ms after the screen is made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return remote;
    }

    @Test
    public void keysTransmitTheSharedGenericCodes() {
        EFS_IR_Main_Activity remote = open("LG");
        assertEquals("LG TV Remote", ((TextView) remote.findViewById(R.id.tv_brand_name)).getText().toString());

        int[] keys = {R.id.power, R.id.voldown, R.id.volup, R.id.chanel_up, R.id.chanel_down, R.id.pad_ok};
        // Clicks each key once, in order; each transmit adds one entry to patterns and one to
        // frequencies.
        for (int key : keys) remote.findViewById(key).performClick();
        assertEquals(6, ir.patterns.size());
        // Six distinct patterns show that each key sends its own code.
        assertEquals(6, ir.patterns.stream().map(Arrays::toString).distinct().count());
        // ALBA-GENERIC's power: "0000 006D 0022 0002 0155 00AB 0015 0015 ...", 34 + 2 pairs at 0x6D.
        assertEquals(38028, (int) ir.frequencies.get(0));
        // 0x22 + 0x02 = 36 on/off pairs give 72 durations.
        assertEquals(72, ir.patterns.get(0).length);
        // One cycle at 0x6D lasts 109 × 0.241246 ≈ 26.296 µs. So 0x155 (341) × 26.296 = 8966.9,
        // which truncates to 8966; 0xAB (171) gives 4496.6 → 4496; and 0x15 (21) gives 552.2 →
        // 552.
        assertArrayEquals(new int[]{8966, 4496, 552, 552}, Arrays.copyOf(ir.patterns.get(0), 4));
    }

    @Test
    public void parseIrCodeGivesCarrierThenDurationsOrTheCodeUnchanged() {
        // Built without the activity lifecycle; parseIrCode needs no views.
        EFS_IR_Main_Activity remote = new EFS_IR_Main_Activity();
        // Carrier from the second word (1E6 / (0x67 * 0.241246)), the pair counts dropped, each
        // burst count times one carrier period (0x67 * 0.241246 microseconds), truncated.
        assertEquals("40244,397,1515,", remote.parseIrCode("0000 0067 0000 0001 0010 003D"));
        // The non-hex word "00G0" makes the code come back unchanged rather than half converted.
        assertEquals("0000 006D 0000 0001 00G0", remote.parseIrCode("0000 006D 0000 0001 00G0"));
        // A code with only two words also comes back as given.
        assertEquals("0000 006D", remote.parseIrCode("0000 006D"));
    }

    @Test
    public void onAPhoneWithoutIrTheKeysShowTheNoIrDialog() {
        // Removed before the screen opens, so the activity sees no IR emitter from the start.
        FakeConsumerIr.uninstall();
        open("LG").findViewById(R.id.power).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
