/*
 * Drives a six-key infrared remote screen. The view is inflated once, setupViews maps each key's
 * view id to a converted code string, and each click runs onClick → pressKey → sendIrCode →
 * IrEmitter.transmit, followed by a 100 ms vibration. convertProntoCode turns Pronto hex words
 * into a comma-separated carrier frequency and microsecond durations, and sendIrCode parses that
 * text back into numbers. Every press shares the context and irTransmitter set in onCreateView and
 * the irCodes and errorHandler set in setupViews. When no emitter is present, or parsing or
 * transmitting throws, the no-IR dialog appears.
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
 * Same remote screen as IxvaDexFragmentA, but with a different set of Pronto codes for the same
 * six buttons.
 */
public class IxvaDexFragmentB extends Fragment implements View.OnClickListener {


    /**
     * Holds the host activity from onCreateView and serves both the vibrator lookup and the
     * toasts.
     */
    Context context;
    ConstraintLayout topLayout;

    /**
     * Null until onCreateView calls IrEmitter.create. A press before that takes sendIrCode's
     * NullPointerException path.
     */
    IrEmitter irTransmitter;
    NoIrDialogHelper errorHandler;


    /**
     * Maps view ids to converted code strings and is filled once by setupViews.
     */
    SparseArray irCodes;
    ImageView powerButton;
    ImageView volDownButton;
    ImageView volUpButton;
    ImageView channelUpButton;
    ImageView channelDownButton;
    Button okButton;



    /**
     * Non-null after the first onCreateView, which keeps later calls from inflating or wiring
     * again.
     */
    View rootView;

    /**
     * Runs only from onCreateView, right after rootView is inflated. Each lookup below depends on
     * that inflation.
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

        // Strings are converted once at setup, so a press only splits and parses them.
        irCodes = new SparseArray();
        // All six codes share the header 0000 006D 0022 0002 and the same lead-in and tail, and
        // differ only in the data words. Here 00AA = 170 becomes 4470 µs and the closing 0E47 =
        // 3655 becomes 96111 µs.
        irCodes.put(R.id.voldown, convertProntoCode("0000 006D 0022 0002 0155 00AA 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 05ED 0155 0055 0015 0E47"));
        irCodes.put(R.id.volup, convertProntoCode("0000 006D 0022 0002 0155 00AA 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 05ED 0155 0055 0015 0E47"));
        irCodes.put(R.id.chanel_up, convertProntoCode("0000 006D 0022 0002 0155 00AA 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 05ED 0155 0055 0015 0E47"));
        irCodes.put(R.id.chanel_down, convertProntoCode("0000 006D 0022 0002 0155 00AA 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 05ED 0155 0055 0015 0E47"));
        irCodes.put(R.id.power, convertProntoCode("0000 006D 0022 0002 0155 00AA 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 05ED 0155 0055 0015 0E47"));
        irCodes.put(R.id.pad_ok, convertProntoCode("0000 006D 0022 0002 0155 00AA 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 05ED 0155 0055 0015 0E47"));


        // Every key reports to this fragment's onClick, which routes by view id.
        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        channelUpButton.setOnClickListener(this);
        channelDownButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    /**
     * Splitting "38028,8966,4470,552,..." on commas puts the carrier first and the durations after
     * it. The trailing comma adds no empty field, because split discards trailing empties.
     */
    private void sendIrCode(int id) {
        try {
            if (irTransmitter.hasIrEmitter()) {
                // A missing entry becomes the string "null", and parsing it throws into the
                // generic catch.
                String fs = String.valueOf(irCodes.get(id));
                String[] values = fs.split(",");
                int[] pattern = new int[values.length - 1];
                for (int i = 0; i < pattern.length; i++) {
                    pattern[i] = Integer.parseInt(values[i + 1]);
                }
                // transmit is reached only after every field parses. Unconverted Pronto text, left
                // by a failed conversion, throws before this point.
                irTransmitter.transmit(Integer.parseInt(values[0]), pattern);
            } else {
                Log.e("LOG", "not supported options");
                errorHandler.showNoIrDialog();
            }

        } catch (NullPointerException e) {

            // Both branches respond alike with the no-IR dialog and a long toast.
            errorHandler.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();

        } catch (Exception e) {
            errorHandler.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();

        // On later view creations the cached rootView is returned as is, so listeners and codes
        // are not set up twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            setupViews();
            ConsumerIrManager manager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            irTransmitter = IrEmitter.create(context);

            // Exceptions from querying the emitter are swallowed here, and rootView is returned
            // either way.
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
            // Removes the 0000 lead word of the Pronto header.
            list.remove(0);

            // 006D read as hex is 109, and both the duration scaling and the carrier below use it.
            int frequency = Integer.parseInt(list.remove(0), 16);

            // Discards the two burst-pair count words, 0022 and 0002 here, so that only durations
            // are left.
            list.remove(0);
            list.remove(0);

            for (int i = 0; i < list.size(); i++) {
                // The *= below casts the product back to int, truncating it. For example, 05ED =
                // 1517 × 26.2958 = 39890.7 is stored as 39890.
                int value = Integer.parseInt(list.get(i), 16);
                // One carrier period, frequency * 0.241246 µs, per unit. At 006D, 0155 =
                // 341 gives 8966 and 0040 = 64 gives 1682.
                value *= frequency * 0.241246;
                list.set(i, Integer.toString(value));
            }
            // Added at index 0 after the loop, so the carrier is not scaled. 1000000 / (109 ×
            // 0.241246) ≈ 38028.9 is stored as 38028.
            list.add(0, Integer.toString((int) (1000000 / (frequency * 0.241246))));

            // Builds the text with a comma after each value, including the last.
            String string = "";
            for (String s : list) {
                string += s + ",";
            }
            prontoCode = string;
        } catch (Exception e) {

        }

        return prontoCode;
    }

    /**
     * sendIrCode handles its own failures, so the vibration still runs after a failed or skipped
     * send.
     */
    public void pressKey(int value) {
        try {

            sendIrCode(value);


        } catch (Exception e) {

        }
        // Uses context captured in onCreateView, so this must not run before the view is created.
        Vibrator vibrator;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Vibrates once for 100 ms, where -1 stands for VibrationEffect.DEFAULT_AMPLITUDE.
            vibrator.vibrate(VibrationEffect.createOneShot(100, -1));     /*One call for Oreo*/
        } else {
            // Pre-Oreo path, which passes the duration in milliseconds.
            vibrator.vibrate(100);  /*Deprecated in OREO*/
        }


    }


    @Override
    public void onClick(View v) {
        // Each recognised key forwards its own id, and any other view id falls through without
        // action.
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
