/*
 * A fragment with IR remote buttons that send fixed codes through IrEmitter and vibrate on each
 * press. onCreateView inflates the layout once. initViews then wires the buttons, hides the top
 * layout, and fills irCodes by converting each hex code with parseIrPattern into comma-separated
 * text keyed by view id. A click passes through onClick and pressButton to transmitCode, which
 * splits that text into a carrier frequency and an int pattern. A missing emitter shows
 * NoIrDialogHelper's dialog, and any exception shows the dialog plus a toast.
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

public class RemoteVariantTwoFragment extends Fragment implements View.OnClickListener {

    ImageView power, volDown, volUp, channelUp, channelDown;
    Button padOk;
    IrEmitter transmitter;
    /**
     * Raw SparseArray from view id to converted code text, or to the original hex text if
     * conversion threw.
     */
    SparseArray irCodes;
    NoIrDialogHelper errorHandler;

    /**
     * Reassigned from getActivity() on every onCreateView; the toasts and vibrator depend on it.
     */
    Context context;

    ConstraintLayout topLayout;
    /**
     * Cached so that inflation, wiring and emitter creation run only on the first onCreateView.
     */
    View rootView;

    /**
     * rootView must already be inflated; every id looked up here must exist, or the listener calls
     * below throw on a null view.
     */
    private void initViews() {
        errorHandler = new NoIrDialogHelper(getActivity());

        power = rootView.findViewById(R.id.power);
        volDown = rootView.findViewById(R.id.voldown);
        volUp = rootView.findViewById(R.id.volup);
        channelUp = rootView.findViewById(R.id.chanel_up);
        channelDown = rootView.findViewById(R.id.chanel_down);
        padOk = rootView.findViewById(R.id.pad_ok);

        topLayout = rootView.findViewById(R.id.top_layout);
        // GONE hides the view and also frees its layout space.
        topLayout.setVisibility(View.GONE);

        // Each code is stored as text and re-parsed by transmitCode on every press.
        irCodes = new SparseArray();
        // In these codes the third token is "0000" and the fourth is the count. Both are dropped
        // unread, so every token after them becomes one pattern value; the carrier comes from
        // "0073", giving 36044.
        irCodes.put(R.id.voldown, parseIrPattern("0000 0073 0000 000B 0022 0023 0021 0023 0043 0022 0022 0023 0022 0023 0021 0023 0021 0045 0043 0022 0022 0045 0044 0045 0022 0DAD"));
        irCodes.put(R.id.volup, parseIrPattern("0000 0073 0000 000B 0021 0022 0022 0022 0043 0023 0021 0023 0021 0022 0022 0022 0022 0045 0043 0023 0021 0045 0043 0022 0022 0DCE"));
        irCodes.put(R.id.chanel_up, parseIrPattern("0000 0073 0000 000C 0022 0022 0043 0023 0021 0023 0022 0023 0021 0023 0022 0023 0022 0022 0021 0045 0022 0022 0021 0023 0043 0023 0022 0DCF"));
        irCodes.put(R.id.chanel_down, parseIrPattern("0000 0073 0000 000C 0021 0023 0043 0023 0022 0023 0022 0022 0021 0023 0021 0023 0021 0022 0022 0045 0021 0022 0043 0045 0022 0023 0021 0DAD"));
        irCodes.put(R.id.power, parseIrPattern("0000 0073 0000 000C 0022 0023 0043 0022 0022 0022 0022 0023 0022 0023 0021 0023 0021 0045 0043 0022 0022 0023 0022 0023 0022 0022 0021 0DCE"));
        irCodes.put(R.id.pad_ok, parseIrPattern("0000 0073 0000 000B 0022 0022 0021 0023 0043 0023 0022 0023 0021 0023 0021 0023 0021 0045 0043 0045 0044 0022 0021 0023 0021 0DCE"));


        // Only these six views route to onClick.
        power.setOnClickListener(this);
        volDown.setOnClickListener(this);
        volUp.setOnClickListener(this);
        channelUp.setOnClickListener(this);
        channelDown.setOnClickListener(this);

        padOk.setOnClickListener(this);
    }

    /**
     * Takes the stored text for viewId, splits it on commas, and reads part 0 as the frequency and
     * the rest as the pattern. String.split drops the empty part after the trailing comma, so no
     * bad last value appears.
     */
    private void transmitCode(int viewId) {
        try {
            if (transmitter.hasIrEmitter()) {
                // A missing key gives Object null, which String.valueOf turns into "null";
                // parseInt then throws and the generic catch handles it.
                String s = String.valueOf(irCodes.get(viewId));

                // Text that was never converted contains no commas, so it stays one part and fails
                // at parseInt.
                String[] s_arr = s.split(",");

                int freq = Integer.parseInt(s_arr[0]);
                // One slot per part after the frequency; data[i] is read from part i + 1.
                int[] data = new int[s_arr.length - 1];

                int k = 0;
                for (int i = 0; i < data.length; i++) {
                    k = 1 + i;
                    data[i] = Integer.parseInt(s_arr[k]);
                }

                // Runs only after every part has parsed, so a code with a bad value is never
                // partly sent.
                transmitter.transmit(freq, data);
            } else {
                Log.e("LOG", "not supported options");
                errorHandler.showNoIrDialog();
            }
        } catch (NullPointerException e) {
            // This branch and the next both show the dialog and a long toast; this one catches a
            // null transmitter or irCodes.
            errorHandler.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            errorHandler.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Setup happens only while rootView is null; later calls return the cached view after
     * refreshing context.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // Prevents listeners, codes and the transmitter from being rebuilt on later calls.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            initViews();


            ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);

            // transmitCode uses this on each press; it stays null until this runs.
            transmitter = IrEmitter.create(context);
            // Exceptions from the hasIrEmitter and frequency queries are swallowed so rootView is
            // still returned.
            try {
                transmitter.hasIrEmitter();
                if (transmitter.hasIrEmitter()) {
                    ConsumerIrManager.CarrierFrequencyRange[] freqs = transmitter.getCarrierFrequencies();

                    for (ConsumerIrManager.CarrierFrequencyRange a : freqs) {
                        a.getMinFrequency();
                        a.getMaxFrequency();


                    }


                }
            } catch (Exception e) {

            }


        }
        return rootView;
    }


    // Converts a space-separated hex IR code into a "frequency,duration,...," string;
    // on failure the input is returned unchanged.
    protected String parseIrPattern(String irData) {
        // Filled by concatenation, with one "value," per element.
        String out = "";
        List<String> temp;
        int hex, carrier;

        try {
            temp = new ArrayList<>(Arrays.asList(irData.split(" ")));

            // The first token is dropped; the carrier comes from the second.
            temp.remove(0);
            // Worked example: "0073" parses to 115.
            carrier = Integer.parseInt(temp.remove(0), 16);
//            searching for a frequency of irData
            double nameBitTime = 0.241246;
            // 115 × 0.241246 = 27.743, and 1000000 / 27.743 = 36044.7, which the cast truncates to
            // 36044.
            carrier = (int) (1000000 / (carrier * nameBitTime));


            // The third and fourth tokens are removed without being read, so the pattern length
            // follows the remaining token count.
            temp.remove(0);
            temp.remove(0);

            // Each remaining token is multiplied by the period 1000000.0 / carrier. "0022" is 34,
            // giving 943, and "0DAD" is 3501, giving 97131.
            for (int i = 0; i < temp.size(); i++) {
                hex = Integer.parseInt(temp.get(i), 16);
                // With a period of 27.744, "0043" (67) gives 1858.8, truncated to 1858.
                Integer num = (int) (hex * (1000000.0 / carrier));
                String str = Integer.toString(num);
                temp.set(i, str);
            }
            // Inserted at index 0 so transmitCode reads it as part 0.
            Integer num = carrier;
            String str = Integer.toString(num);
            temp.add(0, str);
            // Each element, the last included, gets a trailing comma, as in
            // "36044,943,971,...,97131,".
            for (String s : temp) {
                out += s + ",";
            }
            return out;

        } catch (Exception e) {
            return irData;
        }
    }


    /**
     * Exceptions from transmitCode are swallowed so that the 100 ms vibration below still runs.
     */
    public void pressButton(int id) {
        try {
            transmitCode(id);
        } catch (Exception e) {

        }
        // This runs outside the try, so a null context throws here.
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect exists from API 26 (O); older releases take the millisecond duration
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            //deprecated in API 26
            v.vibrate(100);
        }
    }

    @Override
    public void onClick(View view) {
        // Each branch forwards the id it matched, so the chain only filters for the six wired
        // buttons; other ids are ignored.
        int id = view.getId();
        if (id == R.id.power) {
            pressButton(R.id.power);
        } else if (id == R.id.voldown) {
            pressButton(R.id.voldown);
        } else if (id == R.id.volup) {
            pressButton(R.id.volup);
        } else if (id == R.id.chanel_up) {
            pressButton(R.id.chanel_up);
        } else if (id == R.id.chanel_down) {
            pressButton(R.id.chanel_down);
        } else if (id == R.id.pad_ok) {
            pressButton(R.id.pad_ok);
        }
    }
}
