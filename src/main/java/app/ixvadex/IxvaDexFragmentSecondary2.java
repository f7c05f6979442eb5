/*
 * Shows a six-key IR remote screen and sends a fixed code for whichever key is tapped.
 * onCreateView inflates the layout once and calls initViews, which finds the keys, hides the top
 * bar, fills codeMap with each key's Pronto hex string converted by parsePattern, and makes this
 * fragment their click listener. A tap runs onClick, then pressKey, which calls transmitCode and
 * then vibrates. transmitCode splits the stored text back into a frequency and an int array for
 * the IrEmitter, and shows a no-IR dialog when there is no emitter or when sending fails.
 */
package app.ixvadex;

import android.annotation.SuppressLint;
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

/**
 * Serves as the click listener for its own keys, so onClick is the one place that maps a view id
 * to a code.
 */
public class IxvaDexFragmentSecondary2 extends Fragment implements View.OnClickListener {

    /**
     * Assigned in onCreateView only after initViews has run; transmitCode reads it on every press.
     */
    IrEmitter irTransmitter;
    ConstraintLayout topLayout;
    NoIrDialogHelper fallbackHandler;
    ImageView powerButton, volDownButton, volUpButton, channelUpButton, channelDownButton;
    Button padOkButton;
    View rootView;
    /**
     * Raw SparseArray keyed by view id; each value is the String made by parsePattern, so a lookup
     * yields an Object that transmitCode turns back into text.
     */
    SparseArray codeMap;
    /**
     * Reset from getActivity on every onCreateView call, even when the cached view is reused; used
     * for the toast and the vibrator service.
     */
    Context context;

    /**
     * Must run after rootView is inflated, because every lookup goes through it; the codes are
     * converted here once rather than on each press.
     */
    private void initViews() {
        fallbackHandler = new NoIrDialogHelper(getActivity());
        powerButton = rootView.findViewById(R.id.power);
        volDownButton = rootView.findViewById(R.id.voldown);
        volUpButton = rootView.findViewById(R.id.volup);
        channelUpButton = rootView.findViewById(R.id.chanel_up);
        channelDownButton = rootView.findViewById(R.id.chanel_down);
        padOkButton = rootView.findViewById(R.id.pad_ok);
        topLayout = rootView.findViewById(R.id.top_layout);
        // The top bar of the shared layout stays hidden on this screen.
        topLayout.setVisibility(View.GONE);

        codeMap = new SparseArray();
        codeMap.put(R.id.voldown, parsePattern("0000 006D 0022 0002 0155 00AB 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 05D1 0155 0055 0015 0E4A"));
        codeMap.put(R.id.volup, parsePattern("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 05D1 0155 0055 0015 0E4A"));
        codeMap.put(R.id.chanel_up, parsePattern("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 05D3 0156 0055 0015 0E4F"));
        codeMap.put(R.id.chanel_down, parsePattern("0000 006D 0022 0002 0156 00AB 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 05D3 0156 0055 0015 0E4F"));
        codeMap.put(R.id.power, parsePattern("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 05D3 0156 0055 0015 0E4F"));
        codeMap.put(R.id.pad_ok, parsePattern("0000 006D 0022 0002 0156 00AB 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 05D3 0156 0055 0015 0E4F"));

        // All six keys share this fragment as their listener, so each tap ends up in onClick.
        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        channelUpButton.setOnClickListener(this);
        channelDownButton.setOnClickListener(this);
        padOkButton.setOnClickListener(this);
    }

    private void transmitCode(int whichId) {
        try {
            if (irTransmitter.hasIrEmitter()) {
                // Output such as "38028,552,...," splits into the frequency followed by the
                // durations; the trailing comma adds no empty element because split drops trailing
                // empty strings. An id missing from codeMap becomes "null" through String.valueOf
                // and fails to parse below.
                String[] signal = String.valueOf(codeMap.get(whichId)).split(",");
                // One slot fewer than the parts, because part 0 is the frequency.
                int[] codeValues = new int[signal.length - 1];
                for (int i = 0; i < codeValues.length; i++) {
                    codeValues[i] = Integer.parseInt(signal[i+1]);
                }
                // If parsePattern had returned its input unchanged, the text has no commas, so the
                // array is empty and parsing signal[0] throws NumberFormatException, which reaches
                // the Exception branch.
                irTransmitter.transmit(Integer.parseInt(signal[0]), codeValues);
            } else {
                // With no emitter the dialog is shown, but no toast.
                Log.e("LOG", "not supported options");
                fallbackHandler.showNoIrDialog();
            }
        } catch (NullPointerException e) {
            // Both catch branches do the same thing: they show the no-IR dialog and then a long
            // toast.
            fallbackHandler.showNoIrDialog();
            Toast toast = Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG);
            toast.show();
        } catch (Exception ex) {
            fallbackHandler.showNoIrDialog();
            Toast toast = Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();

        // The inflated view is kept across onCreateView calls, so inflation, listeners and codeMap
        // are set up once per fragment instance.
        if (rootView == null) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            initViews();

            ConsumerIrManager mCIR = (ConsumerIrManager)
                    context.getSystemService(Context.CONSUMER_IR_SERVICE);
            // Clicks can only arrive after this method returns, so transmitCode finds the emitter
            // already set.
            irTransmitter = IrEmitter.create(context);

            // Any failure while querying the emitter is swallowed so that the screen still
            // appears.
            try {
                irTransmitter.hasIrEmitter();
                if (irTransmitter.hasIrEmitter()) {
                    ConsumerIrManager.CarrierFrequencyRange[] ranges = irTransmitter.getCarrierFrequencies();
                    for (ConsumerIrManager.CarrierFrequencyRange range : ranges) {
                        int min = range.getMinFrequency();
                        int max = range.getMaxFrequency();
                    }
                }

            } catch (Exception ign) {
            }
        }
        return rootView;
    }

    // Converts a Pronto hex code into "frequencyHz,duration,duration,...,"; returns the input unchanged if it cannot be parsed.
    protected String parsePattern(String sPattern) {
        int frequency;
        ArrayList < String > pattern;

        String result = sPattern;
        try {
            // Splits on single spaces, so the input must have exactly one space between words.
            pattern = new ArrayList < String >(Arrays.asList(sPattern.split(" ")));

            // Drops the first word, reads the second as the hex frequency code and drops the next
            // two, so every word after them is converted as a duration whatever those two words
            // say.
            pattern.remove(0);
            frequency = Integer.parseInt(pattern.remove(0), 16);
            pattern.remove(0);
            pattern.remove(0);

            for (int i = 0; i < pattern.size(); i++) {
                // Example: "0015" is 21, and at 006D 21 * 109 * 0.241246 gives 552.
                int convert = (int) (Integer.parseInt(pattern.get(i), 16) * frequency * 0.241246);
                String inString = Integer.toString(convert);
                pattern.set(i, inString);
            }

            // For 006D, that is 1000000 / (109 * 0.241246), about 38028.87, stored as 38028 after
            // the int cast.
            double inHz = 1000000D / (frequency * 0.241246);
            // The frequency goes first so that transmitCode can read it as signal[0].
            pattern.add(0, Integer.toString((int) inHz));
            result = "";
            // Each value is followed by a comma, which gives for example "38028,552,...,".
            for (String sPat : pattern)
                result += sPat + ",";
        } catch (Exception e) {

        }
        // result is cleared only after every word has parsed, so when an exception occurs the
        // original input is returned.
        return result;
    }

    @SuppressLint("MissingPermission")
    public void pressKey(int which) {
        // The vibration below runs whether or not the code was sent.
        try {
            transmitCode(which);
        } catch (Exception e) {

        }

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect needs API 26; older devices use the millisecond overload, and both paths
        // vibrate for 100 ms.
        if (Build.VERSION.SDK_INT >= 26) {
            vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(100);
        }
    }

    @Override
    public void onClick(View v) {
        // Any view id other than the six keys is ignored.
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
