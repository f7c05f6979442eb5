/*
 * Shows a six-button infrared remote layout and sends a fixed IR code for each button. The first
 * onCreateView inflates the layout and calls initViews, which turns each Pronto hex string into a
 * comma-separated "frequency,duration,..." string through buildPulseString and stores it in
 * irCodes under the button's view id; the emitter is created after that. A click goes from onClick
 * to sendKey to transmitCode, which looks the string up by the same id, parses it back into a
 * frequency and an int array, and hands both to irTransmitter. Failures show the no-IR dialog and
 * a toast instead of propagating, and every press ends with a short vibration.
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
 * The fragment is the click listener for all six buttons, so onClick is the single entry point for
 * key presses.
 */
public class IxvaDexFragment34 extends Fragment implements View.OnClickListener {
    /**
     * Cached across onCreateView calls; once set, later calls return this same view and skip
     * inflation, initViews and emitter setup.
     */
    View rootView;
    Context context;
    ConstraintLayout topLayout;
    ImageView powerButton, volDownButton, volUpButton, channelUpButton, channelDownButton;
    Button padOkButton;
    NoIrDialogHelper errorHandler;
    /**
     * Raw SparseArray keyed by button view id, holding buildPulseString results; get therefore
     * returns Object, which transmitCode turns back into text with String.valueOf.
     */
    SparseArray irCodes;
    IrEmitter irTransmitter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reassigned on every onCreateView, unlike the views and irCodes, which are built only
        // once.
        context = getActivity();

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            // Must follow the inflate, since every findViewById inside initViews runs against
            // rootView.
            initViews();

            ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            // The only assignment of irTransmitter; transmitCode relies on it and falls into its
            // NullPointerException handler while it is null.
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

        // GONE removes the top section of the shared layout from measurement as well as from view.
        topLayout.setVisibility(View.GONE);

        // Keys are the buttons' own view ids, so onClick can pass the clicked id straight through;
        // a code that fails to convert is stored as the raw Pronto text and fails later in
        // transmitCode's parse.
        irCodes = new SparseArray();
        irCodes.put(R.id.voldown, buildPulseString("0000 006C 0022 0002 0156 00AC 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 061C 0156 0057 0015 0E39"));
        irCodes.put(R.id.volup, buildPulseString("0000 006C 0022 0002 0156 00AC 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 061C 0156 0057 0015 0E39"));
        irCodes.put(R.id.chanel_up, buildPulseString("0000 006C 0022 0002 0156 00AC 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 061C 0156 0056 0015 0E39"));
        irCodes.put(R.id.chanel_down, buildPulseString("0000 006C 0022 0002 0156 00AC 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 061C 0156 0056 0015 0E39"));
        irCodes.put(R.id.power, buildPulseString("0000 006C 0022 0002 0156 00AC 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0041 0015 0041 0015 0015 0015 0041 0015 0041 0015 0041 0015 0041 0015 0041 0015 0015 0015 0015 0015 0041 0015 0041 0015 0041 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0041 0015 0041 0015 0041 0015 0041 0015 0041 0015 0041 0015 061C 0156 0057 0015 0E39"));
        irCodes.put(R.id.pad_ok, buildPulseString("0000 006D 0022 0002 0154 00AA 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 05F9 0154 0055 0015 0E2F"));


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
                // The stored string ends with a comma, but split drops trailing empty strings, so
                // data is the frequency plus exactly one entry per duration; a missing id yields
                // the text "null", whose parse throws NumberFormatException.
                String[] data = String.valueOf(irCodes.get(buttonId)).split(",");
                // One shorter than data because data[0] is the carrier frequency, not a duration.
                int[] pulses = new int[data.length - 1];
                for (int i = 0; i < pulses.length; i++) {
                    pulses[i] = Integer.parseInt(data[i + 1]);
                }
                // Example: a stored "38380,547,1693," sends frequency 38380 with pulses {547,
                // 1693}.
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
            // Drops the leading word, reads the next one as the frequency word in hex, then drops
            // the two count words, leaving only durations in the list.
            pulseList.remove(0);
            int freq = Integer.parseInt(pulseList.remove(0), 16);
            pulseList.remove(0);
            pulseList.remove(0);
            // Each hex word is multiplied by freq * 0.241246. At 006C, 0x0010 = 16 becomes 416.
            for (int i = 0; i < pulseList.size(); i++) {
                pulseList.set(i, Integer.toString((int) (Integer.parseInt(pulseList.get(i), 16) * freq * 0.241246)));
            }
            // Inserted at index 0 so the frequency comes first; with a frequency word of 108 this
            // is 1000000 / 26.054568, truncated to 38380.
            pulseList.add(0, Integer.toString((int) (1000 * 1000 / (freq * 0.241246))));
            pulseString = "";
            for (String pulse : pulseList) {
                // Every entry gets a trailing comma, including the last.
                pulseString += pulse + ",";
            }
        } catch (Exception e) {

        }
        return pulseString;
    }

    /**
     * Swallows anything transmitCode throws so the vibration below always runs.
     */
    public void sendKey(int buttonId) {
        try {
            transmitCode(buttonId);
        } catch (Exception e) {

        }
        // Runs even when nothing was sent, giving 100 ms of feedback on every press.
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect exists only from API 26; older devices use the millisecond overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(100);
        }

    }

    @Override
    public void onClick(View v) {
        // Ids other than these six are ignored; each branch passes the id it tested, which is also
        // its irCodes key.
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
