/*
 * Shows a six-key infrared remote and sends a stored code for each key. The fragment inflates one
 * layout, looks up the power, volume, channel and OK views, and converts each key's hex code
 * string into a "carrier,duration,...," string stored under that view's id. A tap goes from
 * onClick to pressKey to sendCode, which parses that string back into a carrier value and an int
 * array for the emitter, and then the phone vibrates briefly. Views, codeMap and emitter are built
 * only on the first onCreateView call and are shared by every later click.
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
 * Same six-key remote as IxvaDexFragment29, with different codes. Each view id doubles as its
 * codeMap key and its onClick branch.
 */
public class IxvaDexAltFragment7 extends Fragment implements View.OnClickListener {


    /* CONTEXT */
    Context context;



    /* INFRARED */
    IrEmitter irTransmitter;
    /**
     * Raw SparseArray, so get returns Object; sendCode turns the value into a String with
     * String.valueOf rather than a cast.
     */
    SparseArray codeMap;
    NoIrDialogHelper errorHelper;

    /* REMOTE LAYOUT */
    View rootView;
    ImageView powerButton, volUpButton, volDownButton, channelUpButton, channelDownButton ;
    ConstraintLayout topLayout;
    Button padOkButton;



    public IxvaDexAltFragment7() {
    }



    private void setupViews() {

        // Created before any listener is attached, because both failure paths in sendCode call it.
        errorHelper = new NoIrDialogHelper(getActivity());
        // Main Pad
        powerButton = rootView.findViewById(R.id.power);
        volDownButton = rootView.findViewById(R.id.voldown);
        volUpButton = rootView.findViewById(R.id.volup);
        channelUpButton = rootView.findViewById(R.id.chanel_up);
        channelDownButton = rootView.findViewById(R.id.chanel_down);
        padOkButton = rootView.findViewById(R.id.pad_ok);

        topLayout = rootView.findViewById(R.id.top_layout);
        // The top section of the layout is hidden, so only the pad keys looked up above are shown
        // and wired.
        topLayout.setVisibility(View.GONE);

        // Each code is converted once here, so a click only has to parse integers. A string that
        // buildPattern cannot convert is stored unchanged and fails only when its key is pressed.
        codeMap = new SparseArray<>();
        codeMap.put(R.id.voldown, buildPattern("0000 006D 0000 0020 000A 0046 000A 001E 000A 001E 000A 001E 000A 001E 000A 0046 000A 001E 000A 0046 000A 001E 000A 0046 000A 001E 000A 001E 000A 001E 000A 0046 000A 001E 000A 0677 000A 0046 000A 001E 000A 001E 000A 001E 000A 001E 000A 001E 000A 0046 000A 001E 000A 0046 000A 001E 000A 0046 000A 0046 000A 0046 000A 001E 000A 0046 000A 0677"));
        codeMap.put(R.id.volup, buildPattern("0000 006D 0000 0020 000A 0046 000A 001E 000A 001E 000A 001E 000A 001E 000A 001E 000A 001E 000A 0046 000A 001E 000A 0046 000A 001E 000A 001E 000A 001E 000A 0046 000A 001E 000A 0677 000A 0046 000A 001E 000A 001E 000A 001E 000A 001E 000A 0046 000A 0046 000A 001E 000A 0046 000A 001E 000A 0046 000A 0046 000A 0046 000A 001E 000A 0046 000A 0677"));
        codeMap.put(R.id.chanel_up, buildPattern("0000 006D 0000 0020 000A 0046 000A 001E 000A 001E 000A 001E 000A 001E 000A 0046 000A 001E 000A 001E 000A 001E 000A 0046 000A 001E 000A 001E 000A 001E 000A 0046 000A 001E 000A 0677 000A 0046 000A 001E 000A 001E 000A 001E 000A 001E 000A 001E 000A 0046 000A 0046 000A 0046 000A 001E 000A 0046 000A 0046 000A 0046 000A 001E 000A 0046 000A 0677"));
        codeMap.put(R.id.chanel_down, buildPattern("0000 006D 0000 0020 000A 0046 000A 001E 000A 001E 000A 001E 000A 001E 000A 001E 000A 0046 000A 001E 000A 001E 000A 0046 000A 001E 000A 001E 000A 001E 000A 0046 000A 001E 000A 0677 000A 0046 000A 001E 000A 001E 000A 001E 000A 001E 000A 0046 000A 001E 000A 0046 000A 0046 000A 001E 000A 0046 000A 0046 000A 0046 000A 001E 000A 0046 000A 0677"));
        codeMap.put(R.id.power, buildPattern("0000 006D 0000 0020 000A 0046 000A 001E 000A 001E 000A 001E 000A 001E 000A 001E 000A 0046 000A 0046 000A 001E 000A 0046 000A 001E 000A 001E 000A 001E 000A 0046 000A 001E 000A 0677 000A 0046 000A 001E 000A 001E 000A 001E 000A 001E 000A 0046 000A 001E 000A 001E 000A 0046 000A 001E 000A 0046 000A 0046 000A 0046 000A 001E 000A 0046 000A 0677"));
        // This code is shorter than the other five and has its own second word, so its carrier
        // value differs. buildPattern uses every word after the fourth, so keys can have different
        // pattern lengths.
        codeMap.put(R.id.pad_ok, buildPattern("0000 007F 0000 0011 000A 0044 000A 0044 000A 0044 000A 001D 000A 001D 000A 001D 000A 0044 000A 001D 000A 0044 000A 001D 000A 0044 000A 001D 000A 0044 000A 0044 000A 001D 000A 001D 000A 030E"));

        // All keys share this fragment as listener, so onClick must tell them apart by view id.
        powerButton.setOnClickListener(this);
       volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        channelUpButton.setOnClickListener(this);
        channelDownButton.setOnClickListener(this);
        padOkButton.setOnClickListener(this);

    }

    /**
     * The trailing comma from buildPattern adds no element, because split drops trailing empty
     * strings. For example, "41451,385," gives a carrier of 41451 and the pattern {385}.
     */
    private void sendCode(int ir_code) {
        try {
            if (this.irTransmitter.hasIrEmitter()) {
                // An id missing from codeMap gives "null", and an unconverted code still contains
                // spaces. In both cases parseInt throws, and the general catch shows the dialog
                // and a toast.
                String[] irCode = String.valueOf(this.codeMap.get(ir_code)).split(",");
                // The array is one shorter than the split, because element 0 is the carrier, not a
                // duration.
                int[] irPattern = new int[(irCode.length - 1)];
                for (int b = 0; b < irPattern.length; b++) {
                    irPattern[b] = Integer.parseInt(irCode[b + 1]);
                }
                this.irTransmitter.transmit(Integer.parseInt(irCode[0]), irPattern);
            } else {
                Log.e("LOG", "not supported options");
                this.errorHelper.showNoIrDialog();
            }

        } catch (NullPointerException e) {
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
        // This is reassigned on every call, but the views and emitter are built only the first
        // time, because rootView is kept and returned as is on later calls.
        context = getActivity();
        /* INFLATE REMOTE LAYOUT */
        if (rootView == null){
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);

            this.setupViews();

            ConsumerIrManager irManager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            // Any exception from the emitter queries in the try block below is swallowed, so the
            // layout is still returned.
            this.irTransmitter = IrEmitter.create(context);
            try {
                this.irTransmitter.hasIrEmitter();
                if (irTransmitter.hasIrEmitter()) {
                    for (ConsumerIrManager.CarrierFrequencyRange range : irTransmitter.getCarrierFrequencies()) {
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
     * Drops the first word, reads the second as the hex frequency word, and drops the third and
     * fourth. Each remaining hex word is multiplied by the carrier period, word × 0.241246, and
     * the derived carrier value is prepended. Example: "0000 0064 0000 0001 0010" gives
     * "41451,385,".
     */
    protected String buildPattern(String pattern) {
        // Each removal takes index 0, so after four removals only the duration words are left. If
        // there are fewer than four words, or a word is not hex, the exception is swallowed and
        // the input string is returned unchanged.
        int dutyIndex;
        String result = pattern;
        try {
            List<String> pattern_list = new ArrayList<>(Arrays.asList(pattern.split(" ")));
            pattern_list.remove(0);
            dutyIndex = Integer.parseInt(pattern_list.remove(0), 16);
            pattern_list.remove(0);
            pattern_list.remove(0);
            for (int i = 0; i < pattern_list.size(); i++)
                pattern_list.set(i, Integer.toString((int) (Integer.parseInt((String) pattern_list.get(i), 16) * dutyIndex * 0.241246)));
            // A second word of zero does not throw here: the division gives Infinity, the cast
            // gives Integer.MAX_VALUE, and every duration above becomes 0.
            double cycle = 1000000 / (((double) dutyIndex) * 0.241246d);
            // Index 0 is where sendCode reads the carrier back.
            pattern_list.add(0, Integer.toString((int) cycle));
            result = "";
            for (String aPattern_list : pattern_list)
                result += (aPattern_list + ",");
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
        if (android.os.Build.VERSION.SDK_INT >= 26) {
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
        }
         else if (id == R.id.chanel_up) {
        this.pressKey(R.id.chanel_up);
    }
        else if (id == R.id.chanel_down) {
            this.pressKey(R.id.chanel_down);
        }
        else if (id == R.id.pad_ok) {
            this.pressKey(R.id.pad_ok);
        }
    }

}
