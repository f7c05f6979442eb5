/*
 * Sends infrared key codes from six on-screen remote buttons. The first onCreateView inflates the
 * layout and calls setupViews, which wires the buttons and turns each hard-coded hex code into a
 * "frequency,duration,..." string kept in codeMap under the button's view id. After that it
 * creates the IrEmitter. A click runs onClick, then pressKey, then sendIrCode, which splits the
 * stored string into a frequency and an int array for the emitter; pressKey then vibrates.
 * Failures show the no-IR dialog and a toast.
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

public class TvRemoteFragmentA extends Fragment implements View.OnClickListener {

    /**
     * Cached across onCreateView calls, so a second call on the same instance returns this view
     * without rebuilding codeMap or re-registering listeners.
     */
    View rootView;
    ConstraintLayout topLayout;
    /**
     * Reassigned from getActivity() on each onCreateView and later used for toasts and the
     * vibrator service, so pressKey depends on onCreateView having run first.
     */
    Context context;
    ImageView powerButton, volDownButton, volUpButton, chanelUpButton, chanelDownButton;
    Button padOkButton;
    IrEmitter irTransmitter;
    NoIrDialogHelper dialogHelper;


    /**
     * Must run after rootView is inflated, since every lookup goes through it. codeMap is filled
     * before any listener is attached, so a click never sees an empty map, but irTransmitter is
     * assigned only after this returns.
     */
    private void setupViews() {
        dialogHelper = new NoIrDialogHelper(getActivity());
        powerButton = rootView.findViewById(R.id.power);
        volDownButton = rootView.findViewById(R.id.voldown);
        volUpButton = rootView.findViewById(R.id.volup);
        chanelUpButton = rootView.findViewById(R.id.chanel_up);
        chanelDownButton = rootView.findViewById(R.id.chanel_down);
        padOkButton = rootView.findViewById(R.id.pad_ok);
        topLayout = rootView.findViewById(R.id.top_layout);
        topLayout.setVisibility(View.GONE);
        codeMap = new SparseArray();
        codeMap.put(R.id.voldown, this.parseIrCode("0000 006E 0022 0002 0156 00AB 0015 0015 0016 003F 0016 003F 0016 0015 0016 0015 0015 0015 0016 0015 0016 003F 0016 003F 0016 0015 0016 003F 0015 0016 0015 0015 0016 0015 0016 0015 0015 0015 0016 003F 0016 003F 0016 0015 0016 003F 0016 0015 0015 0015 0016 0015 0016 0015 0016 0015 0015 0015 0016 003F 0016 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 0672 0155 0055 0016 0672"));
        codeMap.put(R.id.volup, this.parseIrCode("0000 006E 0022 0002 0155 00AA 0015 0015 0016 003F 0016 003F 0016 0015 0016 0015 0016 0015 0015 0015 0016 003F 0016 003F 0016 0015 0016 003F 0016 0015 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 003F 0016 0015 0016 003F 0016 0015 0015 0015 0016 0015 0016 0015 0015 0040 0015 0015 0016 003F 0016 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 066F 0154 0055 0016 066F"));
        //chnel up
        codeMap.put(R.id.chanel_up, this.parseIrCode("0000 006E 0022 0002 0155 00AB 0015 0015 0016 003F 0016 003F 0016 0015 0016 0015 0015 0015 0016 0015 0016 003F 0016 003F 0016 0015 0015 0040 0015 0015 0016 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0040 0015 0040 0015 0015 0016 0015 0016 0015 0015 0015 0016 003F 0016 003F 0016 0015 0016 0015 0016 003F 0016 003F 0015 0040 0015 0040 0015 0673 0155 0055 0016 0673"));
        // channel down
        codeMap.put(R.id.chanel_down, this.parseIrCode("0000 006E 0022 0002 0154 00AA 0016 0015 0016 003F 0016 003F 0016 0015 0015 0016 0015 0015 0016 0015 0016 003F 0016 003F 0016 0015 0015 0040 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 003F 0016 0015 0016 003F 0015 0040 0015 0016 0015 0015 0016 0015 0016 0015 0015 0015 0016 003F 0016 0015 0016 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 066D 0154 0055 0016 066D"));
        // power
        codeMap.put(R.id.power, this.parseIrCode("0000 006E 0022 0002 0156 00AB 0015 0016 0015 0040 0015 0040 0015 0015 0016 0015 0016 0015 0015 0015 0016 003F 0016 003F 0016 0015 0016 003F 0016 0015 0015 0015 0016 0015 0016 0015 0015 0016 0015 0040 0015 0040 0015 0040 0015 003F 0016 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 0672 0155 0055 0016 0672"));
        //ok pad
        codeMap.put(R.id.pad_ok, this.parseIrCode("0000 006E 0022 0002 0155 00AA 0016 0015 0015 0040 0015 0040 0015 0015 0016 0015 0016 0015 0016 0015 0015 0040 0015 0040 0015 0015 0016 003F 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0016 003F 0016 003F 0016 0015 0015 0015 0016 0015 0016 003F 0016 003F 0016 003F 0016 0015 0015 0015 0016 003F 0016 003F 0016 003F 0016 0671 0155 0055 0015 0671"));


        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        chanelUpButton.setOnClickListener(this);
        chanelDownButton.setOnClickListener(this);
        padOkButton.setOnClickListener(this);

    }

    /**
     * Raw SparseArray keyed by button view id. Each value is parseIrCode's output, or the
     * untouched hex text if parsing failed, which then makes sendIrCode's number parsing throw.
     */
    SparseArray codeMap;

    /**
     * Expects parseIrCode's format: split(",") drops the trailing empty piece, so parts[0] is the
     * frequency and the rest are durations. An id missing from codeMap yields the text "null",
     * which fails Integer.parseInt and lands in the generic catch.
     */
    private void sendIrCode(int key) {


        try {
            if (irTransmitter.hasIrEmitter()) {
                String[] parts = String.valueOf(codeMap.get(key)).split(",");
                // One slot per duration: "37683,424,424," splits into three parts and gives an
                // array of two.
                int[] partitions = new int[parts.length - 1];

                for (int i2 = 0; i2 < partitions.length; i2++) {
                    partitions[i2] = Integer.parseInt(parts[i2 + 1]);
                }
                int freq = Integer.parseInt(parts[0]);
                irTransmitter.transmit(freq, partitions);
            } else {
                Log.e("LOG", "not supported options");
                dialogHelper.showNoIrDialog();
            }
        } catch (NullPointerException e) {
            dialogHelper.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            dialogHelper.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            setupViews();
            ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            // This is created after setupViews, so clicks depend on the first onCreateView call having
            // finished.
            irTransmitter = IrEmitter.create(context);
            try {
                irTransmitter.hasIrEmitter();
                if (irTransmitter.hasIrEmitter()) {
                    ConsumerIrManager.CarrierFrequencyRange[] ranges = irTransmitter.getCarrierFrequencies();
                    for (ConsumerIrManager.CarrierFrequencyRange range : ranges) {
                        int minFreq = range.getMinFrequency();
                        int maxFreq = range.getMaxFrequency();
                    }
                }
            } catch (Exception e1) {
            }
        }
        return rootView;

    }

    // Turns a Pronto hex code into "frequency,duration,duration,..."; returns the input unchanged if it cannot be parsed.
    protected String parseIrCode(String irDataStr) {
        // Starts as the input, so any exception (fewer than four words, a non-hex word) returns
        // the original text unchanged.
        String irData = irDataStr;
        try {
            // Copied into an ArrayList because the Arrays.asList view cannot shrink. The following
            // steps drop the first word, take the second as pulseFreq, then drop the third and
            // fourth.
            List<String> xs = new ArrayList<>(Arrays.asList(irDataStr.split(" ")));
            xs.remove(0); // kill the zero
            int pulseFreq = Integer.parseInt(xs.remove(0), 16);
            xs.remove(0);
            xs.remove(0);
            for (int i = 0; i < xs.size(); i++) {
                int parsedInt = Integer.parseInt((String) xs.get(i), 16);
                // Each hex word times pulseFreq * 0.241246, e.g. at 006E "0010" = 16 becomes 424.
                xs.set(i, Integer.toString((int) (parsedInt * pulseFreq * 0.241246)));
            }
            // Prepends a frequency built from the same factor: 006E is 110, 110 * 0.241246 =
            // 26.537, and 1000000 / 26.537 truncates to 37683. A pulseFreq of 0 gives Infinity
            // here, which the int cast turns into Integer.MAX_VALUE.
            xs.add(0, Integer.toString((int) ((1000000.0d / ((((double) pulseFreq) * 0.241246d) + 0.0d)))));
            irData = "";
            for (String part : xs) {
                // Leaves a trailing comma, which sendIrCode's split discards.
                irData = irData + part + ",";
            }
        } catch (Exception e) {
        }
        return irData;
    }

    /**
     * Any exception from sendIrCode is swallowed, and the 100 ms vibration follows whether or not
     * a code was sent, so every handled tap gets feedback.
     */
    public void pressKey(int code) {
        try {
            sendIrCode(code);
        } catch (Exception e) {

        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect exists only from API 26; older devices use the deprecated long-duration
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(100);
        }

    }

    @Override
    public void onClick(View v) {
        // Each of the six button ids maps to the code stored under that same id; clicks on any
        // other view do nothing.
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
