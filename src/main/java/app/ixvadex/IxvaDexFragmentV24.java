/*
 * Runs an infrared remote screen whose power, volume, channel and OK buttons each transmit a fixed
 * code through IrEmitter. On the first onCreateView, initViews binds the buttons and converts
 * every hex code string into a comma-separated "frequency,duration,..." string stored under the
 * button's view id; the IrEmitter is created afterwards. A press goes from onClick to pressKey to
 * sendCode, which parses that string into a carrier and an int pattern for transmit, or shows the
 * no-IR dialog when there is no emitter or a step throws. Each press ends with a 100 ms vibration.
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
 * Implements OnClickListener itself, so the single onClick below handles all six buttons by view
 * id.
 */
public class IxvaDexFragmentV24 extends Fragment implements View.OnClickListener {

    ImageView powerView;
    ImageView volDownView;
    ImageView volUpView;
    ImageView channelUpView;
    ImageView channelDownView;
    Button okButton;
    ConstraintLayout topLayout;
    NoIrDialogHelper errorHandler;
    /**
     * Holds the inflated view across onCreateView calls; once set, no setup is repeated.
     */
    View rootView;
    Context context;
    /**
     * View id to converted code string, for example "38028,8993,4496,...," for volume down, with
     * the carrier first and the microsecond durations after.
     */
    SparseArray irCodes;
    /**
     * Only set in onCreateView after initViews; sendCode depends on it being non-null when a
     * button is pressed.
     */
    IrEmitter irTransmitter;

    /**
     * Reads every view from rootView, so it has to follow inflation; listeners are attached last,
     * after the code table is filled.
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
        // Each string goes through parseCodeString here, once; 0156 becomes 342 cycles times
        // 26.295814 us, which truncates to 8993, and 00AB becomes 4496.
        irCodes.put(R.id.voldown, parseCodeString("0000 006D 0022 0002 0156 00AB 0016 003F 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0016 0015 0015 0016 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 0015 0015 0040 0015 0015 0016 0015 0016 0015 0015 0015 0016 003F 0016 0015 0016 003F 0016 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0016 003F 0016 05F7 0156 0055 0015 0E46"));
        irCodes.put(R.id.volup, parseCodeString("0000 006D 0022 0002 0155 00AB 0016 003F 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 0015 0015 0015 0016 0015 0016 0015 0015 0015 0016 003F 0016 0015 0016 0015 0016 003F 0016 003F 0016 003F 0015 0040 0015 0040 0015 0016 0015 0040 0015 05F7 0156 0055 0015 0E45"));
        irCodes.put(R.id.chanel_up, parseCodeString("0000 006D 0022 0002 0157 00AB 0015 0040 0015 0015 0016 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 0015 0016 0015 0015 0040 0015 0015 0016 0015 0016 0015 0015 0040 0015 0016 0015 0040 0015 003F 0016 0015 0016 003F 0016 003F 0016 003F 0016 0015 0016 003F 0016 05F7 0156 0055 0015 0E46"));
        irCodes.put(R.id.chanel_down, parseCodeString("0000 006D 0022 0002 0156 00AB 0016 003F 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0015 0040 0015 0040 0015 0016 0015 0040 0015 0015 0016 0015 0016 0015 0015 0040 0015 0015 0016 0015 0016 003F 0016 0015 0015 0040 0015 0040 0015 0040 0015 0015 0016 003F 0016 05F7 0156 0055 0015 0E45"));
        irCodes.put(R.id.power, parseCodeString("0000 006D 0022 0002 0157 00AB 0015 0040 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 0015 0015 0016 0015 0015 0016 0015 0016 003F 0016 0015 0015 0015 0016 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 0015 0015 0040 0015 0040 0015 0040 0015 05FA 0156 0055 0016 05FA"));
        irCodes.put(R.id.pad_ok, parseCodeString("0000 006D 0022 0002 0156 00AC 0015 0040 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0016 0015 0016 0015 0016 003F 0016 0015 0015 0015 0016 0015 0016 0015 0015 0040 0015 0040 0015 0040 0015 05F9 0156 0055 0015 0E44"));


        powerView.setOnClickListener(this);
        volDownView.setOnClickListener(this);
        volUpView.setOnClickListener(this);
        channelUpView.setOnClickListener(this);
        channelDownView.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    /**
     * Splits the stored string on commas: index 0 is the carrier frequency, and indices 1 onward
     * fill a pattern one element shorter than the array; the trailing comma gives no extra
     * element.
     */
    private void sendCode(final int code) {
        try {
            if (irTransmitter.hasIrEmitter()) {
                // A missing key yields null, which becomes the text "null" and then fails
                // parseInt, so the generic catch handles it.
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
            // Other exceptions, such as a number that will not parse, show only the dialog here,
            // without the toast that the null case adds.
            errorHandler.showNoIrDialog();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // Setup runs only for the first inflation; context is refreshed on every call, while the
        // view, table and emitter are reused.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container,
                    false);
            initViews();
            ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            irTransmitter = IrEmitter.create(context);


            // Any exception while querying the emitter or its carrier ranges is swallowed so the
            // view is still returned.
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
     * Removes the first word, parses the second as the hex frequency word and removes the two
     * count words; every remaining word, however many, becomes cycles times freq times 0.241246,
     * and the carrier 1000000 / (109 * 0.241246) = 38028 is put in front.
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
                // For example, at 0x6D, 0x3F is 63 cycles, giving 1656 us.
                pattern.set(i, Integer.toString((int) (Integer.parseInt(pattern.get(i), 16) * freq * 0.241246)));
            }

            // carrier frequency in Hz from the Pronto frequency word
            pattern.add(0, Integer.toString((int) (1000000 / (freq * 0.241246))));
            // Appends a comma after each element, so the result always ends with one.
            String irEmit = "";
            for (String s : pattern) {
                irEmit += s + ",";
            }

            return irEmit;
        } catch (Exception e) {

        }
        // If the split or a hex parse fails, the original space-separated text is stored as is,
        // and sendCode cannot parse it later and shows the dialog.
        return remoteIrEmit;

    }

    /**
     * Calls sendCode and then vibrates for 100 ms regardless of the outcome, choosing the
     * VibrationEffect call on API 26 and later.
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
     * Passes the clicked button's view id as the irCodes key; views not listed fall through with
     * no action.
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
