/*
 * Shows a six-button infrared remote (power, volume down/up, channel up/down, OK) and sends a
 * stored code for each press. The first onCreateView inflates the layout and calls initViews,
 * which runs every hex code through parseIrPattern and stores the resulting "frequency,value,..."
 * string in irCodes under the button's view id; IrEmitter.create supplies the emitter right after.
 * A click goes through onClick, then pressKey, then sendIrCode, which splits the stored string
 * back into integers and calls transmit, after which pressKey vibrates. Any failure in lookup,
 * parsing or transmission ends in the no-IR dialog and a toast instead of propagating.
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

public class RemoteFragment2 extends Fragment implements View.OnClickListener {

    /**
     * Cached layout root; once non-null, onCreateView skips inflation and initViews, so bindings
     * and the code table are built only once per fragment instance.
     */
    View rootView;
    /**
     * Reassigned from getActivity() on every onCreateView; used for system services and toasts.
     */
    Context context;
    /**
     * Null until onCreateView creates it, which happens after initViews has run.
     */
    IrEmitter irHelper;

    ImageView power, volDown, volUp, channelUp, channelDown;
    Button padOk;
    ConstraintLayout topLayout;

    /**
     * Raw SparseArray keyed by button view id; each value is the String returned by
     * parseIrPattern, or the original hex text if parsing failed.
     */
    SparseArray irCodes;
    NoIrDialogHelper errorHelper;

    /**
     * Requires rootView to be inflated, since every lookup goes through it; the top layout is
     * hidden so only the button area shows.
     */
    private void initViews() {
        errorHelper = new NoIrDialogHelper(getActivity());

        power = rootView.findViewById(R.id.power);
        volDown = rootView.findViewById(R.id.voldown);
        volUp = rootView.findViewById(R.id.volup);
        channelUp = rootView.findViewById(R.id.chanel_up);
        channelDown = rootView.findViewById(R.id.chanel_down);
        padOk = rootView.findViewById(R.id.pad_ok);

        topLayout = rootView.findViewById(R.id.top_layout);
        topLayout.setVisibility(View.GONE);

        // Each code is converted once here, so a click only splits the stored string and never
        // parses hex again.
        irCodes = new SparseArray<String>();
        irCodes.put(R.id.voldown, parseIrPattern("0000 006D 0022 0002 0154 00AB 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0606 0154 0055 0015 0E4D"));
        irCodes.put(R.id.volup, parseIrPattern("0000 006D 0022 0002 0154 00AA 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0606 0154 0055 0015 0E4D"));
        irCodes.put(R.id.chanel_up, parseIrPattern("0000 006D 0022 0002 0154 00AA 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0606 0154 0055 0015 0E4D"));
        irCodes.put(R.id.chanel_down, parseIrPattern("0000 006D 0022 0002 0154 00AA 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0606 0154 0055 0015 0E4C"));
        irCodes.put(R.id.power, parseIrPattern("0000 006D 0022 0002 0154 00AA 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0606 0154 0055 0015 0E4D"));
        irCodes.put(R.id.pad_ok, parseIrPattern("0000 006D 0022 0002 0154 00AA 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0606 0154 0055 0015 0E4C"));

        // All six buttons share this fragment as listener; onClick tells them apart by view id.
        power.setOnClickListener(this);
        volDown.setOnClickListener(this);
        volUp.setOnClickListener(this);
        channelUp.setOnClickListener(this);
        channelDown.setOnClickListener(this);
        padOk.setOnClickListener(this);

    }


    /**
     * Rebuilds the carrier value and int pattern from the stored string and hands both to
     * transmit. Example: a stored "38028,420,..." gives 38028 as the first argument and [420, ...]
     * as the pattern.
     */
    private void sendIrCode(int type_Id) {
        try {
            if (irHelper.hasIrEmitter()) {
                // Because irCodes is raw, get returns Object; for an id with no entry
                // String.valueOf yields "null", and parsing that below throws
                // NumberFormatException, which the generic catch handles.
                String patternString = String.valueOf(irCodes.get(type_Id));
                // The trailing comma left by parseIrPattern creates no empty element, because
                // String.split drops trailing empty strings.
                String[] seperated = patternString.split(",");
                // One slot fewer than the split, as element 0 is the frequency. If parseIrPattern
                // returned its unparsed input there is no comma, the array is empty and parsing
                // element 0 throws.
                int[] ir_pattern = new int[seperated.length - 1];
                for (int i = 0; i < ir_pattern.length; i++)
                    ir_pattern[i] = Integer.parseInt(seperated[i + 1]);
                irHelper.transmit(Integer.parseInt(seperated[0]), ir_pattern);

            } else {
                // Without an emitter nothing is sent; the error is logged and the dialog shown.
                Log.e("LOG", "not supported options");

                errorHelper.showNoIrDialog();
            }
        } catch (NullPointerException e2) {
            errorHelper.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            errorHelper.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // Inflating only on the first call means a recreated view reuses the same root and
        // listeners.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);

            initViews();
            ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            irHelper = IrEmitter.create(context);


            // Exceptions from querying the emitter or its carrier ranges are swallowed so view
            // creation still completes.
            try {
                boolean hasEmitter = irHelper.hasIrEmitter();
                if (irHelper.hasIrEmitter()) {
                    for (ConsumerIrManager.CarrierFrequencyRange c : irHelper.getCarrierFrequencies()) {
                        c.getMinFrequency();
                        c.getMaxFrequency();
                    }
                }
            } catch (Exception exception) {
            }
        }

        return rootView;
    }

    // Converts a space-separated hex IR code into "frequency,duration,duration,..."; returns the input unchanged if it cannot be parsed.
    protected String parseIrPattern(String irPatternString) {
        try {
            String iR = "";
            // Copied into an ArrayList because the fixed-size list from Arrays.asList rejects
            // remove and indexed add.
            List<String> hexCmdStr = new ArrayList<>(Arrays.asList(irPatternString.split(" ")));
            // Word 0 is dropped, word 1 is read as the frequency, and words 2 and 3 are dropped,
            // so only words from index 4 onward become values.
            hexCmdStr.remove(0);
            int frequency = Integer.parseInt(hexCmdStr.remove(0), 16);
            hexCmdStr.remove(0);
            hexCmdStr.remove(0);
            for (int i = 0; i < hexCmdStr.size(); i++) {
                int param = Integer.parseInt(hexCmdStr.get(i), 16);
                // Every remaining word is scaled by the carrier period, frequency * 0.241246, so
                // at 0x006D 0x0010 (16) becomes 420. sendIrCode passes these values to transmit
                // unchanged.
                param *= frequency * 0.241246;
                hexCmdStr.set(i, Integer.toString(param));
            }
            final double calculatedFreqFactor = 0.241246;
            // Example: 0x006D is 109, 109 × 0.241246 ≈ 26.2958, and 1000000 / 26.2958 ≈ 38028.9,
            // truncated to 38028. A frequency word of 0 makes every value 0 and the division
            // Infinity, which the int cast turns into Integer.MAX_VALUE.
            int newFrequency = (int) (1000000.0d / (((double) frequency) * calculatedFreqFactor));
            hexCmdStr.add(0, Integer.toString(newFrequency)); //carrier frequency goes first
            // Each value is followed by a comma, so the result always ends with one.
            for (String code : hexCmdStr)
                iR = iR + code + ",";
            return iR;
        } catch (Exception e) {

            // Too few words or a non-hex word lands here; the untouched input then fails in
            // sendIrCode and triggers the dialog.
            return irPatternString;
        }
    }

    /**
     * Vibrates for 100 ms after every press, whether or not the code was sent; exceptions escaping
     * sendIrCode, including any from its error handling, are swallowed here.
     */
    public void pressKey(int type) {
        try {
            sendIrCode(type);
        } catch (Exception e) {

        }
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
        // Only the six known ids are forwarded, each unchanged since the view id is also the
        // irCodes key; clicks from any other view do nothing.
        int type_Id = v.getId();

        if (type_Id == R.id.power) {

            pressKey(R.id.power);
        }

        else if (type_Id == R.id.voldown) {

            pressKey(R.id.voldown);

        }

        else if (type_Id == R.id.volup) {

            pressKey(R.id.volup);

        }

        else if (type_Id == R.id.chanel_up) {

            pressKey(R.id.chanel_up);

        }

        else if (type_Id == R.id.chanel_down) {

            pressKey(R.id.chanel_down);

        }

        else if (type_Id == R.id.pad_ok) {

            pressKey(R.id.pad_ok);

        }


    }


}
