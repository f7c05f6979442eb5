/*
 * Shows an infrared remote screen with power, volume up and down, channel up and down and OK
 * buttons, and sends a fixed code for each through IrEmitter. onCreateView inflates the layout
 * once; initViews turns the hex code strings into comma-separated strings keyed by view id, and
 * only then is the IrEmitter created. A click goes from onClick to pressKey to sendCode, which
 * splits the stored string into a frequency and an int pattern and transmits it. When no emitter
 * is present or anything throws, it shows the no-IR dialog, and pressKey then vibrates for 100 ms.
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

import com.efs.universal.tv.remote.alltvremote.control.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ir.IrEmitter;
import app.ir.NoIrDialogHelper;

/**
 * The fragment is its own click listener for every button, so one onClick routes all presses by
 * view id.
 */
public class IxvaDexFragment18 extends Fragment implements View.OnClickListener {
    NoIrDialogHelper errorHandler;
    /**
     * Cached inflated view: non-null means initViews has already run, and onCreateView returns it
     * unchanged.
     */
    View rootView;
    Context context;
    /**
     * Maps a button's view id to the output of parseCodeString, such as "38028,8966,4470,...,"
     * with the carrier frequency first; sendCode reads it back with the same id.
     */
    SparseArray irCodes;
    /**
     * Assigned in onCreateView after initViews; if it is still null when sendCode runs, the
     * NullPointerException branch shows the dialog.
     */
    IrEmitter irTransmitter;

    ImageView powerView;
    ImageView volDownView;
    ImageView volUpView;
    ImageView channelUpView;
    ImageView channelDownView;
    Button okButton;
    ConstraintLayout topLayout;

    /**
     * Must run after rootView is inflated, because every lookup here reads it; an id missing from
     * the layout makes findViewById return null, and the later setVisibility or setOnClickListener
     * call would throw.
     */
    private void initViews() {
        errorHandler = new NoIrDialogHelper(getActivity());

        powerView = (ImageView) rootView.findViewById(R.id.power);
        volDownView = (ImageView) rootView.findViewById(R.id.voldown);
        volUpView = (ImageView) rootView.findViewById(R.id.volup);
        channelUpView = (ImageView) rootView.findViewById(R.id.chanel_up);
        channelDownView = (ImageView) rootView.findViewById(R.id.chanel_down);
        okButton = (Button) rootView.findViewById(R.id.pad_ok);
        topLayout = rootView.findViewById(R.id.top_layout);

        topLayout.setVisibility(View.GONE);

        irCodes = new SparseArray();
        // Each entry is converted once at setup, and its key is the same view id that onClick
        // passes to pressKey; for example, the word 0155 is 341 cycles of 26.295814 us, which is
        // stored as 8966.
        irCodes.put(R.id.voldown, parseCodeString("0000 006D 0022 0002 0155 00AA 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 05EE 0155 0055 0015 0E3A"));
        irCodes.put(R.id.volup, parseCodeString("0000 006D 0022 0002 0155 00AA 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 05EE 0155 0055 0015 0E3A"));
        irCodes.put(R.id.chanel_up, parseCodeString("0000 006D 0022 0002 0155 00AA 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 05EE 0155 0055 0015 0E3A"));
        irCodes.put(R.id.chanel_down, parseCodeString("0000 006D 0022 0002 0155 00AA 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 05EE 0155 0055 0015 0E3A"));
        irCodes.put(R.id.power, parseCodeString("0000 006D 0022 0002 0155 00AA 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 05EE 0155 0055 0015 0E3A"));
        irCodes.put(R.id.pad_ok, parseCodeString("0000 006D 0022 0002 0155 00AA 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 05EE 0155 0055 0015 0E3A"));


        powerView.setOnClickListener(this);
        volDownView.setOnClickListener(this);
        volUpView.setOnClickListener(this);
        channelUpView.setOnClickListener(this);
        channelDownView.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    /**
     * Turns the stored string back into numbers: element 0 is the carrier in Hz and the rest are
     * durations, so the pattern is one shorter than the split array; the trailing comma adds no
     * empty element, because String.split drops trailing empty strings.
     */
    private void sendCode(final int code) {
        try {
            if (irTransmitter.hasIrEmitter()) {
                // An id absent from irCodes gives null, which String.valueOf turns into "null";
                // parsing that throws NumberFormatException and lands in the generic catch.
                String emitString = String.valueOf(irCodes.get(code));
                String[] emitArray = emitString.split(",");
                int[] pattern = new int[emitArray.length - 1];
                for (int i = 0; i < pattern.length; i++)
                    pattern[i] = Integer.parseInt(emitArray[i + 1]);
                int freq = Integer.parseInt(emitArray[0]);
                irTransmitter.transmit(freq, pattern);
            } else {
                Log.e("LOG", "not supported options");
                errorHandler.showNoIrDialog();
            }
        } catch (NullPointerException e) {
            errorHandler.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            // Any other failure, such as a stored string that will not parse, gets the same dialog
            // and long toast as the null case.
            errorHandler.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // Inflation, view lookup, the code table and emitter setup happen once per fragment
        // instance; later calls reuse the cached view and only refresh context.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container,
                    false);
            initViews();
            ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            irTransmitter = IrEmitter.create(context);


            // Probing the emitter and its carrier ranges is wrapped so that an exception there
            // still lets the view be returned.
            try {
                irTransmitter.hasIrEmitter();
                if (irTransmitter.hasIrEmitter()) {
                    ConsumerIrManager.CarrierFrequencyRange[] freqs = irTransmitter.getCarrierFrequencies();
                    for (ConsumerIrManager.CarrierFrequencyRange range : freqs) {
                        range.getMinFrequency();
                        range.getMaxFrequency();
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return rootView;

    }

    /**
     * Drops the first word, reads the second as the hex frequency word, drops the two pair-count
     * words, then converts every remaining word to microseconds whatever those counts say; with
     * frequency word 0x6D the result starts with 1000000 / (109 * 0.241246) = 38028 before the
     * durations.
     */
    protected String parseCodeString(String remoteIrEmit) {
        try {
            List<String> pattern = new ArrayList<String>(Arrays.asList(remoteIrEmit.split(" ")));
            pattern.remove(0); // 0000, means "raw"
            int freq = Integer.parseInt(pattern.remove(0), 16);
            pattern.remove(0); // # of intro / first sequence pairs
            pattern.remove(0); // # of repeat / 2nd sequence pairs

            // cycle counts to microseconds (freq * 0.241246 us per cycle)
            for (int i = 0; i < pattern.size(); i++) {
                // For example, at 0x6D, 0x15 is 21 cycles, which gives 552 us.
                pattern.set(i, Integer.toString((int) (Integer.parseInt(pattern.get(i), 16) * freq * 0.241246)));
            }

            // carrier frequency in Hz from the Pronto frequency word
            pattern.add(0, Integer.toString((int) (1000000 / (freq * 0.241246))));
            // Concatenates with a comma after every element, including the last, which sendCode's
            // split tolerates.
            String irEmit = "";
            for (String s : pattern) {
                irEmit += s + ",";
            }

            return irEmit;
        } catch (Exception e) {

        }
        // Any parse failure, such as fewer than four words or a non-hex word, returns the input
        // unchanged; it has no commas, so sendCode's parseInt on it throws and the error dialog
        // shows.
        return remoteIrEmit;

    }

    /**
     * Sends the code, then vibrates for 100 ms whether or not the transmission worked; API 26 and
     * later use VibrationEffect, and earlier releases use the plain duration overload.
     */
    public void pressKey(final int code) {
        try {
            sendCode(code);
        } catch (Exception e) {

        }
        // Get instance of Vibrator from current Context
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
// Vibrate for 100 milliseconds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        else
            v.vibrate(100);

    }

    /**
     * Each recognised button passes its own view id as the lookup key; clicks from any other view
     * do nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.power) {
            pressKey(R.id.power);
        } else if (v.getId() == R.id.voldown) {
            pressKey(R.id.voldown);
        } else if (v.getId() == R.id.volup) {
            pressKey(R.id.volup);
        } else if (v.getId() == R.id.chanel_up) {
            pressKey(R.id.chanel_up);
        } else if (v.getId() == R.id.chanel_down) {
            pressKey(R.id.chanel_down);
        } else if (v.getId() == R.id.pad_ok) {
            pressKey(R.id.pad_ok);
        }
    }
}
