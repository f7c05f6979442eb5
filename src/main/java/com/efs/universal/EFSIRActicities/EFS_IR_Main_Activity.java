/*
 * Shows a remote screen for a brand passed in the intent, turns a fixed set of hex IR codes into
 * comma-separated carrier-and-duration strings, and transmits the one stored for a pressed key.
 * onCreate wires the views, titles the screen from the brand, creates the emitter, and posts
 * startRemoteSetup to run 200 ms later, which fills rangeCache through parseIrCode. irSend calls
 * sendCode, which looks up rangeCache by the view's id and passes the numbers to IrEmitter, or
 * shows the no-IR dialog when there is no emitter. The back button and onBackPressed both end the
 * activity with finish.
 */
package com.efs.universal.EFSIRActicities;

import android.hardware.ConsumerIrManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.NativeAdManager;
import app.ir.AppPrefs;
import app.ir.IrEmitter;
import app.ir.NoIrDialogHelper;

import com.efs.universal.tv.remote.alltvremote.control.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class EFS_IR_Main_Activity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Maps a key's view id to the string parseIrCode produced, each value followed by a comma; it
     * stays empty until startRemoteSetup runs.
     */
    SparseArray rangeCache;
    /**
     * Created in onCreate; sendCode checks hasIrEmitter on it before each transmission.
     */
    IrEmitter irEmitter;
    TextView brandNameText;
    ImageView backImage;
    /**
     * Used only to show the no-IR dialog from sendCode.
     */
    NoIrDialogHelper irStorage;
    String brandName;

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener in onCreate, and only its id is
        // acted on.
        if (v.getId() == R.id.back_btn){
            onBackPressed();
        }
    }

    // Drops the header words and turns each hex burst count into a duration;
    // on any parse failure the input is returned unchanged.
    protected String parseIrCode(String originalHexCode) {
        String betterIrCode = originalHexCode;
        try {
            String[] parts = originalHexCode.split(" ");
            List<String> irPattern = new ArrayList<>(Arrays.asList(parts));
            // The first word is discarded, the second is the frequency code, and the third and
            // fourth are discarded too; fewer than four words throws IndexOutOfBoundsException,
            // which the catch absorbs.
            irPattern.remove(0);
            // A code of 0 throws nothing: every duration becomes 0 and the carrier, 1E06 / 0.0 =
            // Infinity, casts to Integer.MAX_VALUE.
            int frequencyCode = Integer.parseInt(irPattern.remove(0), 16);
            irPattern.remove(0);
            irPattern.remove(0);
            // With a frequency code of 0x64 (100), burst word 0015 (21) becomes (int)(21 * 100 *
            // 0.241246) = 506 and 0040 (64) becomes 1543, both truncated toward zero.
            for (int i = 0; i < irPattern.size(); i++) {
                // Each burst count is scaled by the carrier period, frequencyCode * 0.241246, so
                // at 0x6D hex 0010 (16) becomes 420.
                irPattern.set(i, Integer.toString((int) (Integer.parseInt(irPattern.get(i), 16) * frequencyCode * 0.241246)));
            }
            // The carrier is inserted only after scaling so it is not scaled too. For code
            // 0x6D (109), 1E06 / (109 * 0.241246) gives 38028.
            irPattern.add(0, Integer.toString((int) (1E06 / (frequencyCode * 0.241246))));
            // Cleared only after every word has parsed, so an exception earlier leaves the
            // original input to return.
            betterIrCode = "";
            // Every value, the last included, gets a trailing comma; String.split in sendCode
            // drops the empty piece after it.
            for (String s : irPattern) {
                betterIrCode += s + ",";
            }
        } catch (Exception e) {
        }
        return betterIrCode;
    }

    public void irSend(View v) {
        try {
            // Any exception from sending is swallowed so the haptic tap below still happens.
            sendCode(v);
        }catch (Exception e){}
        // The vibration setting is read from AppPrefs on each press.
        if (AppPrefs.getInstance(this).isVibration()) {
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ir_remote_view_layout);
         View bannerAds = findViewById(R.id.top_layout);
         bannerAds.setVisibility(View.VISIBLE);

        irStorage = new NoIrDialogHelper(this);

        brandNameText = findViewById(R.id.tv_brand_name);
        backImage = findViewById(R.id.back_btn);
        backImage.setOnClickListener(this);

        new NativeAdManager().loadNativeAd(this, (FrameLayout) findViewById(R.id.native_container_id), true);


        try {
            brandName = getIntent().getStringExtra("brand_name");

            // A missing extra leaves brandName null, so endsWith throws and the catch keeps the
            // layout's own title text.
            if (brandName.endsWith("STB"))
                brandNameText.setText(brandName + " Remote");
            else
                brandNameText.setText(brandName + " TV Remote");

        } catch (Exception F) {

        }


        rangeCache = new SparseArray();

        // This Handler binds to the main thread's looper, so startRemoteSetup runs on the UI
        // thread after 200 ms; until then rangeCache is empty and no key has a code.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
               invokeDelayedInit(EFS_IR_Main_Activity.this);
            }
        }, 200);

        ConsumerIrManager mCIR = (ConsumerIrManager) getSystemService(CONSUMER_IR_SERVICE);


        irEmitter = IrEmitter.create(this);


        StringBuilder sb = new StringBuilder();
        try {
            sb.append("EFS_ConsumerIr_Manager.hasIrEmitter()=").append(irEmitter.hasIrEmitter());
        } catch (Exception exception) {

        }
        Log.d("ir", "----------------");
        Log.d("ir", sb.toString());
        Log.d("ir", "----------------");


        try {
            // Carrier ranges are read only when an emitter exists, each appended to the builder as
            // min/max.
            if (irEmitter.hasIrEmitter()) {
                ConsumerIrManager.CarrierFrequencyRange[] freqs = irEmitter.getCarrierFrequencies();
                for (ConsumerIrManager.CarrierFrequencyRange range : freqs) {
                    sb.append(range.getMinFrequency()).append("/").append(range.getMaxFrequency()).append(" : ");
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * Called from the posted Runnable; it only forwards to startRemoteSetup on the given activity.
     */
    static void invokeDelayedInit(EFS_IR_Main_Activity activity) {
        activity.startRemoteSetup();
    }

    // Keys each view id to its parsed code. The brands routed here have no codes of their own:
    // all share the six of the ALBA-GENERIC page (IxvaDexFragmentA2).
    void startRemoteSetup() {
        // Each put replaces any earlier entry for that id, so running setup twice still leaves one
        // code per key.
        rangeCache.put(R.id.voldown, parseIrCode("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 066B 0155 0055 0015 0E41"));
        rangeCache.put(R.id.volup, parseIrCode("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 066B 0155 0055 0015 0E41"));
        rangeCache.put(R.id.chanel_up, parseIrCode("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 066B 0155 0055 0015 0E41"));
        rangeCache.put(R.id.chanel_down, parseIrCode("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 066B 0155 0055 0015 0E41"));
        rangeCache.put(R.id.power, parseIrCode("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 066B 0155 0055 0015 0E41"));
        rangeCache.put(R.id.pad_ok, parseIrCode("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 066B 0155 0055 0015 0E41"));
    }

    // Transmits the key's code, as the pages do: element 0 is the carrier, the rest durations.
    // A device with no IR service (hasIrEmitter is false) has no emitter.
    public void sendCode(View v) {
        try {
            if (irEmitter.hasIrEmitter()) {
                // For a stored string such as "41451,506,1543," split gives three parts, since the
                // trailing empty piece is dropped.
                String[] parts = String.valueOf(rangeCache.get(v.getId())).split(",");
                // Element 0 is left out, so that example yields carrier 41451 and a two-element
                // pattern of 506 and 1543.
                int[] pattern = new int[parts.length - 1];
                for (int i = 0; i < pattern.length; i++)
                    pattern[i] = Integer.parseInt(parts[i + 1]);
                irEmitter.transmit(Integer.parseInt(parts[0]), pattern);
                return;
            }
        } catch (NullPointerException e) {
        }
        // Reached when hasIrEmitter is false or a NullPointerException occurs in the block; a
        // successful transmit returns before this line.
        irStorage.showNoIrDialog();
    }

    @Override
    public void onBackPressed() {
        // Calls finish directly instead of super.onBackPressed, so the screen closes with no
        // further back handling.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
