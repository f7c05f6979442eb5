/*
 * Builds a six-button infrared remote screen. onCreateView inflates the layout once, and initViews
 * finds the buttons, hides the top layout, converts each button's hex code with parseIrString into
 * a comma-separated integer string stored in irCodes under the button's view id, and makes this
 * fragment their click listener. A click runs onClick, then pressKey, then transmitCode, which
 * splits the stored string and passes the first value and the remaining pattern to the IrEmitter.
 * When no emitter is reported or sending throws, a dialog from NoIrDialogHelper is shown, and
 * every press ends with a 100 ms vibration.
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

public class IxvaDexFragment13 extends Fragment implements View.OnClickListener {

    /**
     * Set on the first onCreateView call; while it is non-null, later calls return the same view
     * without repeating the lookups or the code conversion.
     */
    View rootView;
    ImageView powerView;
    ImageView volDownView;
    ImageView volUpView;
    ImageView chanelUpView;
    ImageView chanelDownView;
    Button padOkView;
    /**
     * Keys are view ids and values are the Strings from parseIrString, read back in transmitCode
     * through String.valueOf.
     */
    SparseArray irCodes;
    /**
     * Assigned in onCreateView only after initViews has run, so it is null until the first view
     * creation finishes.
     */
    IrEmitter irTransmitter;
    Context context;
    NoIrDialogHelper feedback;
    ConstraintLayout topLayout;

    /**
     * Needs rootView already inflated, because every lookup goes through it.
     */
    private void initViews() {
        feedback = new NoIrDialogHelper(getActivity());
        powerView = rootView.findViewById(R.id.power);
        volDownView = rootView.findViewById(R.id.voldown);
        volUpView = rootView.findViewById(R.id.volup);
        chanelUpView = rootView.findViewById(R.id.chanel_up);
        chanelDownView = rootView.findViewById(R.id.chanel_down);
        padOkView = rootView.findViewById(R.id.pad_ok);
        topLayout = rootView.findViewById(R.id.top_layout);
        topLayout.setVisibility(View.GONE);

    
        // Each code is converted once here, so a click only has to split a ready string instead of
        // reparsing hex.
        irCodes = new SparseArray();
        irCodes.put(R.id.voldown, parseIrString("0000 006C 0022 0002 015B 00AD 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0041 0016 0041 0016 0041 0016 0041 0016 05F7 015B 0057 0016 0E6C"));
        irCodes.put(R.id.volup, parseIrString("0000 006C 0022 0002 015B 00AD 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 0016 0016 0016 0016 0041 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0041 0016 0041 0016 0016 0016 0041 0016 0041 0016 0041 0016 05F7 015B 0057 0016 0E6C"));
        irCodes.put(R.id.chanel_up, parseIrString("0000 006C 0022 0002 015B 00AD 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 0016 0016 0041 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0041 0016 0016 0016 0041 0016 0041 0016 0041 0016 0041 0016 05F7 015B 0057 0016 0E6C"));
        irCodes.put(R.id.chanel_down, parseIrString("0000 006C 0022 0002 015B 00AD 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 05F7 015B 0057 0016 0E6C"));
        irCodes.put(R.id.power, parseIrString("0000 006C 0022 0002 015B 00AD 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0041 0016 0041 0016 0041 0016 05F7 015B 0057 0016 0E6C"));
        irCodes.put(R.id.pad_ok, parseIrString(""));

        // All six buttons share this fragment as listener, and onClick tells them apart by view
        // id.
        powerView.setOnClickListener(this);
        volDownView.setOnClickListener(this);
        volUpView.setOnClickListener(this);
        chanelUpView.setOnClickListener(this);
        chanelDownView.setOnClickListener(this);
        padOkView.setOnClickListener(this);

    }

    /**
     * Expects the irCodes value for buttonCode to be "first,second,...", where the first value
     * goes to transmit on its own and the rest form the pattern array.
     */
    private void transmitCode(int buttonCode) {
        try {
            if (irTransmitter.hasIrEmitter()) {
                // A missing key makes get return null and String.valueOf give "null", so the
                // parseInt below throws and the generic catch handles it.
                String irCode = String.valueOf(irCodes.get(buttonCode));
                // String.split drops trailing empty strings, so the comma parseIrString appends
                // after the last value adds no element.
                String[] irCodeSaved = irCode.split(",");
                // One shorter than the split array because element 0 is passed separately; for
                // "38380,416,..." the pattern starts with 416.
                int pattern[] = new int[irCodeSaved.length - 1];
                for (int i = 0; i < pattern.length; i++) {
                    pattern[i] = Integer.parseInt(irCodeSaved[i + 1]);
                }
                irTransmitter.transmit(Integer.parseInt(irCodeSaved[0]), pattern);
            } else {
                Log.e("LOG", "not supported options");
                feedback.showNoIrDialog();
            }
        } catch (NullPointerException e) {
            feedback.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            feedback.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Refreshed on every call, because the toast in transmitCode and the vibrator lookup in
        // pressKey both read this field.
        context = getActivity();
        if (rootView == null) {
            // Inflated with attachToRoot false; the fragment framework attaches the returned view.
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            initViews();

            ConsumerIrManager irManager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            // Created after initViews, so clicks that arrive before this line would find
            // irTransmitter null.
            irTransmitter = IrEmitter.create(context);

            try {
                irTransmitter.hasIrEmitter();

                if (irTransmitter.hasIrEmitter()) {
                    ConsumerIrManager.CarrierFrequencyRange[] carrierFreqs = irTransmitter.getCarrierFrequencies();
                    for (ConsumerIrManager.CarrierFrequencyRange freq : carrierFreqs) {
                        int min = freq.getMinFrequency();
                        int max = freq.getMaxFrequency();
                    }
                }
            } catch (Exception e) {
            }
        }

        return rootView;
    }



    /**
     * Input is space-separated hex. Drops the first token, reads the second as the frequency word,
     * drops the next two and scales each remaining value by word × 0.241246. If any step throws,
     * the input comes back unchanged, because the result is rebuilt only after parsing succeeds.
     */
    protected String parseIrString(String irMainString) {
        // Starts as the input so that the catch below can return it as it is.
        String correctIrCode = irMainString;

        try {
            String[] irStringArray = irMainString.split(" ");
            final List<String> list = new ArrayList<>(Arrays.asList(irStringArray));
            // Removes the leading word, which is neither a duration nor the frequency word.
            list.remove(0);
            // Read as hex, so 006C becomes 108.
            int irFrequency = Integer.parseInt(list.remove(0), 16);
            list.remove(0); //Remove length of sequence 1
            list.remove(0); //Remove length of sequence 2

            for (int i = 0; i < list.size(); i++) {
                // For example, at 006C 0010 (16) becomes 416.
                int irValues = (int) (Integer.parseInt(list.get(i), 16) * irFrequency * 0.241246);
                list.set(i, Integer.toString(irValues));
            }

            // With 006C the factor is 108 × 0.241246 ≈ 26.0546, and 1000000 / 26.0546 truncates to
            // 38380, which is inserted at the front as the value transmitCode passes first.
            int khzHz = 1000000;
            double irFreguency = (irFrequency * 0.241246);
            double timeperiod = khzHz / irFreguency;
            list.add(0, Integer.toString((int) timeperiod));

            // Cleared here, after every value has already parsed, before the joined text is built.
            correctIrCode = "";
            for (String s : list) {
                // Each value is followed by a comma, including the last one; transmitCode's split
                // ignores that trailing comma.
                correctIrCode += s + ",";

            }
        } catch (Exception e) {

        }

        return correctIrCode;
    }

    /**
     * Any exception from transmitCode is swallowed here, so the vibration below runs after every
     * press, including failed or unsupported ones.
     */
    public void pressKey(int id) {
        try {
            transmitCode(id);
        } catch (Exception e) {

        }

        // Vibrate for 100 milliseconds
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect exists from API 26 (O); older releases take the deprecated vibrate(long)
        // with the same 100 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(100);
        }
    }

    @Override
    public void onClick(View view) {
        // Each listed id is forwarded to pressKey unchanged, and a view whose id is not listed
        // does nothing.
        if (view.getId() == R.id.power) {
            pressKey(R.id.power);
        } else if (view.getId() == R.id.voldown) {
            pressKey(R.id.voldown);
        } else if (view.getId() == R.id.volup) {
            pressKey(R.id.volup);
        } else if (view.getId() == R.id.chanel_up) {
            pressKey(R.id.chanel_up);
        } else if (view.getId() == R.id.chanel_down) {
            pressKey(R.id.chanel_down);
        } else if (view.getId() == R.id.pad_ok) {
            pressKey(R.id.pad_ok);
        }
    }
}
