/*
 * A fragment that drives a six-button IR TV remote. The first onCreateView inflates and caches the
 * view, then bindViews looks up the buttons, converts each Pronto hex code with parsePronto into a
 * "frequency,duration,..." string stored under the button's view id, and registers the fragment as
 * the click listener. Clicks go from onClick to sendKey to transmit, which rebuilds the frequency
 * and int pattern and passes them to IrEmitter; sendKey then gives 100 ms of haptic feedback. A
 * missing emitter or a failure shows the no-IR dialog.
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

public class RemoteFragmentV2 extends Fragment implements View.OnClickListener {

    NoIrDialogHelper errorHandler;
    View rootView;
    /**
     * Refreshed from getActivity on each onCreateView call; used for the toast in transmit and the
     * vibrator lookup in sendKey.
     */
    Context context;
    /**
     * Null until onCreateView builds it after bindViews; while it is null, transmit ends in its
     * NullPointerException branch.
     */
    IrEmitter irTransmitter;

    ImageView powerButton;
    ImageView volDownButton;
    ImageView volUpButton;
    ImageView channelUpButton;
    ImageView channelDownButton;
    Button okButton;
    ConstraintLayout topLayout;

    /**
     * Maps view id to a parsePronto string; bindViews writes it once and transmit reads it.
     */
    SparseArray irCodes;

    /**
     * Needs rootView to be inflated first, because every lookup goes through it.
     */
    private void bindViews() {
        errorHandler = new NoIrDialogHelper(getActivity());
// bind id
        powerButton = rootView.findViewById(R.id.power);
        volDownButton = rootView.findViewById(R.id.voldown);
        volUpButton = rootView.findViewById(R.id.volup);
        channelUpButton = rootView.findViewById(R.id.chanel_up);
        channelDownButton = rootView.findViewById(R.id.chanel_down);
        okButton = rootView.findViewById(R.id.pad_ok);
        topLayout = rootView.findViewById(R.id.top_layout);
        // GONE both hides top_layout and removes the space it would take.
        topLayout.setVisibility(View.GONE);

        // Keys are the view ids that onClick passes on, so each button's id is also its lookup
        // key. Each entry holds parsePronto's output, or the raw Pronto text if conversion failed.
        irCodes = new SparseArray();
        irCodes.put(R.id.voldown, parsePronto("0000 006D 0000 000C 0021 0023 0021 0023 0043 0023 0021 0023 0021 0023 0021 0023 0021 0023 0021 0045 0043 0023 0021 0023 0021 0045 0021 0DAC"));
        irCodes.put(R.id.volup, parsePronto("0000 006D 0000 000C 0021 0023 0021 0023 0043 0023 0021 0023 0021 0023 0021 0023 0021 0023 0021 0045 0043 0023 0021 0023 0021 0023 0021 0DCC"));
        irCodes.put(R.id.chanel_up, parsePronto("0000 006D 0000 000C 0021 0023 0021 0023 0043 0023 0021 0023 0021 0023 0021 0023 0021 0045 0043 0023 0021 0023 0021 0023 0021 0023 0021 0DCD"));
        irCodes.put(R.id.chanel_down, parsePronto("0000 006D 0000 000C 0021 0023 0021 0023 0043 0023 0021 0023 0021 0023 0021 0023 0021 0045 0043 0023 0021 0023 0021 0023 0021 0045 0021 0DAC"));
        irCodes.put(R.id.power, parsePronto("0000 006D 0000 000C 0022 0023 0043 0022 0022 0022 0022 0022 0022 0023 0022 0022 0021 0023 0021 0023 0021 0045 0021 0023 0043 0022 0021 0DCC"));
        irCodes.put(R.id.pad_ok, parsePronto("0000 006D 0000 000B 0043 0045 0043 0023 0021 0023 0021 0023 0021 0023 0021 0023 0021 0045 0043 0045 0021 0023 0021 0023 0021 0DAC"));

        //Set Click Listener

        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        channelUpButton.setOnClickListener(this);
        channelDownButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    /**
     * Splits the stored string on commas: field 0 is the frequency, and the remaining fields
     * become the pattern. The trailing comma from parsePronto adds no element, because
     * String.split drops trailing empty strings.
     */
    private void transmit(int id) {
        try {
            if (irTransmitter.hasIrEmitter()) {
                // A missing key yields the text "null", which fails parseInt with a
                // NumberFormatException and lands in the generic catch.
                String pronto = String.valueOf(irCodes.get(id));
                String[] irArray = pronto.split(",");


                int Frequency = Integer.parseInt(irArray[0]);

                int size = irArray.length - 1;

                int[] pattern = new int[size];
                for (int i = 0; i < size; i++) {
                    pattern[i] = Integer.parseInt(irArray[i + 1]);
                }
                irTransmitter.transmit(Frequency, pattern);
            } else {
                Log.e("LOG", "not supported options");
                errorHandler.showNoIrDialog();
            }

        } catch (NullPointerException e) {
            errorHandler.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();

        } catch (Exception k) {
            errorHandler.showNoIrDialog();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset on every call, so context tracks the current activity even when the cached view is
        // reused.
        context = getActivity();
        // Inflation, binding and emitter creation happen once per fragment instance; later calls
        // return the cached rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            bindViews();
            final ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            irTransmitter = IrEmitter.create(context);
            try {
                irTransmitter.hasIrEmitter();
                boolean hasIrEmitter = irTransmitter.hasIrEmitter();
                if (hasIrEmitter) {
                    ConsumerIrManager.CarrierFrequencyRange[] frequencies =
                            irTransmitter.getCarrierFrequencies();
                    for (ConsumerIrManager.CarrierFrequencyRange range : frequencies) {
                        range.getMinFrequency();
                        range.getMaxFrequency();

                    }
                }
            } catch (Exception e) {
            }


        }

        return rootView;
    }

    /**
     * Converts a Pronto hex code into "frequency,duration,duration,..." form;
     * returns the input unchanged if it cannot be parsed.
     */
    protected String parsePronto(String pattern) {
        try {
            List<String> irArray = new ArrayList<>(Arrays.asList(pattern.split(" ")));
            irArray.remove(0);
            // The second word gives the carrier period used below; the first, third and fourth
            // words are removed, leaving only the burst counts.
            double carrierFrequencyHz = Integer.parseInt(irArray.remove(0), 16);
            irArray.remove(0);
            irArray.remove(0);

            for (int i = 0; i < irArray.size(); i++) {
                int repeats = Integer.parseInt(irArray.get(i), 16);
                // Each duration is the count times word × 0.241246 µs, e.g. 0x0021 at 0x006D is
                // 867.
                irArray.set(i, Integer.toString((int) (repeats * carrierFrequencyHz * 0.241246)));
            }
            // Inverting one period gives Hz: for 0x006D = 109 the period is about 26.2958 µs, and
            // 1000000 / 26.2958 truncates to 38028. Inserting it at index 0 makes it the first
            // field transmit reads.
            irArray.add(0, Integer.toString((int)(1000000 / (carrierFrequencyHz * 0.241246))));
            String s = "";
            for (String data : irArray) {
                // Each field, including the last, gets a trailing comma.
                s += data + ",";
            }
            return s;
        } catch (Exception e) {
            // A non-hex word or fewer than four words ends up here, and the unconverted text is
            // stored, which transmit later fails to parse.
            return pattern;
        }
    }


    /**
     * Vibrates after transmit whatever the outcome; API 26 and later use a one-shot
     * VibrationEffect at default amplitude, while older releases use the duration-only call.
     */
    public void sendKey(int keyCode) {
        try {
            transmit(keyCode);
        } catch (Exception e) {
        }
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        if (Build.VERSION.SDK_INT >= 26) {
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(100);
        }

    }

    @Override
    public void onClick(View v) {
        // Sends the key matching the clicked view's id; ids other than the six buttons do nothing.
        int id = v.getId();
        if (id == R.id.power) {
            sendKey(R.id.power);
        } else if (id == R.id.voldown) {
            sendKey(R.id.voldown);
        } else if (id == R.id.volup) {
            sendKey(R.id.volup);
        } else if (id == R.id.chanel_up) {
            sendKey(R.id.chanel_up);
        } else if (id == R.id.chanel_down) {
            sendKey(R.id.chanel_down);
        } else if (id == R.id.pad_ok) {
            sendKey(R.id.pad_ok);
        }
    }
}
