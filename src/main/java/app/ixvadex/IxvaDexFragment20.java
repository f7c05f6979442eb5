/*
 * Shows a remote-control screen with six buttons and transmits a stored infrared pattern for
 * whichever is tapped. The first onCreateView inflates the view, and setupViews converts six
 * Pronto hex strings through buildIrPattern into "carrier,durations" text in irCodes, keyed by
 * view id. onCreateView then builds the IrEmitter. A press runs onClick, then sendKey, then
 * sendIrCode, which parses that text into a carrier and an int array for transmit; sendKey then
 * vibrates. The no-IR dialog stands in for any exception raised while sending.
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

import app.ir.IrEmitter;
import app.ir.NoIrDialogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as click listener for its own buttons. The view id of each button is also its key in
 * irCodes, and that shared id is the only link between a button and its pattern.
 */
public class IxvaDexFragment20 extends Fragment implements View.OnClickListener {
    ImageView powerButton;
    ImageView volDownButton;
    ImageView volUpButton;
    ImageView chanelUpButton;
    ImageView chanelDownButton;
    Button padOkButton;
    /**
     * Kept after the first inflation, so a repeated onCreateView hands back the same view without
     * wiring the buttons again.
     */
    View rootView;
    Context context;
    IrEmitter irTransmitter;
    /**
     * View id to converted pattern text. Because the array is raw, get yields Object and
     * sendIrCode goes through String.valueOf.
     */
    SparseArray irCodes;
    ConstraintLayout topLayout;
    NoIrDialogHelper helper;

    /**
     * Depends on rootView being inflated already, since all lookups use it. The map is filled
     * before any listener is set.
     */
    private void setupViews() {
        helper = new NoIrDialogHelper(this.getActivity());
        powerButton = rootView.findViewById(R.id.power);
        volDownButton = rootView.findViewById(R.id.voldown);
        volUpButton = rootView.findViewById(R.id.volup);
        chanelUpButton = rootView.findViewById(R.id.chanel_up);
        chanelDownButton = rootView.findViewById(R.id.chanel_down);
        padOkButton = rootView.findViewById(R.id.pad_ok);

        topLayout = rootView.findViewById(R.id.top_layout);
        // Hides the top section of the shared layout for this remote.
        topLayout.setVisibility(View.GONE);

        irCodes = new SparseArray<>();
        // Conversion happens once here rather than on every press. If a string cannot be parsed,
        // it is stored as given, and the failure only shows when sendIrCode parses it.
        irCodes.put(R.id.voldown, buildIrPattern("0000 006D 0000 0022 0149 00A6 0016 002B 0016 002B 0016 002B 0016 002B 0016 002B 0016 002B 0016 002B 0016 002B 0016 006F 0016 006F 0016 002B 0016 006F 0016 002B 0016 006F 0016 002B 0016 002B 0016 002B 0016 006F 0016 002B 0016 006F 0016 006F 0016 002B 0016 002B 0016 006F 0016 006F 0016 002B 0016 006F 0016 002B 0016 002B 0016 006F 0016 006F 0016 002B 0016 0909"));
        irCodes.put(R.id.volup, buildIrPattern("0000 006D 0000 0022 0149 00A6 0016 002B 0016 002B 0016 002B 0016 002B 0016 002B 0016 002B 0016 002B 0016 002B 0016 006F 0016 006F 0016 002B 0016 006F 0016 002B 0016 006F 0016 002B 0016 002B 0016 002B 0016 006F 0016 006F 0016 006F 0016 002B 0016 002B 0016 006F 0016 006F 0016 006F 0016 002B 0016 002B 0016 002B 0016 006F 0016 006F 0016 002B 0016 002B 0016 0909"));
        irCodes.put(R.id.chanel_up, buildIrPattern("0000 006D 0000 0022 0149 00A6 0016 002B 0016 002B 0016 002B 0016 002B 0016 002B 0016 002B 0016 002B 0016 002B 0016 006F 0016 006F 0016 002B 0016 006F 0016 002B 0016 006F 0016 002B 0016 002B 0016 002B 0016 006F 0016 002B 0016 002B 0016 002B 0016 002B 0016 006F 0016 006F 0016 006F 0016 002B 0016 006F 0016 006F 0016 006F 0016 006F 0016 002B 0016 002B 0016 0909"));
        irCodes.put(R.id.chanel_down, buildIrPattern("0000 006D 0000 0022 0149 00A6 0016 002B 0016 002B 0016 002B 0016 002B 0016 002B 0016 002B 0016 002B 0016 002B 0016 006F 0016 006F 0016 002B 0016 006F 0016 002B 0016 006F 0016 002B 0016 002B 0016 002B 0016 006F 0016 002B 0016 006F 0016 002B 0016 002B 0016 006F 0016 006F 0016 006F 0016 002B 0016 006F 0016 002B 0016 006F 0016 006F 0016 002B 0016 002B 0016 0909"));
        irCodes.put(R.id.power, buildIrPattern("0000 006D 0000 0022 0149 00A6 0016 002B 0016 002B 0016 002B 0016 002B 0016 002B 0016 002B 0016 002B 0016 002B 0016 006F 0016 006F 0016 002B 0016 006F 0016 002B 0016 006F 0016 002B 0016 002B 0016 002B 0016 002B 0016 002B 0016 002B 0016 002B 0016 002B 0016 006F 0016 006F 0016 006F 0016 006F 0016 006F 0016 006F 0016 006F 0016 006F 0016 002B 0016 002B 0016 0909"));
        irCodes.put(R.id.pad_ok, buildIrPattern("0000 006D 0000 0022 0149 00A6 0016 002B 0016 002B 0016 002B 0016 002B 0016 002B 0016 002B 0016 002B 0016 002B 0016 006F 0016 006F 0016 002B 0016 006F 0016 002B 0016 006F 0016 002B 0016 002B 0016 002B 0016 006F 0016 006F 0016 002B 0016 002B 0016 002B 0016 006F 0016 006F 0016 006F 0016 002B 0016 002B 0016 006F 0016 006F 0016 006F 0016 002B 0016 002B 0016 0909"));

        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        chanelUpButton.setOnClickListener(this);
        chanelDownButton.setOnClickListener(this);
        padOkButton.setOnClickListener(this);
    }

    /**
     * Rebuilds transmit arguments from the stored text: field 0 is the carrier, the rest are
     * durations. For "38028,578,60822," the split yields three fields (String.split drops the
     * empty tail), giving the array {578, 60822} and carrier 38028.
     */
    private void sendIrCode(int key) {
        try {
            if (irTransmitter.hasIrEmitter()) {
                // An unmapped key becomes the text "null". Its parseInt throws
                // NumberFormatException, which the general catch handles.
                String pattern = String.valueOf(this.irCodes.get(key));
                String[] parts = pattern.split(",");
                // Sized one below parts because parts[0] is the carrier and is passed to transmit
                // separately.
                int[] pattern_array = new int[parts.length - 1];
                for (int i = 0; i < pattern_array.length; i++) {
                    pattern_array[i] = Integer.parseInt(parts[i + 1]);
                }
                this.irTransmitter.transmit(Integer.parseInt(parts[0]), pattern_array);
            } else {
                // Reporting no emitter logs and shows the dialog, but gives no toast.
                Log.e("LOG", "not supported options");
                helper.showNoIrDialog();

            }
        } catch (NullPointerException e) {
            // The two catch blocks behave identically, with dialog and long toast, so a malformed
            // pattern and a transmit failure cannot be told apart on screen.
            helper.showNoIrDialog();
            Toast.makeText(this.context, this.getResources().getString(R.string.opps_something_went_wrong),
                    Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            helper.showNoIrDialog();
            Toast.makeText(this.context, this.getResources().getString(R.string.opps_something_went_wrong),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reassigned on every call, even when rootView is reused.
        this.context = this.getActivity();
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            setupViews();
            ConsumerIrManager irManager = (ConsumerIrManager) this.context.getSystemService(Context.CONSUMER_IR_SERVICE);
            // Built after the listeners exist; sendIrCode only reads irTransmitter when a button
            // is pressed.
            this.irTransmitter = IrEmitter.create(this.context);
            // Exceptions from the emitter probe are swallowed, so the view is still returned even
            // if the probe fails.
            try {
                this.irTransmitter.hasIrEmitter();
            } catch (Exception e) {
            }

            ConsumerIrManager.CarrierFrequencyRange[] freqs;
            try {
                if (this.irTransmitter.hasIrEmitter()) {

                    freqs = this.irTransmitter.getCarrierFrequencies();
                    for (ConsumerIrManager.CarrierFrequencyRange range : freqs) {
                        int minFreq = range.getMinFrequency();
                        int maxFreq = range.getMaxFrequency();
                    }
                }
            } catch (Exception e) {
            }


        }
        return this.rootView;
    }

    // Converts a Pronto hex code into a comma-separated list: carrier frequency first, then the pulse durations.
    // On a parse failure the input is returned unchanged.
    protected String buildIrPattern(String raw) {
        // Initialised to raw so that a failure anywhere returns the input as it was.
        String irPattern = raw;
        try {
            // Wrapped in an ArrayList because the list from Arrays.asList is fixed-size and remove
            // would throw.
            List<String> items = new ArrayList<>(Arrays.asList(raw.split(" ")));
            // The first word is discarded, and the word after it is parsed as the hex carrier
            // word.
            items.remove(0);
            int frequency = Integer.parseInt(items.remove(0), 16);
            // Two more header words are dropped, so every word that follows, the last gap
            // included, counts as a duration.
            items.remove(0);
            items.remove(0);
            for (int i = 0; i < items.size(); i++) {
                // Each word is read as hex and scaled by the carrier period, frequency * 0.241246:
                // at 006D 0x0016 (22) becomes 578, 0x0909 (2313) becomes 60822. Even 0xFFFF gives
                // only 1723296, well inside int range.
                items.set(i, Integer.toString((int) (Integer.parseInt(items.get(i), 16) * frequency * 0.241246)));
            }
            // The carrier goes in front as 1000000 / (frequency * 0.241246). With 006D (109) that
            // gives 1000000 / 26.2958, which truncates to 38028.
            items.add(0, Integer.toString((int) (1000000.0d / (((double) frequency) * 0.241246d))));
            // Every value is followed by a comma, as in "38028,578,"; the trailing one is ignored
            // by the split in sendIrCode.
            irPattern = "";
            for (String s : items) {
                irPattern = irPattern + s + ",";
            }
        } catch (Exception e) {

        }
        return irPattern;
    }

    /**
     * Transmits, then vibrates regardless of the outcome, because sendIrCode handles its own
     * errors without rethrowing.
     */
    public void sendKey(int key) {
        try {
            this.sendIrCode(key);
        } catch (Exception e) {

        }
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // API 26 and later get a one-shot VibrationEffect of 100 ms at default amplitude; earlier
        // versions use the duration-only call.
        if (Build.VERSION.SDK_INT >= 26) {
            v.vibrate(VibrationEffect.createOneShot(
                    100,
                    VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(100);
        }
    }

    @Override
    public void onClick(View v) {
        // The clicked id is passed on unchanged as the key; an id not among these six leads to no
        // action.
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
