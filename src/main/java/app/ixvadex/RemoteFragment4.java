/*
 * Shows a six-button infrared remote and sends one fixed code per button. On first inflation
 * onCreateView calls bindViews, which turns each hex code into a "carrier,count,count,...," string
 * through convertToPulses and stores it in codeMap under the button's view id, then creates the
 * IrEmitter. A click flows from onClick to onKeyPressed to sendIrCode, which parses that string
 * back into a carrier and an int array for irTransmitter, and then the phone vibrates. codeMap and
 * irTransmitter are shared fields that onCreateView fills before the view, and so any click,
 * exists.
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

public class RemoteFragment4 extends Fragment implements View.OnClickListener {


    /**
     * Cached across view re-creation: onCreateView inflates and binds only while this is null, so
     * the code table and emitter are built once per fragment instance.
     */
    View rootView;
    NoIrDialogHelper errorHandler;
    Context context;
    /**
     * Raw SparseArray keyed by the same view ids that onClick forwards; each value is the string
     * from convertToPulses, or the original hex text if conversion failed.
     */
    SparseArray codeMap;
    IrEmitter irTransmitter;
    ImageView powerView, volUpView, volDownView, chanelUpView, chanelDownView;
    Button padOkButton;
    ConstraintLayout topLayout;

    /**
     * Must run after rootView is inflated, since every lookup goes through it; the casts assume
     * these ids are ImageViews and a Button in the layout.
     */
    private void bindViews() {
        errorHandler = new NoIrDialogHelper(RemoteFragment4.this.getActivity());
        powerView = (ImageView) rootView.findViewById(R.id.power);
        volDownView = (ImageView) rootView.findViewById(R.id.voldown);
        volUpView = (ImageView) rootView.findViewById(R.id.volup);
        chanelUpView = (ImageView) rootView.findViewById(R.id.chanel_up);
        chanelDownView = (ImageView) rootView.findViewById(R.id.chanel_down);
        padOkButton = (Button) rootView.findViewById(R.id.pad_ok);
        topLayout = (ConstraintLayout) rootView.findViewById(R.id.top_layout);
        topLayout.setVisibility(View.GONE);

        // Codes are converted once here rather than per click, so sendIrCode only splits and
        // parses decimal numbers.
        codeMap = new SparseArray();


        codeMap.put(R.id.voldown, convertToPulses("0000 006D 0000 0022 0151 00A9 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0016 0015 0015 0015 0040 0015 003F 0015 0040 0015 0015 0015 0015 0015 0015 0015 003F 0015 0040 0015 0015 0015 0015 0015 0015 0015 003F 0015 0016 0015 003F 0015 0015 0015 003F 0015 0015 0015 0040 0015 003F 0015 0015 0015 003F 0015 0015 0015 003F 0015 0015 0015 003F 0015 05B8"));
        codeMap.put(R.id.volup, convertToPulses("0000 006D 0000 0022 0153 00AA 0015 0016 0015 0016 0015 0016 0015 0015 0015 0015 0015 0016 0015 0016 0015 0040 0015 0040 0015 0040 0015 0016 0015 0016 0015 0015 0015 0040 0015 0040 0015 0016 0015 0040 0015 0040 0015 0015 0015 0016 0015 0040 0015 0015 0015 0040 0015 0016 0015 0016 0015 0015 0015 0040 0015 0040 0015 0016 0015 0040 0015 0015 0015 0040 0015 05BE"));
        codeMap.put(R.id.chanel_up, convertToPulses("0000 006D 0000 0022 0153 00AA 0015 0015 0015 0016 0015 0015 0015 0016 0015 0015 0015 0016 0015 0016 0015 0040 0015 0040 0015 0040 0015 0016 0015 0015 0015 0015 0015 0040 0015 0040 0015 0016 0015 0015 0015 0015 0015 0016 0015 0016 0015 0016 0015 0015 0015 0016 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0016 0015 05BD"));
        codeMap.put(R.id.chanel_down, convertToPulses("0000 006D 0000 0022 0152 00A9 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 003F 0015 003F 0015 0015 0015 0016 0015 0015 0015 003F 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 003F 0015 003F 0015 003F 0015 0040 0015 003F 0015 003F 0015 0015 0015 05B9"));
        codeMap.put(R.id.power, convertToPulses("0000 006D 0000 0022 0153 00AA 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0040 0014 0040 0014 0014 0014 0014 0014 0014 0014 0040 0014 0040 0014 0014 0014 0040 0014 0040 0014 0040 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0040 0014 0040 0014 0040 0014 05C4"));
        codeMap.put(R.id.pad_ok, convertToPulses("0000 006D 0000 0022 0153 00AA 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 003F 0014 003F 0014 003F 0014 0014 0014 0014 0014 0014 0014 003F 0014 003F 0014 0014 0014 003F 0014 0014 0014 003F 0014 0014 0014 003F 0014 0014 0014 003F 0014 0014 0014 0014 0014 003F 0014 0014 0014 003F 0014 0014 0014 003F 0014 0014 0014 003F 0014 05C5"));

        // Listeners are attached after codeMap is filled, so no click can reach sendIrCode before
        // its entry exists.
        powerView.setOnClickListener(this);
        volDownView.setOnClickListener(this);
        volUpView.setOnClickListener(this);
        chanelUpView.setOnClickListener(this);
        chanelDownView.setOnClickListener(this);
        padOkButton.setOnClickListener(this);

    }

    /**
     * Reverses convertToPulses: field 0 is the carrier and the rest are the counts; the trailing
     * comma adds no empty field because split drops trailing empty strings.
     */
    private void sendIrCode(int key) {
        try {
            if (irTransmitter.hasIrEmitter()) {
                // An id with no entry gives null, and String.valueOf turns it into the text
                // "null", so parseInt throws NumberFormatException and the general catch runs, not
                // the NullPointerException one.
                String rawText = String.valueOf(codeMap.get(key));
                String[] numsStr = rawText.split(",");
                // If convertToPulses returned the raw space-separated text, there is one field,
                // this array is empty and parsing that field as the carrier throws.
                int[] pattern = new int[numsStr.length - 1];
                for (int i = 0; i < pattern.length; i++) {
                    pattern[i] = Integer.parseInt(numsStr[i + 1]);
                }
                int pulseFreq = Integer.parseInt(numsStr[0]);
                irTransmitter.transmit(pulseFreq, pattern);
            } else {
                Log.e("LOG", "not supported options");
                errorHandler.showNoIrDialog();
            }
        } catch (NullPointerException e) {
            errorHandler.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            errorHandler.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        // Reassigned on every call, even when the cached rootView is returned, so clicks and
        // vibration use the current activity.
        context = RemoteFragment4.this.getActivity();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            bindViews();
            ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            irTransmitter = IrEmitter.create(context);
            // Exceptions from querying the emitter are swallowed here so the view is still
            // returned.
            try {
                irTransmitter.hasIrEmitter();

                if (irTransmitter.hasIrEmitter()) {
                    for (ConsumerIrManager.CarrierFrequencyRange range : irTransmitter.getCarrierFrequencies()) {
                        int min = range.getMinFrequency();
                        int max = range.getMaxFrequency();
                    }
                }

            } catch (Exception ignored) {

            }
        }

        return rootView;
    }

    /**
     * Produces "carrier,count,...," with a trailing comma: word 1 is dropped, word 2 is the
     * frequency word, words 3 and 4 are dropped and each remaining word is scaled. Any failure,
     * such as fewer than four words or a non-hex word, returns the input unchanged.
     */
    protected String convertToPulses(final String pattern) {
        try {
            List<String> signalPulseList = new ArrayList<>(Arrays.asList(pattern.split(" ")));
            //Remove the first "0000"
            signalPulseList.remove(0);
            String preamble = signalPulseList.remove(0);
            int frequency = Integer.parseInt(preamble, 16);
            //Remove the next two values (seq1 & seq2)
            signalPulseList.remove(0);
            signalPulseList.remove(0);
            for (int i = 0; i < signalPulseList.size(); ++i) {
                String hex = signalPulseList.get(i);
                // Example: word 0015 is 21; with frequency word 0x6D the factor is 109 * 0.241246
                // = 26.2958, and the compound assignment truncates 552.2 to 552.
                int value = Integer.parseInt(hex, 16);
                // Every count is scaled by the carrier period, frequency * 0.241246. At 0x6D, a
                // count of 0x10 (16) becomes 420.
                value *= frequency * 0.241246;
                signalPulseList.set(i, Integer.toString(value));
            }
            // For 0x6D this is 1000000 / 26.2958, about 38028.9, which the int cast below
            // truncates to 38028.
            final double period = 1000000.0 / (frequency * 0.241246); // carrier frequency in Hz from the Pronto frequency word
            // Added at index 0 only after the loop, so the scaling never touches it and sendIrCode
            // finds it in field 0.
            signalPulseList.add(0, Integer.toString((int) period));
            String code = "";
            for (String pulse : signalPulseList) {
                code += pulse + ",";
            }
            return code;
        } catch (Exception e) {

        }
        return pattern;
    }

    /**
     * Vibrates for 100 ms after every press, whether or not the send worked, since sendIrCode
     * catches its own failures.
     */
    public void onKeyPressed(int keyCode) {
        try {
            sendIrCode(keyCode);
        } catch (Exception ignored) {
        }

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // VibrationEffect exists from API 26 on; older devices use the millisecond overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(100);
        }
    }

    @Override
    public void onClick(View buttonView) {
        // Each recognised id is passed on unchanged as the codeMap key; any other id does nothing.
        if (buttonView.getId() == R.id.power) {
            onKeyPressed(R.id.power);

        } else if (buttonView.getId() == R.id.voldown) {
            onKeyPressed(R.id.voldown);
        } else if (buttonView.getId() == R.id.volup) {
            onKeyPressed(R.id.volup);
        } else if (buttonView.getId() == R.id.chanel_up) {
            onKeyPressed(R.id.chanel_up);
        } else if (buttonView.getId() == R.id.chanel_down) {
            onKeyPressed(R.id.chanel_down);
        } else if (buttonView.getId() == R.id.pad_ok) {
            onKeyPressed(R.id.pad_ok);
        }
    }
}
