/*
 * Drives a six-button infrared remote screen in which each button's view id keys a Pronto code,
 * converted when the view is first built into a comma-separated carrier frequency and microsecond
 * pattern. onCreateView inflates the layout, lets setUpViews wire buttons and fill irCodes, then
 * creates the emitter. Clicks run onClick, then pressKey, then sendCode, which rebuilds the
 * frequency and int pattern from the stored string and transmits them. Without a reported emitter,
 * or after an exception, the no-IR dialog appears instead, and pressKey vibrates in every case.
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
 * Listens to clicks on its own six buttons and dispatches them by view id in onClick.
 */
public class IxvaDexFragmentTwo3 extends Fragment implements View.OnClickListener {


    /**
     * Built in setUpViews from the hosting activity; shown whenever a send cannot go ahead.
     */
    NoIrDialogHelper irHelper;
    /**
     * Set in onCreateView after setUpViews; sendCode checks it on each press.
     */
    IrEmitter irTransmitter;

    ImageView powerButton, volDownButton, volUpButton;
    ImageView chanelUpButton,chanelDownButton;
    Button padOkButton;
    ConstraintLayout topLayout;
    /**
     * Kept after the first inflation, so repeated onCreateView calls return this view and skip all
     * setup.
     */
    View rootView;
    /**
     * Refreshed to the current activity on each onCreateView; used for the toast, vibrator and
     * emitter.
     */
    Context context;

    /**
     * Raw SparseArray keyed by button view id holding parseIrCode output; get returns Object,
     * which sendCode converts with String.valueOf.
     */
    SparseArray irCodes;

    /**
     * Needs rootView inflated first, since all lookups go through it. Using button ids as code
     * keys lets onClick forward the clicked id unchanged.
     */
    private void setUpViews() {
        irHelper = new NoIrDialogHelper(getActivity());
        powerButton = rootView.findViewById(R.id.power);
        volDownButton = rootView.findViewById(R.id.voldown);
        volUpButton = rootView.findViewById(R.id.volup);
        chanelUpButton = rootView.findViewById(R.id.chanel_up);
        chanelDownButton = rootView.findViewById(R.id.chanel_down);
        padOkButton = rootView.findViewById(R.id.pad_ok);
        topLayout = rootView.findViewById(R.id.top_layout);
        // GONE keeps the top layout out of measurement, so it occupies no space.
        topLayout.setVisibility(View.GONE);
        irCodes = new SparseArray();
        // Parsing happens once per string here; an unparsable one is stored unchanged and fails
        // again when sent, inside sendCode's handlers.
        irCodes.put(R.id.voldown, parseIrCode("0000 006D 0022 0002 0156 00AC 0016 0016 0016 0015 0016 0015 0015 0015 0016 003F 0016 0015 0016 0040 0016 0015 0015 0040 0015 0041 0015 0041 0015 0040 0015 0015 0016 003F 0016 0015 0016 0040 0016 0040 0016 0015 0015 0040 0015 0016 0016 003F 0016 0016 0016 0016 0016 0015 0015 0015 0016 0040 0016 0015 0016 0040 0016 0015 0015 0041 0015 0040 0015 0041 0015 05FD 0156 0056 0016 05FD"));
        irCodes.put(R.id.volup, parseIrCode("0000 006D 0022 0002 0157 00AC 0015 0015 0016 0016 0016 0016 0015 0015 0016 0040 0016 0015 0016 0040 0016 0015 0015 0041 0015 0041 0015 0040 0015 0041 0015 0015 0016 0040 0016 0015 0016 0040 0016 0015 0016 0040 0016 0015 0015 0015 0016 0040 0016 0015 0016 0015 0015 0015 0016 0040 0016 0015 0016 0040 0016 0040 0016 0015 0015 0041 0015 0041 0015 0041 0015 05FD 0156 0056 0016 05FD"));
        irCodes.put(R.id.chanel_up, parseIrCode("0000 006D 0022 0002 0156 00AC 0015 0015 0016 0015 0016 0015 0015 0015 0016 003F 0016 0015 0016 003F 0016 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0016 003F 0016 0015 0016 003F 0016 003F 0016 0015 0015 0016 0015 0040 0015 003F 0016 0015 0016 0015 0016 0015 0015 0015 0016 003F 0016 003F 0016 0015 0016 0015 0015 0040 0015 0040 0015 0040 0015 05FB 0156 0055 0016 05FB"));
        irCodes.put(R.id.chanel_down, parseIrCode("0000 006D 0022 0002 0156 00AB 0016 0015 0016 0015 0016 0015 0015 0015 0016 003F 0016 0015 0016 003F 0016 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0016 003F 0016 0015 0016 003F 0016 0015 0015 0015 0016 0015 0016 003F 0016 003F 0016 0015 0015 0016 0015 0015 0016 003F 0016 003F 0016 003F 0016 0015 0016 0015 0015 0040 0015 0040 0015 0040 0015 05FB 0156 0055 0016 05FB"));
        irCodes.put(R.id.power, parseIrCode("0000 006D 0022 0002 0157 00AB 0015 0015 0016 0015 0016 0015 0015 0015 0016 003F 0016 0015 0016 003F 0016 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0016 003F 0016 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 0015 0016 003F 0016 0015 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 003F 0016 0015 0015 0040 0015 0040 0015 0040 0015 05FA 0156 0055 0016 05FA"));
        irCodes.put(R.id.pad_ok, parseIrCode("0000 006D 0022 0002 0157 00AB 0015 0015 0016 0015 0016 0015 0015 0015 0016 003F 0016 0015 0016 003F 0016 0015 0016 003F 0016 003F 0016 003F 0015 0040 0015 0016 0015 0040 0015 0015 0016 003F 0016 0015 0016 003F 0016 003F 0016 003F 0016 0015 0015 0040 0015 0015 0016 0015 0016 003F 0016 0015 0015 0015 0016 0015 0016 003F 0016 0015 0015 0040 0015 0040 0015 05FA 0156 0055 0016 05FA"));

        // One shared listener for all six; ids outside these are ignored in onClick.
        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        chanelUpButton.setOnClickListener(this);
        chanelDownButton.setOnClickListener(this);
        padOkButton.setOnClickListener(this);
    }

    /**
     * Splits the stored string on commas: part 0 is the carrier frequency, the rest the pattern. A
     * missing entry becomes the text "null", leaving an empty pattern, and parsing it throws
     * NumberFormatException into the generic handler.
     */
    private void sendCode(int which) {
        try {
            if (irTransmitter.hasIrEmitter()) {
                String[] ir_data = String.valueOf(irCodes.get(which)).split(",");
                // Part 0 is excluded: "38028,8993,4522," splits into 3 parts, since split drops
                // the trailing empty string, so the pattern holds 2 values.
                int[] intArray_template = new int[ir_data.length - 1];
                for (int i = 0; i < intArray_template.length; i++) {
                    intArray_template[i] = Integer.parseInt(ir_data[i + 1]);
                }

                irTransmitter.transmit(Integer.parseInt(ir_data[0]), intArray_template);
            } else {
                Log.e("LOG", "not supported options");
                irHelper.showNoIrDialog();
            }
        } catch (NullPointerException ex) {
            // Either handler shows the no-IR dialog plus a long toast; a null field or lookup
            // inside the try is caught here.
            irHelper.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            irHelper.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        // Setup runs only while rootView is still null; afterwards the cached view is returned as
        // is.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            setUpViews();
            ConsumerIrManager irManager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            // Made after setUpViews, so the codes exist before any press reaches sendCode.
            irTransmitter = IrEmitter.create(context);
            try {
                irTransmitter.hasIrEmitter();

                if (irTransmitter.hasIrEmitter()) {
                    ConsumerIrManager.CarrierFrequencyRange[] freqs = irTransmitter.getCarrierFrequencies();
                    for (ConsumerIrManager.CarrierFrequencyRange range : freqs) {
                        range.getMinFrequency();
                        range.getMaxFrequency();
                    }
                }

            } catch (Exception ex) {

            }

        }
        return rootView;
    }

    // Converts a Pronto hex code into "frequency,duration,duration,...";
    // on failure the input is returned unchanged.
    protected String parseIrCode(String irCodeRaw) {
        // Holds the raw input until conversion finishes, so an exception, such as a non-hex word,
        // returns it unchanged.
        String irCode = irCodeRaw;
        try {
            // Wrapped in an ArrayList because the fixed-size list from Arrays.asList cannot remove
            // elements.
            List<String> irRawCode = new ArrayList<String>(Arrays.asList(irCodeRaw.split(" ")));
            // Removes the first word, parses the second as the hex frequency code, and removes the
            // next two header words before converting the rest.
            irRawCode.remove(0);
            int frequencyCode = Integer.parseInt(irRawCode.remove(0), 16);
            irRawCode.remove(0);
            irRawCode.remove(0);
            for (int i = 0; i < irRawCode.size(); i++) {
                // Pronto words count carrier cycles, each frequencyCode × 0.241246 µs long. For
                // 006D that is 109 × 0.241246 ≈ 26.30 µs. So 0156 (342) becomes 8993 and 0015
                // (21) becomes 552.
                irRawCode.set(i, Integer.toString((int) (Integer.parseInt(irRawCode.get(i), 16) * frequencyCode * 0.241246)));
            }
            // Carrier in Hz goes first: 1000000 / (109 × 0.241246) ≈ 38028.9, truncated to 38028.
            // A zero frequency code yields Infinity, cast to Integer.MAX_VALUE without an
            // exception.
            irRawCode.add(0, Integer.toString((int) (1000000 / (frequencyCode * 0.241246))));

            // Replaced only once every word has converted, so no partial result escapes a failure.
            irCode = "";
            for (String aData : irRawCode) {
                // Leaves a trailing comma, as in "38028,8993,4522,...,". sendCode relies on split
                // ignoring it.
                irCode += aData + ",";
            }

        } catch (Exception ex) {
        }
        return irCode;
    }


    /**
     * Always vibrates for 100 ms after the attempt, as sendCode absorbs its own failures.
     */
    public void pressKey(int key_number) {
        try {
            sendCode(key_number);
        } catch (Exception ex) {
        }
        Vibrator vb = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Builds a one-shot VibrationEffect on API 26 and later; earlier releases use
        // vibrate(long).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vb.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vb.vibrate(100);
        }
    }

    @Override
    public void onClick(View view) {
        // Forwards the clicked id itself, which doubles as the irCodes key; unmatched ids do
        // nothing.
        int id = view.getId();
        if (id == R.id.power) {
            pressKey(R.id.power);
        }  else if (id == R.id.voldown) {
            pressKey(R.id.voldown);
        }  else if (id == R.id.volup) {
            pressKey(R.id.volup);
        }  else if (id == R.id.chanel_up) {
            pressKey(R.id.chanel_up);
        }  else if (id == R.id.chanel_down) {
            pressKey(R.id.chanel_down);
        }  else if (id == R.id.pad_ok) {
            pressKey(R.id.pad_ok);
        }
    }
}
