/*
 * Shows a six-key infrared remote and sends a fixed Pronto code for whichever key is tapped. On
 * first view creation, setupViews hides the top layout, converts each Pronto string with
 * parseIrCode into a comma-separated "frequency,duration,..." string stored under its button's
 * view id, and makes the fragment the click listener for all six keys. onClick forwards the tapped
 * id to pressKey, which calls sendIr to turn that string back into a carrier frequency and an int
 * pattern for the IrEmitter, then vibrates briefly. When no emitter is reported or sending fails,
 * the no-IR dialog is shown instead.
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
 * Same six-button remote as IxvaDexFragment2 with a different code set; view ids double as keys
 * into irCodes.
 */
public class IxvaDexAltFragment extends Fragment implements View.OnClickListener {

    /**
     * Created in setupViews, so it exists before any click can reach sendIr.
     */
    NoIrDialogHelper errorHandler;
    View rootView;
    IrEmitter transmitter;
    Context context;
    ImageView powerButton, volDownButton, volUpButton, channelDownButton, channelUpButton;
    Button okButton;
    ConstraintLayout topLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Refreshed on every call, even when the cached view is reused; pressKey and sendIr read
        // it for the vibrator and the toasts.
        context = getActivity();
        // The layout is inflated and setupViews runs only while rootView is null, so later calls
        // return the same view with its listeners and code table already in place.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            setupViews();

            ConsumerIrManager irManager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            // Created only on first inflation, after setupViews; sendIr and pressKey assume it is
            // set, which holds because clicks can only arrive once this view has been returned.
            transmitter = IrEmitter.create(context);
            try {
                boolean hasIrEmitter = transmitter.hasIrEmitter();
                if (transmitter.hasIrEmitter()) {
                    ConsumerIrManager.CarrierFrequencyRange[] freqs = transmitter.getCarrierFrequencies();
                    for (ConsumerIrManager.CarrierFrequencyRange range : freqs) {
                        int minFreq = range.getMinFrequency();
                        int maxFreq = range.getMaxFrequency();
                    }
                }
            } catch (Exception e) {

            }
        }
        return rootView;
    }

    private void setupViews() {
        errorHandler = new NoIrDialogHelper(getActivity());

        powerButton = rootView.findViewById(R.id.power);
        volDownButton = rootView.findViewById(R.id.voldown);
        volUpButton = rootView.findViewById(R.id.volup);
        channelUpButton = rootView.findViewById(R.id.chanel_up);
        channelDownButton = rootView.findViewById(R.id.chanel_down);
        okButton = rootView.findViewById(R.id.pad_ok);


        topLayout = rootView.findViewById(R.id.top_layout);
        topLayout.setVisibility(View.GONE);

        // Keys are the same R.id values that onClick tests, so a view id passes unchanged through
        // pressKey and sendIr as the lookup key; values are parseIrCode output, computed once here
        // rather than on each press.
        irCodes = new SparseArray<String>();

        irCodes.put(R.id.voldown,
                parseIrCode("0000 006D 0000 0011 0013 003C 0014 003C 0014 003C 0014 0014 0014 0014 0014 0014 0014 003C 0014 0015 0014 0014 0014 003C 0014 0014 0014 003C 0014 0014 0014 003C 0014 0014 0014 0014 0014 0304"));

        irCodes.put(R.id.volup,
                parseIrCode("0000 006D 0000 0011 0013 003C 0014 003C 0014 003C 0014 0014 0014 0014 0014 0014 0014 003C 0014 0014 0014 0014 0014 003C 0014 0014 0014 0014 0014 0014 0014 003C 0014 0014 0014 0014 0014 0303"));

        irCodes.put(R.id.chanel_up,
                parseIrCode("0000 006D 0000 0011 0013 003C 0013 003C 0014 003C 0014 0014 0014 0014 0014 0014 0014 003C 0014 0014 0014 0014 0014 003C 0014 0014 0014 003C 0014 0014 0014 0014 0014 0014 0014 0014 0014 0304"));

        irCodes.put(R.id.chanel_down,
                parseIrCode("0000 006D 0000 0011 0013 003C 0014 003C 0014 003C 0014 0014 0014 0014 0014 0014 0014 003C 0014 0014 0014 0014 0014 003C 0014 0014 0014 0014 0014 003C 0014 0014 0014 0014 0014 0014 0014 0304"));

        irCodes.put(R.id.power,
                parseIrCode("0000 006D 0000 0011 0014 003C 0014 003C 0014 003C 0014 0014 0014 0014 0014 0014 0014 003C 0014 0014 0014 0014 0014 003C 0014 0014 0014 0014 0014 0015 0014 0014 0014 0014 0014 0014 0014 0305"));

        irCodes.put(R.id.pad_ok,
                parseIrCode("0000 006D 0000 0011 0013 003C 0014 003C 0014 003C 0014 0014 0014 0014 0014 0014 0013 003C 0014 0014 0014 0014 0014 0014 0013 003C 0014 0014 0014 0015 0014 0014 0014 0014 0014 0014 0014 0305"));


        // All six keys share this fragment as listener; onClick tells them apart by view id.
        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        channelUpButton.setOnClickListener(this);
        channelDownButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    /**
     * Raw SparseArray, so get returns Object; sendIr turns it into text by concatenating with an
     * empty string rather than casting.
     */
    SparseArray irCodes;

    /**
     * Uses an Android IR service to transmit this particular key.
     *
     * @param keyId The view id of the key to send.
     */
    private void sendIr(int keyId) {

        // Both catch blocks react identically with the dialog plus a long toast, so no exception
        // leaves this method.
        try {
            if (transmitter.hasIrEmitter()) {
                // A key with no entry yields null, which the concatenation turns into the text
                // "null"; parsing it below throws NumberFormatException and lands in the generic
                // catch.
                String s = irCodes.get(keyId) + "";
                // String.split drops trailing empty strings, so the comma parseIrCode appends
                // after the last number adds no empty element.
                String[] splited = s.split(",");

                // Slot 0 holds the carrier frequency, so the pattern is one shorter:
                // "38028,525,525," gives frequency 38028 and pattern {525, 525}.
                int[] pattern = new int[splited.length - 1];
                for (int i = 0; i < pattern.length; i++) {
                    pattern[i] = Integer.parseInt(splited[i + 1]);
                }
                // If parseIrCode returned its input unchanged there is only one part, the pattern
                // is empty, and parsing that space-separated text here throws into the generic
                // catch.
                transmitter.transmit(Integer.parseInt(splited[0]), pattern);
            } else {
                Log.e("LOG", "not supported options");
                errorHandler.showNoIrDialog();
            }
        } catch (NullPointerException e) {
            errorHandler.showNoIrDialog();
            Toast.makeText(
                    context, getResources().getString(R.string.opps_something_went_wrong),
                    Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            errorHandler.showNoIrDialog();
            Toast.makeText(
                    context, getResources().getString(R.string.opps_something_went_wrong),
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Converts a Pronto hex code into a comma-separated string: the carrier
     * frequency in Hz followed by the pattern durations.
     * Returns the input unchanged if it cannot be parsed.
     */
    protected String parseIrCode(String partialCode) {
        String finalCode = partialCode;
        try {
            // Copied into an ArrayList because the fixed-size list from Arrays.asList throws
            // UnsupportedOperationException on remove.
            List<String> codes = new ArrayList<>(Arrays.asList(partialCode.split(" ")));
            // Words are taken by position: the first is discarded, the second is the frequency
            // word, the third and fourth are dropped unread, and all the rest are treated as
            // durations, so no count in the header is checked against the number of words.
            codes.remove(0);
            String frequencyString = codes.remove(0);

            int frequency = Integer.parseInt(frequencyString, 16); // Convert hex string to integer

            codes.remove(0);
            codes.remove(0);

            // Durations are the hex value times the carrier period, frequency * 0.241246,
            // truncated; at 006D "0014" is 20 and becomes 525.
            for (int i = 0; i < codes.size(); i++) {
                int s16 = Integer.parseInt(codes.get(i), 16);
                int s10 = (int) (s16 * frequency * 0.241246);
                String s10str = Integer.toString(s10);
                codes.set(i, s10str);
            }

            // With the second word 006D, which is 109, this is 1000000 / 26.295814, about 38028.9,
            // truncated to 38028.
            int frequencyInHz = (int) ((1000000) / (frequency * .241246));
            // Prepended so sendIr finds the frequency at index 0, ahead of the durations.
            codes.add(0, Integer.toString(frequencyInHz));

            // Every value, the last included, gets a trailing comma, as in "38028,525,525,";
            // sendIr relies on split discarding it.
            finalCode = "";
            for (String tt : codes) {
                finalCode += tt + ",";
            }
        } catch (Exception e) {

        }
        return finalCode;
    }

    /**
     * Triggers the specified key.
     *
     * @param keyId The view id of the pressed key.
     */
    public void pressKey(int keyId) {
        try {
            sendIr(keyId);

        } catch (Exception e) {

        }
        // Reached whether the code was sent, the dialog was shown or sending failed, so every
        // handled press vibrates.
        Vibrator myVib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // VibrationEffect exists only from API 26; older devices use the duration-only call.
        if (Build.VERSION.SDK_INT >= 26) {
            // 100 ms one-shot; -1 is VibrationEffect.DEFAULT_AMPLITUDE, leaving strength to the
            // device.
            myVib.vibrate(VibrationEffect.createOneShot(100, -1));
        } else {
            myVib.vibrate(100);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Each branch passes on the id it matched, so only these six ids trigger a key and clicks
        // from any other view do nothing.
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
