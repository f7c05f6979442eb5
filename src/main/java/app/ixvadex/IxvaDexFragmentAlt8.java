/*
 * Runs a six-button infrared remote screen whose only difference from its sibling fragment is the
 * set of hex codes held for each button. The first onCreateView call inflates the layout, and
 * initViews wires the buttons to this fragment and fills irCodes with comma-separated integer
 * strings that parseIrString builds from hex. An IrEmitter is then created. A click flows from
 * onClick to pressKey to transmitCode, which sends the first value plus the remaining pattern, or
 * shows the NoIrDialogHelper dialog when no emitter is reported or sending fails. pressKey then
 * vibrates for 100 ms whatever the outcome.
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

public class IxvaDexFragmentAlt8 extends Fragment implements View.OnClickListener {

    /**
     * Reused across onCreateView calls; a non-null value skips inflation, view lookups, code
     * conversion and emitter creation.
     */
    View rootView;
    ImageView powerView;
    ImageView volDownView;
    ImageView volUpView;
    ImageView chanelUpView;
    ImageView chanelDownView;
    Button padOkView;
    /**
     * Maps each button's view id to the String produced by parseIrString; transmitCode reads it
     * with String.valueOf rather than a cast.
     */
    SparseArray irCodes;
    /**
     * Null until onCreateView creates it after initViews; a click before then ends in the
     * NullPointerException branch of transmitCode.
     */
    IrEmitter irTransmitter;
    Context context;
    NoIrDialogHelper feedback;
    ConstraintLayout topLayout;

    /**
     * Must run after rootView is inflated; every findViewById call here depends on it.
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

    
        // All six codes are converted here once, so a click does only string splitting and integer
        // parsing.
        irCodes = new SparseArray();
        irCodes.put(R.id.voldown, parseIrString("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 05FC 0155 0055 0015 0E4C"));
        irCodes.put(R.id.volup, parseIrString("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 05FC 0155 0055 0015 0E4C"));
        irCodes.put(R.id.chanel_up, parseIrString("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 05FC 0155 0055 0015 0E4C"));
        irCodes.put(R.id.chanel_down, parseIrString("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 05FC 0155 0055 0015 0E4C"));
        irCodes.put(R.id.power, parseIrString("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 05FC 0156 0055 0015 0E4C"));
        irCodes.put(R.id.pad_ok, parseIrString("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 05FD 0156 0055 0015 0E4F"));

        // Registering this fragment as the single listener is what routes every button through
        // onClick.
        powerView.setOnClickListener(this);
        volDownView.setOnClickListener(this);
        volUpView.setOnClickListener(this);
        chanelUpView.setOnClickListener(this);
        chanelDownView.setOnClickListener(this);
        padOkView.setOnClickListener(this);

    }

    /**
     * Splits the stored string on commas, sends element 0 as the first argument of transmit and
     * elements 1 onward as the pattern.
     */
    private void transmitCode(int buttonCode) {
        try {
            if (irTransmitter.hasIrEmitter()) {
                // For an id with no entry, get yields null and String.valueOf turns it into
                // "null", so parsing throws and the generic catch shows the dialog and toast.
                String irCode = String.valueOf(irCodes.get(buttonCode));
                // The trailing comma from parseIrString produces no empty last element, because
                // String.split removes trailing empty strings.
                String[] irCodeSaved = irCode.split(",");
                // Sized one less than the split result since index 0 is not part of the pattern;
                // for "38028,841,..." the pattern begins with 841.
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
        // Assigned on every call, since transmitCode's toast and pressKey's vibrator lookup rely
        // on it.
        context = getActivity();
        if (rootView == null) {
            // attachToRoot is false because the fragment framework adds the returned view to the
            // container itself.
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            initViews();

            ConsumerIrManager irManager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            // Comes after initViews, so the emitter does not exist until the views and code table
            // are already set up.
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
     * Takes space-separated hex words. The first is skipped, the second is the frequency word, the
     * next two are dropped, and each remaining word is multiplied by frequency word × 0.241246.
     * On any exception the original string is returned, never a partial result.
     */
    protected String parseIrString(String irMainString) {
        // Holds the input until parsing succeeds, so the catch below returns it as it is.
        String correctIrCode = irMainString;

        try {
            String[] irStringArray = irMainString.split(" ");
            final List<String> list = new ArrayList<>(Arrays.asList(irStringArray));
            // Discards the first word, which is used neither as a duration nor as the frequency
            // word.
            list.remove(0);
            // Parsed as hex, so 006D gives 109.
            int irFrequency = Integer.parseInt(list.remove(0), 16);
            list.remove(0); //Remove length of sequence 1
            list.remove(0); //Remove length of sequence 2

            for (int i = 0; i < list.size(); i++) {
                // For example, at 006D 0020 (32) becomes 841.
                int irValues = (int) (Integer.parseInt(list.get(i), 16) * irFrequency * 0.241246);
                list.set(i, Integer.toString(irValues));
            }

            // With 006D the factor is 109 × 0.241246 ≈ 26.2958, and 1000000 / 26.2958 truncates to
            // 38028, which becomes the first element and the value transmitCode passes separately.
            int khzHz = 1000000;
            double irFreguency = (irFrequency * 0.241246);
            double timeperiod = khzHz / irFreguency;
            list.add(0, Integer.toString((int) timeperiod));

            // Reset only after every word has parsed, just before joining the values.
            correctIrCode = "";
            for (String s : list) {
                // Appends a comma after each value, the last included, so the result always ends
                // in a comma.
                correctIrCode += s + ",";

            }
        } catch (Exception e) {

        }

        return correctIrCode;
    }

    /**
     * transmitCode handles its own failures and this catch swallows anything left, so the
     * vibration below always follows a press.
     */
    public void pressKey(int id) {
        try {
            transmitCode(id);
        } catch (Exception e) {

        }

        // Vibrate for 100 milliseconds
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect is available from API 26 (O); earlier devices use the deprecated
        // vibrate(long) for the same 100 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(100);
        }
    }

    @Override
    public void onClick(View view) {
        // Forwards each known button id unchanged to pressKey; clicks from any other view are
        // ignored.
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
