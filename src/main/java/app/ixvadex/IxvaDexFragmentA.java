/*
 * Shows a six-key TV remote screen: each key sends one fixed infrared pattern through IrEmitter
 * and then gives a short vibration. onCreateView inflates the layout once. setupViews wires the
 * keys and fills irCodes, keyed by view id, with strings that convertProntoCode builds from Pronto
 * hex. A click runs onClick → pressKey → sendIrCode, which parses the stored string back into a
 * carrier frequency and a duration pattern for transmit. When no emitter is reported, or a step
 * throws, a NoIrDialogHelper dialog is shown instead.
 */
package app.ixvadex;

import android.content.Context;
import android.hardware.ConsumerIrManager;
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
 * The fragment itself is the click listener for all six keys, so onClick must recognise every view
 * id it is handed.
 */
public class IxvaDexFragmentA extends Fragment implements View.OnClickListener {


    /**
     * Set to the host activity in onCreateView; pressKey and the error toasts read it.
     */
    Context context;
    ConstraintLayout topLayout;

    /**
     * Assigned in onCreateView after setupViews. While it is still null, sendIrCode ends in its
     * NullPointerException branch.
     */
    IrEmitter irTransmitter;
    NoIrDialogHelper errorHandler;


    /**
     * Raw SparseArray from view id to a "frequency,d1,d2,...," string, so each key's view id
     * doubles as its lookup key.
     */
    SparseArray irCodes;
    ImageView powerButton;
    ImageView volDownButton;
    ImageView volUpButton;
    ImageView channelUpButton;
    ImageView channelDownButton;
    Button okButton;



    /**
     * Kept across onCreateView calls so the layout is inflated and wired only the first time.
     */
    View rootView;

    /**
     * Requires rootView to be inflated already, because every findViewById below searches inside
     * it.
     */
    private void setupViews() {
        errorHandler = new NoIrDialogHelper(getActivity());
        powerButton = rootView.findViewById(R.id.power);
        volDownButton = rootView.findViewById(R.id.voldown);
        volUpButton =rootView.findViewById(R.id.volup);
        channelUpButton = rootView.findViewById(R.id.chanel_up);
        channelDownButton =rootView.findViewById(R.id.chanel_down);
        okButton = rootView.findViewById(R.id.pad_ok);
        topLayout = rootView.findViewById(R.id.top_layout);


        topLayout.setVisibility(View.GONE);

        // Each entry holds the already converted string, so conversion runs once here rather than
        // on every press. If a code cannot be parsed, the raw Pronto text is stored and sendIrCode
        // later fails to parse it.
        irCodes = new SparseArray();
        irCodes.put(R.id.voldown, convertProntoCode("0000 006D 0000 0022 0157 00AC 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0041 0015 0041 0015 0016 0015 0041 0015 0016 0015 0041 0015 0016 0015 0016 0015 0016 0015 0016 0015 0041 0015 0016 0015 0041 0015 0016 0015 0041 0015 0041 0015 0041 0015 0041 0015 0016 0015 0041 0015 0016 0015 0041 0015 0016 0015 0016 0015 0689"));
        irCodes.put(R.id.volup, convertProntoCode("0000 006D 0000 0022 0157 00AC 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0041 0015 0041 0015 0016 0015 0041 0015 0016 0015 0041 0015 0016 0015 0016 0015 0016 0015 0016 0015 0041 0015 0041 0015 0016 0015 0016 0015 0041 0015 0041 0015 0041 0015 0041 0015 0016 0015 0016 0015 0041 0015 0041 0015 0016 0015 0016 0015 0689"));
        irCodes.put(R.id.chanel_up, convertProntoCode("0000 006D 0000 0022 0157 00AC 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0041 0015 0041 0015 0016 0015 0041 0015 0016 0015 0041 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0041 0015 0041 0015 0016 0015 0041 0015 0041 0015 0041 0015 0041 0015 0041 0015 0016 0015 0016 0015 0041 0015 0016 0015 0016 0015 0689"));
        irCodes.put(R.id.chanel_down, convertProntoCode("0000 006D 0000 0022 0157 00AC 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0041 0015 0041 0015 0016 0015 0041 0015 0016 0015 0041 0015 0016 0015 0016 0015 0016 0015 0016 0015 0041 0015 0041 0015 0041 0015 0016 0015 0041 0015 0041 0015 0041 0015 0041 0015 0016 0015 0016 0015 0016 0015 0041 0015 0016 0015 0016 0015 0689"));
        irCodes.put(R.id.power, convertProntoCode("0000 006D 0000 0022 0157 00AC 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0041 0015 0041 0015 0016 0015 0041 0015 0016 0015 0041 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0041 0015 0041 0015 0041 0015 0041 0015 0041 0015 0041 0015 0041 0015 0041 0015 0016 0015 0016 0015 0689"));
        // This code's frequency word is 006E (110), so its carrier becomes 1000000 / (110 ×
        // 0.241246) ≈ 37683 instead of the 38028 of the other keys.
        irCodes.put(R.id.pad_ok, convertProntoCode("0000 006E 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0615 0155 0055 0015 0E3F"));


        // All six keys share this listener, and onClick tells them apart by view id.
        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        channelUpButton.setOnClickListener(this);
        channelDownButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    /**
     * Reverses convertProntoCode: for "38028,9019,4522,552,..." values[0] is the carrier in hertz
     * and the rest form the pattern in microseconds. split drops the empty field after the final
     * comma, so the pattern is exactly one shorter than values.
     */
    private void sendIrCode(int id) {
        try {
            if (irTransmitter.hasIrEmitter()) {
                // An id with no entry yields the text "null", whose parse throws and lands in the
                // generic catch below.
                String fs = String.valueOf(irCodes.get(id));
                String[] values = fs.split(",");
                int[] pattern = new int[values.length - 1];
                for (int i = 0; i < pattern.length; i++) {
                    pattern[i] = Integer.parseInt(values[i + 1]);
                }
                irTransmitter.transmit(Integer.parseInt(values[0]), pattern);
            } else {
                Log.e("LOG", "not supported options");
                errorHandler.showNoIrDialog();
            }

        } catch (NullPointerException e) {

            // Both catch branches act the same way, showing the dialog plus a toast, so no
            // exception leaves this method through them.
            errorHandler.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();

        } catch (Exception e) {
            errorHandler.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();

        }
    }


    /**
     * Later calls return the cached rootView, and setupViews and IrEmitter.create run only on the
     * first inflation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            setupViews();
            ConsumerIrManager manager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            irTransmitter = IrEmitter.create(context);

            // Any exception from the emitter queries is caught here, so the view is still
            // returned.
            try {
                boolean result = irTransmitter.hasIrEmitter();
                if (irTransmitter.hasIrEmitter()) {
                    ConsumerIrManager.CarrierFrequencyRange[] ranges = irTransmitter.getCarrierFrequencies();
                    for (ConsumerIrManager.CarrierFrequencyRange range : ranges) {
                        range.getMinFrequency();
                        range.getMaxFrequency();
                    }
                }
            } catch (Exception e) {
            }
        }

        return rootView;
    }

    // Turns a Pronto hex code into "frequency,duration,duration,...," or returns the input unchanged on failure
    protected String convertProntoCode(String prontoCode) {
        try {

            List<String> list = new ArrayList<String>(Arrays.asList(prontoCode.split(" ")));
            // Drops the leading 0000 word.
            list.remove(0);

            // The second word, parsed as hex, scales every duration and sets the carrier. For
            // example, 006D gives 109.
            int frequency = Integer.parseInt(list.remove(0), 16);

            // Removes the two burst-pair count words, leaving only durations in the list.
            list.remove(0);
            list.remove(0);

            for (int i = 0; i < list.size(); i++) {
                // The compound assignment below truncates the double product to int: 0157 = 343
                // gives 9019.46 → 9019, and 00AC = 172 gives 4522.
                int value = Integer.parseInt(list.get(i), 16);
                // Uses one carrier period, frequency * 0.241246 µs, per unit. At 006D, 0015 = 21
                // gives 552 and 0041 = 65 gives 1709.
                value *= frequency * 0.241246;
                list.set(i, Integer.toString(value));
            }
            // Inserted after the loop so the carrier is not scaled too. For 109: 1000000 /
            // (109 × 0.241246) ≈ 38028.9, truncated to 38028.
            list.add(0, Integer.toString((int) (1000000 / (frequency * 0.241246))));

            // Every element, including the last, gets a trailing comma, which sendIrCode depends
            // on split discarding.
            String string = "";
            for (String s : list) {
                string += s + ",";
            }
            prontoCode = string;
        } catch (Exception e) {

        }

        return prontoCode;
    }

    public void pressKey(int value) {
        // sendIrCode already catches its own exceptions, so the vibration below runs whether or
        // not the send worked.
        try {

            sendIrCode(value);


        } catch (Exception e) {

        }
        // Uses the context captured in onCreateView, so this call must come after the view has
        // been created.
        Vibrator vibrator;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // A duration of 100 ms, and -1 is VibrationEffect.DEFAULT_AMPLITUDE.
            vibrator.vibrate(VibrationEffect.createOneShot(100, -1));     /*One call for Oreo*/
        } else {
            // Older API levels take the duration in milliseconds directly.
            vibrator.vibrate(100);  /*Deprecated in OREO*/
        }


    }


    @Override
    public void onClick(View v) {
        // An id matching none of the six keys is ignored.
        int id = v.getId();
        if (id == R.id.power) {
            pressKey(R.id.power);
        } else if (id == R.id.voldown) {
            pressKey(R.id.voldown);
        } else if (id == R.id.volup) {
            pressKey(R.id.volup);
        } else if (id == R.id.chanel_up) {
            pressKey(R.id.chanel_up);
        } else if (id == R.id.chanel_down) {
            pressKey(R.id.chanel_down);
        } else if (id == R.id.pad_ok) {
            pressKey(R.id.pad_ok);
        }
    }


}
