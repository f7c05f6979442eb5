/*
 * Shows six remote keys from one inflated layout and sends an infrared code for each. setupViews
 * converts every key's hex code once into a "carrier,duration,...," string keyed by the view's id.
 * onClick, pressKey and sendCode then turn a tap into that string's parsed numbers for the
 * emitter, followed by a short vibration. rootView is kept across onCreateView calls, so views,
 * codeMap and emitter are built once and shared by every later click. An exception while sending
 * ends in the no-IR dialog and a toast instead of reaching the caller.
 */
package app.ixvadex;

import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.ir.IrEmitter;
import app.ir.NoIrDialogHelper;

import com.efs.universal.tv.remote.alltvremote.control.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The fragment is its own click listener, so one onClick serves every key, and the view id acts as
 * both the codeMap key and the branch selector.
 */
public class IxvaDexFragment29 extends Fragment implements View.OnClickListener {

    /* INFRARED */
    IrEmitter irTransmitter;
    /**
     * Raw type, so get returns Object; sendCode turns the value into a String with String.valueOf.
     */
    SparseArray codeMap;
    NoIrDialogHelper errorHelper;

    /* CONTEXT */
    Context context;

    /* REMOTE LAYOUT */
    View rootView;
    ImageView powerButton, volUpButton, volDownButton, channelUpButton, channelDownButton;
    ConstraintLayout topLayout;
    Button padOkButton;


    /**
     * Left empty because the framework re-creates fragments through a public no-argument
     * constructor; all setup happens in onCreateView.
     */
    public IxvaDexFragment29() {
    }

    /**
     * All views find by Id
     * and associate with codeMap
     * codeMap will hold key val pair of
     * Id & its IR Code
     */

    private void setupViews() {
        // Must exist before any click, because both failure paths in sendCode call it.
        errorHelper = new NoIrDialogHelper(getActivity());
        // Main Pad
        powerButton = rootView.findViewById(R.id.power);
        volDownButton = rootView.findViewById(R.id.voldown);
        volUpButton = rootView.findViewById(R.id.volup);
        channelUpButton = rootView.findViewById(R.id.chanel_up);
        channelDownButton = rootView.findViewById(R.id.chanel_down);
        padOkButton = rootView.findViewById(R.id.pad_ok);
        topLayout = rootView.findViewById(R.id.top_layout);
        // Hides the top section of the inflated layout, leaving only the pad keys below wired.
        topLayout.setVisibility(View.GONE);

        // Conversion happens once here, so a string that buildPattern cannot convert is stored
        // unchanged and fails only when its key is pressed.
        codeMap = new SparseArray<>(); // Key Value Pair
        // All six codes start with the same four words, so buildPattern gives every key the same
        // carrier value; the keys differ only in their durations.
        codeMap.put(R.id.voldown, buildPattern("0000 006D 0022 0002 0154 00AA 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 05F9 0154 0055 0015 0E2F"));
        codeMap.put(R.id.volup, buildPattern("0000 006D 0022 0002 0153 00AA 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 05F9 0153 0055 0015 0E2F"));
        codeMap.put(R.id.chanel_up, buildPattern("0000 006D 0022 0002 0154 00AA 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 05F9 0154 0055 0015 0E2F"));
        codeMap.put(R.id.chanel_down, buildPattern("0000 006D 0022 0002 0154 00AA 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 05F9 0154 0055 0015 0E2F"));
        codeMap.put(R.id.power, buildPattern("0000 006D 0022 0002 0154 00AA 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 05F9 0154 0055 0015 0E2F"));
        codeMap.put(R.id.pad_ok, buildPattern("0000 006D 0022 0002 0154 00AA 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 05F9 0154 0055 0015 0E2F"));

        //add all Views to initiate onClick Listener
        powerButton.setOnClickListener(this);
        // Every key shares this fragment as listener, so onClick must tell them apart by view id.
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        channelUpButton.setOnClickListener(this);
        channelDownButton.setOnClickListener(this);
        padOkButton.setOnClickListener(this);

    }

    /**
     * It is responsible to send IR Code to the TV
     *
     * @param ir_code is the resource ID of the pressed view
     */


    private void sendCode(int ir_code) {
        try {
            if (this.irTransmitter.hasIrEmitter()) {
                // A missing id gives the string "null", and an unconverted code still has spaces.
                // Either way parseInt throws and the general catch handles it.
                String[] irCode = String.valueOf(this.codeMap.get(ir_code)).split(",");//fetch code from CodeMap by view ResourceId
                // split drops the trailing empty string left by the final comma, so
                // "41451,385,771," gives a carrier of 41451 and a two-element pattern {385, 771}.
                int[] irPattern = new int[(irCode.length - 1)];
                for (int b = 0; b < irPattern.length; b++) {
                    irPattern[b] = Integer.parseInt(irCode[b + 1]);
                }
                this.irTransmitter.transmit(Integer.parseInt(irCode[0]), irPattern);//send IR Code Pattern
            } else {
                // This branch shows only the dialog, while both catch branches also show a toast.
                Log.e("LOG", "not supported options");
                this.errorHelper.showNoIrDialog();
            }

        } catch (NullPointerException e) {
            // Reached when irTransmitter or codeMap is still null; it is handled the same way as
            // the general catch.
            errorHelper.showNoIrDialog();
            Toast.makeText(context,getResources().getString(R.string.opps_something_went_wrong),Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            errorHelper.showNoIrDialog();
            Toast.makeText(context,getResources().getString(R.string.opps_something_went_wrong),Toast.LENGTH_LONG).show();
        }

    }

    /* USED METHODS OF FRAGMENT */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This is reassigned on every call, while everything inside the null check runs only the
        // first time.
        context = getActivity();
        /* INFLATE REMOTE LAYOUT */
        if (rootView == null){
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
                     // set up Views/ findViewById of remote
            this.setupViews();
            // get system service of IR
            ConsumerIrManager irManager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            // Any exception from the emitter queries in the try block below is swallowed, so the
            // layout is still returned.
            this.irTransmitter = IrEmitter.create(context);
            try {
                this.irTransmitter.hasIrEmitter();
                if (this.irTransmitter.hasIrEmitter()) {
                    for (ConsumerIrManager.CarrierFrequencyRange range : this.irTransmitter.getCarrierFrequencies()) {
                        range.getMinFrequency();
                        range.getMaxFrequency();
                    }
                }

            } catch (Exception e) {

            }
        }



        //return inflated remote using fragment
        return rootView;
    }

    /**
     * Turns a space-separated hex code into "carrier,d1,d2,...,". The first four words are
     * consumed, and every word after them becomes a duration, so codes of any length work.
     * Example: "0000 0064 0000 0001 0010 0020" gives "41451,385,771,".
     */
    protected String buildPattern(String pattern) {
        int dutyIndex;
        // Preset to the input, so any exception below returns the string unchanged; for example,
        // fewer than four words makes remove(0) throw.
        String result = pattern;
        try {
            // Split into a list of words
            List<String> pattern_list = new ArrayList<>(Arrays.asList(pattern.split(" ")));
            // Delete first element because it is not used
            pattern_list.remove(0);
            // Remove the frequency word and store it
            dutyIndex = Integer.parseInt(pattern_list.remove(0), 16);
            // Remove sequence 1 and sequence 2 length (they will be merged and they do not need to be added together)
            pattern_list.remove(0);
            // After this removal, every word left is a duration, whatever the dropped counts said.
            pattern_list.remove(0);

            // Translate the hexadecimal burst counts into decimal durations
            for (int i = 0; i < pattern_list.size(); i++)
                pattern_list.set(i, Integer.toString((int) (Integer.parseInt(pattern_list.get(i), 16) * dutyIndex * 0.241246)));

            // Worked example: a second word of 0x32 (50) gives 50 × 0.241246 = 12.0623, and
            // 1000000 / 12.0623 ≈ 82902.9, which is cast to 82902. With the same second word, a
            // duration word 0x10 becomes 16 × 50 × 0.241246 = 192.9968, stored as 192. A second
            // word of zero gives Infinity here, which casts to Integer.MAX_VALUE.
            double cycle = 1000000 / (dutyIndex * 0.241246);

            // Index 0 is where sendCode reads the carrier back.
            pattern_list.add(0, Integer.toString((int) cycle));
            result = "";
            // Every value, including the last, is followed by a comma, which the split in sendCode
            // tolerates.
            for (String aPattern_list : pattern_list)
                result += aPattern_list + ",";
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * The phone vibrates whether or not a code was sent, because sendCode handles its own failures
     * and anything else is swallowed here.
     */
    public void pressKey(int ir_code) {
        try {
            this.sendCode(ir_code);
        } catch (Exception e) {
        }
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // API 26 and later use a 100 ms one-shot VibrationEffect at default amplitude; older
        // versions call vibrate(long) with the same duration.
        if (Build.VERSION.SDK_INT >= 26) {
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(100);
        }
    }

    /**
     * Ids other than the six keys fall through with no effect.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.power) {
            this.pressKey(R.id.power);
        } else if (id == R.id.voldown) {
            this.pressKey(R.id.voldown);
        } else if (id == R.id.volup) {
            this.pressKey(R.id.volup);
        } else if (id == R.id.chanel_up) {
            this.pressKey(R.id.chanel_up);
        } else if (id == R.id.chanel_down) {
            this.pressKey(R.id.chanel_down);
        } else if (id == R.id.pad_ok) {
            this.pressKey(R.id.pad_ok);
        }
    }

}
