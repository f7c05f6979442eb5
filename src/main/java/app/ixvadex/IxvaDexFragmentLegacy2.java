/*
 * Provides a fragment with a six-button infrared remote and one fixed Pronto code per button. On
 * the first onCreateView it inflates the layout, and initViews converts every code with
 * buildPulseString into a "frequency,duration,...," string kept in irCodes under the button's view
 * id before wiring the click listeners; the emitter is created afterwards. Each press runs
 * onClick, then sendKey, then transmitCode, which parses the stored string into a frequency and a
 * duration array for irTransmitter. Any failure is turned into the no-IR dialog plus a toast, and
 * the device vibrates after each press regardless.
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
 * Implements View.OnClickListener itself, so all six buttons share one handler.
 */
public class IxvaDexFragmentLegacy2 extends Fragment implements View.OnClickListener {
    /**
     * Non-null after the first onCreateView; later calls reuse it and do not rebuild views, codes
     * or emitter.
     */
    View rootView;
    Context context;
    ConstraintLayout topLayout;
    ImageView powerButton, volDownButton, volUpButton, channelUpButton, channelDownButton;
    Button padOkButton;
    NoIrDialogHelper errorHandler;
    /**
     * Untyped SparseArray mapping view id to converted code string; values come back as Object and
     * are stringified in transmitCode.
     */
    SparseArray irCodes;
    IrEmitter irTransmitter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Taken fresh on each onCreateView, while the other fields are filled only on the first.
        context = getActivity();

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            // Relies on rootView being inflated, as all view lookups go through it.
            initViews();

            ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            // Sole place irTransmitter is set; until then transmitCode ends in its
            // NullPointerException branch.
            irTransmitter = IrEmitter.create(context);


            try {
                irTransmitter.hasIrEmitter();

                if (irTransmitter.hasIrEmitter()) {

                    ConsumerIrManager.CarrierFrequencyRange[] freqs = irTransmitter.getCarrierFrequencies();

                    for (ConsumerIrManager.CarrierFrequencyRange range : freqs) {
                        int min = range.getMinFrequency();
                        int max = range.getMaxFrequency();
                    }
                }
            } catch (Exception ex) {
            }
        }

        return rootView;
    }

    private void initViews() {
        errorHandler = new NoIrDialogHelper(getActivity());
        powerButton = (ImageView) rootView.findViewById(R.id.power);
        volDownButton = (ImageView) rootView.findViewById(R.id.voldown);
        volUpButton = (ImageView) rootView.findViewById(R.id.volup);
        channelUpButton = (ImageView) rootView.findViewById(R.id.chanel_up);
        channelDownButton = (ImageView) rootView.findViewById(R.id.chanel_down);
        padOkButton = (Button) rootView.findViewById(R.id.pad_ok);
        topLayout = (ConstraintLayout) rootView.findViewById(R.id.top_layout);

        // GONE hides the top_layout section and frees its space.
        topLayout.setVisibility(View.GONE);

        // These codes use lowercase hex, which Integer.parseInt with radix 16 accepts as well as
        // uppercase; each is converted once here rather than on every press.
        irCodes = new SparseArray();
        irCodes.put(R.id.voldown, buildPulseString("0000 006c 0022 0002 0156 00ac 0015 0016 0016 0015 0015 0040 0016 0015 0015 0016 0015 0016 0016 0015 0015 0016 0015 0041 0015 0040 0016 0015 0015 0040 0016 0041 0015 0041 0015 0040 0016 0041 0015 0041 0015 0040 0016 0015 0015 0016 0015 0016 0016 0015 0015 0016 0015 0016 0016 0015 0015 0016 0015 0041 0015 0040 0016 0041 0015 0041 0015 0040 0016 0041 0015 05ef 0157 0056 0015 0e4d"));
        irCodes.put(R.id.volup, buildPulseString("0000 006c 0022 0002 0156 00ac 0015 0016 0016 0015 0015 0040 0016 0015 0015 0016 0015 0016 0016 0015 0015 0016 0015 0041 0015 0040 0016 0015 0015 0040 0016 0041 0015 0041 0015 0040 0016 0041 0015 0016 0016 0041 0015 0016 0016 0015 0015 0016 0015 0016 0016 0015 0015 0016 0015 0041 0015 0016 0015 0041 0015 0040 0016 0041 0015 0041 0015 0040 0016 0041 0015 05ef 0157 0056 0015 0e4d"));
        irCodes.put(R.id.chanel_up, buildPulseString("0000 006c 0022 0002 0156 00ac 0015 0016 0016 0015 0015 0040 0016 0015 0015 0016 0015 0016 0016 0015 0015 0016 0015 0041 0015 0040 0016 0015 0015 0040 0016 0041 0015 0041 0015 0040 0016 0041 0015 0041 0015 0040 0016 0041 0015 0016 0016 0015 0015 0016 0015 0041 0015 0016 0015 0016 0016 0015 0015 0016 0015 0041 0015 0040 0016 0041 0015 0016 0016 0041 0015 05ef 0157 0056 0015 0e4d"));
        irCodes.put(R.id.chanel_down, buildPulseString("0000 006c 0022 0002 0157 00ab 0015 0016 0015 0016 0016 0041 0015 0016 0016 0015 0015 0016 0015 0016 0016 0015 0015 0040 0016 0041 0015 0016 0016 0041 0015 0041 0015 0040 0016 0041 0015 0041 0015 0016 0015 0016 0016 0015 0015 0040 0016 0015 0015 0016 0015 0041 0015 0016 0015 0041 0015 0040 0016 0041 0015 0016 0016 0041 0015 0041 0015 0016 0015 0041 0015 05ef 0156 0056 0016 0e4c"));
        irCodes.put(R.id.power, buildPulseString("0000 006c 0022 0002 0156 00ac 0015 0016 0015 0015 0015 0041 0015 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0041 0015 0041 0015 0016 0015 0041 0015 0041 0015 0041 0015 0041 0015 0041 0015 0041 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0041 0015 0016 0015 0015 0015 0041 0015 0041 0015 0041 0015 0040 0016 0041 0015 0016 0015 0041 0015 05ef 0157 0056 0015 0e4d"));
        irCodes.put(R.id.pad_ok, buildPulseString("0000 006c 0022 0002 0157 00ab 0016 0015 0015 0016 0015 0041 0015 0016 0015 0016 0016 0015 0015 0016 0015 0016 0016 0041 0015 0041 0015 0016 0015 0041 0015 0040 0016 0041 0015 0041 0015 0040 0016 0015 0015 0040 0016 0041 0015 0041 0015 0040 0016 0015 0015 0016 0015 0041 0015 0040 0016 0015 0015 0016 0015 0016 0016 0015 0015 0040 0016 0041 0015 0016 0016 05ef 0157 0056 0015 0e4d"));


        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        channelUpButton.setOnClickListener(this);
        channelDownButton.setOnClickListener(this);
        padOkButton.setOnClickListener(this);
    }

    private void transmitCode(int buttonId) {
        try {
            if (irTransmitter.hasIrEmitter()) {
                // split discards the trailing empty string left by the final comma, so data holds
                // one frequency then the durations; an unknown id gives "null", and parsing that
                // throws into the generic catch.
                String[] data = String.valueOf(irCodes.get(buttonId)).split(",");
                // data[0] is the frequency, so the duration array is one element shorter.
                int[] pulses = new int[data.length - 1];
                for (int i = 0; i < pulses.length; i++) {
                    pulses[i] = Integer.parseInt(data[i + 1]);
                }
                // Example: "38380,547,1667," transmits at 38380 with pulses {547, 1667}.
                irTransmitter.transmit(Integer.parseInt(data[0]), pulses);
            } else {
                Log.e("LOG", "not supported options");
                errorHandler.showNoIrDialog();
            }
        } catch (NullPointerException e) {
            errorHandler.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            errorHandler.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }
    }

    // Converts a Pronto hex code into "frequency,pulse,pulse,...,"; returns the input unchanged if parsing fails
    protected String buildPulseString(String pronto) {
        String pulseString = pronto;
        try {
            String[] parts = pronto.split(" ");
            List<String> pulseList = new ArrayList(Arrays.asList(parts));
            // The first removal discards the leading word, the second returns the frequency word
            // parsed as hex, and the next two discard the count words, so the list keeps only
            // duration words.
            pulseList.remove(0);
            int freq = Integer.parseInt(pulseList.remove(0), 16);
            pulseList.remove(0);
            pulseList.remove(0);
            // Each word is scaled by freq * 0.241246. At 0x006C, 0x0015 = 21 becomes 547.
            for (int i = 0; i < pulseList.size(); i++) {
                pulseList.set(i, Integer.toString((int) (Integer.parseInt(pulseList.get(i), 16) * freq * 0.241246)));
            }
            // Placed first in the list; a frequency word of 0x6c (108) gives 1000000 / 26.054568 =
            // 38380.98, truncated to 38380.
            pulseList.add(0, Integer.toString((int) (1000 * 1000 / (freq * 0.241246))));
            pulseString = "";
            for (String pulse : pulseList) {
                // Appends a comma after every value, the last one too.
                pulseString += pulse + ",";
            }
        } catch (Exception e) {

        }
        return pulseString;
    }

    /**
     * Any exception from transmitCode is dropped here so feedback still follows.
     */
    public void sendKey(int buttonId) {
        try {
            transmitCode(buttonId);
        } catch (Exception e) {

        }
        // Vibrates 100 ms on every press, whether or not a code was sent.
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // API 26 and later take a VibrationEffect; earlier versions take the duration in
        // milliseconds directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(100);
        }

    }

    @Override
    public void onClick(View v) {
        // Only the six known ids trigger a send, each passing the id it matched as the irCodes
        // key.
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
