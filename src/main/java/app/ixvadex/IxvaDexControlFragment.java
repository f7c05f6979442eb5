/*
 * Drives a six-button infrared remote screen. onCreateView inflates the layout once and calls
 * setupViews, which binds the buttons, hides the top layout and fills irCodes by passing each hex
 * code string through convertToPulses; it then creates the IrEmitter that sendIrCode needs. A
 * click goes from onClick to pressKey, which calls sendIrCode to parse the stored comma string
 * into a frequency and a pulse array and transmit it, then vibrates for 100 ms. A device without
 * an emitter, or any exception while sending, ends in the no-IR dialog.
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

import com.efs.universal.tv.remote.alltvremote.control.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ir.IrEmitter;
import app.ir.NoIrDialogHelper;

public class IxvaDexControlFragment extends Fragment implements View.OnClickListener {

    /**
     * Kept across calls so that onCreateView inflates and sets up the view only while this is
     * still null.
     */
    View rootView;

    private void setupViews() {

        // Used by every failure path in sendIrCode, so it must exist before any button can be
        // clicked.
        errorHandler = new NoIrDialogHelper(getActivity());
        powerButton = rootView.findViewById(R.id.power);
        volDownButton = rootView.findViewById(R.id.voldown);
        volUpButton = rootView.findViewById(R.id.volup);
        channelUpButton = rootView.findViewById(R.id.chanel_up);
        channelDownButton = rootView.findViewById(R.id.chanel_down);
        padOkButton = rootView.findViewById(R.id.pad_ok);

        topLayout= rootView.findViewById(R.id.top_layout);
        topLayout.setVisibility(View.GONE);


        // Keyed by the button view ids, so the id that onClick passes through pressKey is also the
        // lookup key in sendIrCode.
        irCodes = new SparseArray();

        String rawVolumeDown = "0000 0068 0000 0022 0168 00b4 0016 0016 0016 0043 0016 0016 0016 0043 0016 0016 0016 0043 0016 0016 0016 0043 0016 0043 0016 0016 0016 0043 0016 0016 0016 0043 0016 0016 0016 0043 0016 0016 0016 0043 0016 0043 0016 0016 0016 0043 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0043 0016 0016 0016 0043 0016 0043 0016 0043 0016 0043 0016 03dd";
        String rawVolumeUp = "0000 0068 0000 0022 0168 00b4 0016 0016 0016 0043 0016 0016 0016 0043 0016 0016 0016 0043 0016 0016 0016 0043 0016 0043 0016 0016 0016 0043 0016 0016 0016 0043 0016 0016 0016 0043 0016 0016 0016 0016 0016 0043 0016 0016 0016 0043 0016 0016 0016 0016 0016 0016 0016 0016 0016 0043 0016 0016 0016 0043 0016 0016 0016 0043 0016 0043 0016 0043 0016 0043 0016 03dd";
        String rawChannelUp = "0000 0068 0000 0022 0168 00b4 0016 0016 0016 0043 0016 0016 0016 0043 0016 0016 0016 0043 0016 0016 0016 0043 0016 0043 0016 0016 0016 0043 0016 0016 0016 0043 0016 0016 0016 0043 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0043 0016 0016 0016 0016 0016 0016 0016 0043 0016 0043 0016 0043 0016 0043 0016 0016 0016 0043 0016 0043 0016 0043 0016 03dd";
        String rawChannelDown = "0000 0068 0000 0022 0168 00b4 0016 0016 0016 0043 0016 0016 0016 0043 0016 0016 0016 0043 0016 0016 0016 0043 0016 0043 0016 0016 0016 0043 0016 0016 0016 0043 0016 0016 0016 0043 0016 0016 0016 0043 0016 0016 0016 0016 0016 0016 0016 0043 0016 0016 0016 0016 0016 0016 0016 0016 0016 0043 0016 0043 0016 0043 0016 0016 0016 0043 0016 0043 0016 0043 0016 03dd";
        String rawPower = "0000 0068 0000 0022 0168 00b4 0016 0016 0016 0043 0016 0016 0016 0043 0016 0016 0016 0043 0016 0016 0016 0043 0016 0043 0016 0016 0016 0043 0016 0016 0016 0043 0016 0016 0016 0043 0016 0016 0016 0016 0016 0016 0016 0043 0016 0043 0016 0043 0016 0016 0016 0016 0016 0016 0016 0043 0016 0043 0016 0016 0016 0016 0016 0016 0016 0043 0016 0043 0016 0043 0016 03dd";
        String rawPadOkButton = "0000 0068 0000 0022 0168 00b4 0016 0016 0016 0043 0016 0016 0016 0043 0016 0016 0016 0043 0016 0016 0016 0043 0016 0043 0016 0016 0016 0043 0016 0016 0016 0043 0016 0016 0016 0043 0016 0016 0016 0016 0016 0016 0016 0016 0016 0043 0016 0016 0016 0043 0016 0016 0016 0016 0016 0043 0016 0043 0016 0043 0016 0016 0016 0043 0016 0016 0016 0043 0016 0043 0016 03dd";



        // Each stored value is the output of convertToPulses. For these codes the string starts
        // "39857,9032,4516,551,", meaning a frequency followed by durations, and every entry,
        // including the last, is followed by a comma.
        irCodes.put(R.id.voldown, convertToPulses(rawVolumeDown));
        irCodes.put(R.id.volup, convertToPulses(rawVolumeUp));
        irCodes.put(R.id.chanel_up, convertToPulses(rawChannelUp));
        irCodes.put(R.id.chanel_down, convertToPulses(rawChannelDown));
        irCodes.put(R.id.power, convertToPulses(rawPower));
        irCodes.put(R.id.pad_ok, convertToPulses(rawPadOkButton));

        // same click listener for all buttons
        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        channelUpButton.setOnClickListener(this);
        channelDownButton.setOnClickListener(this);
        padOkButton.setOnClickListener(this);



    }



    private void sendIrCode(int id) {
        try {
            // If onCreateView has not yet set irEmitter, this throws a NullPointerException, which
            // goes to the first catch.
            if (irEmitter.hasIrEmitter()) {
                // stored code: frequency first, then the pulse durations, comma-separated
                String pat1 = String.valueOf(irCodes.get(id));
                // split drops the trailing empty string left by the final comma, so every element
                // is a number.
                String[] data = pat1.split(",");
                int freq = Integer.parseInt(data[0]);
                // Everything after the frequency becomes the pattern, so its length is the element
                // count minus one.
                int[] pattern = new int[data.length - 1];
                for (int i = 0; i < pattern.length; i++) {
                    pattern[i] = Integer.parseInt(data[i + 1]);
                }
                irEmitter.transmit(freq, pattern);
            } else {
                // handle case where IR is not supported by this device.
                Log.e("LOG", "not supported options");
                errorHandler.showNoIrDialog();
            }

        } catch (NullPointerException ex) {
            // Both catch blocks react the same way: the no-IR dialog plus a long toast.
            errorHandler.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG)
                    .show();
        } catch (Exception ex) {
            errorHandler.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Refreshed on every call, even when the cached rootView is returned without setup.
        context = getActivity();

        if (rootView == null) {

            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);

            // setupViews does not use irEmitter, so it can run before the emitter is created
            // below.
            setupViews();



            ConsumerIrManager consumerIrManager = (ConsumerIrManager) ((Context) context).getSystemService(Context.CONSUMER_IR_SERVICE);
            // sendIrCode depends on this field; it is assigned only on the first inflation.
            irEmitter = IrEmitter.create(context);
            try {
                irEmitter.hasIrEmitter();
                if (irEmitter.hasIrEmitter()) {

                    // the supported carrier frequencies are queried but not used
                    for (ConsumerIrManager.CarrierFrequencyRange range : irEmitter.getCarrierFrequencies()) {
                        range.getMinFrequency();
                        range.getMaxFrequency();
                    }
                }
            } catch (Exception ignore){

            }

        }

        return rootView;
    }

    /**
     * Takes a space-separated hex string and returns a comma string. The first word is dropped,
     * the second is a frequency code, the third and fourth are discarded, and each remaining word
     * is converted to a scaled duration.
     */
    protected String convertToPulses(String rawCode) {
        String freqString = rawCode;
        try {
            // Only single spaces act as separators; a double space produces an empty token,
            // parseInt then throws, and the raw string is returned.
            String[] vals = rawCode.split(" ");
            List<String> valList = new ArrayList<String>(Arrays.asList((vals)));

            valList.remove(0);
            double freq = Integer.parseInt(valList.remove(0), 16);

            // the following two values can be immediately discarded
            valList.remove(0);
            valList.remove(0);

            // Words are replaced in place, so the list keeps its order and size.
            for (int x = 0; x < valList.size(); x++) {
                int var = Integer.parseInt(valList.get(x), 16);
                // Every word is scaled by the carrier period, freq * 0.241246. For example, at
                // 0068 0x0016 = 22 becomes 551, 0x0043 = 67 becomes 1681, and 0x0168 = 360 becomes
                // 9032.
                valList.set(x, Integer.toString((int) (var * freq * 0.241246)));
            }

            // Convert the frequency from the raw value (frequency code) to an actual frequency in Hz
            freq = freq * .241246;
            // Worked value: 0x68 = 104, 104 * 0.241246 = 25.0896, and 1000000 / 25.0896 is about
            // 39857, so the stored frequency is 39857.
            freq = (1000000 / freq);

            // Inserted at index 0 so that sendIrCode reads it as data[0].
            valList.add(0, Integer.toString((int) freq));
            freqString = "";
            for (String str : valList) {
                freqString += (str + ",");
            }
        } catch (Exception e) {
            // invalid code: the raw string is returned unchanged
        }

        // On failure this is still the unchanged raw string; it has no commas, so the parseInt in
        // sendIrCode fails on it.
        return freqString;
    }

    /**
     * Public, so callers can pass any id. The vibration runs whether or not the send succeeded,
     * because sendIrCode catches its own exceptions.
     */
    public void pressKey(int id) {
        int version = android.os.Build.VERSION.SDK_INT;


        sendIrCode(id);
        // generate haptic feedback (vibration)
        Vibrator v = (Vibrator) context.getSystemService(android.content.Context.VIBRATOR_SERVICE);

        // version dependent vibration effect
        if (version >= 26) {
            // API 26 and above take a VibrationEffect: a single 100 ms pulse at the default
            // amplitude.
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            // The older call, with the same 100 ms duration.
            v.vibrate(100);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the six remote button ids lead to pressKey; clicks from any other view are ignored.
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

    /**
     * Bound in setupViews and used only to attach this fragment as their click listener.
     */
    ImageView powerButton;
    ImageView volDownButton;
    ImageView volUpButton;
    ImageView channelUpButton;
    ImageView channelDownButton;
    Button padOkButton;

    IrEmitter irEmitter;
    /**
     * Raw SparseArray of view id to the comma string from convertToPulses; sendIrCode turns values
     * back into text with String.valueOf.
     */
    SparseArray irCodes;
    Context context;

    ConstraintLayout topLayout;

    NoIrDialogHelper errorHandler;
}
