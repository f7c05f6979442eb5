/*
 * Builds a six-key infrared remote screen from hex timing strings whose frequency word is 0073.
 * The strings are converted once to comma-separated decimal text keyed by button view id, and a
 * tap sends the matching pattern through an IrEmitter. onClick hands the view id to pressKey,
 * which calls transmitCode and then vibrates for 100 ms. transmitCode shows a NoIrDialogHelper
 * dialog when no emitter is reported, and any exception there brings the dialog and a toast.
 * onCreateView builds views, codes and the emitter only on the first call per instance.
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

public class IxvaDexFragmentAlt7 extends Fragment implements View.OnClickListener {
    ImageView powerButton;
    ImageView volUpButton;
    ImageView volDownButton;
    ImageView channelUpButton;
    ImageView channelDownButton;
    Button padOkButton;
    /**
     * Untyped SparseArray keyed by button view id, holding the parsed text for each key as Object.
     */
    SparseArray irCodes;
    View rootView;
    ConstraintLayout topLayout;
    NoIrDialogHelper feedback;
    IrEmitter irTransmitter;
    Context context;
    /**
     * Needs rootView inflated first; it wires the buttons, hides top_layout and parses every code
     * here, storing an unparsable string unchanged.
     */
    private void setUpViews() {
        feedback =new NoIrDialogHelper(this.getActivity());
        powerButton = (ImageView) rootView.findViewById(R.id.power);
        volDownButton = (ImageView) rootView.findViewById(R.id.voldown);
        volUpButton = (ImageView) rootView.findViewById(R.id.volup);
        channelUpButton = (ImageView) rootView.findViewById(R.id.chanel_up);
        channelDownButton = (ImageView) rootView.findViewById(R.id.chanel_down);
        padOkButton = (Button) rootView.findViewById(R.id.pad_ok);
        topLayout = rootView.findViewById(R.id.top_layout);
        topLayout.setVisibility(View.GONE);
        irCodes = new SparseArray();
        // Strings differ in length. parseIrCode converts every word after the fourth, so each
        // stored list has one timing per word beyond that header.
        irCodes.put(R.id.voldown, parseIrCode("0000 0073 0000 000B 0020 0020 0020 0020 0040 0020 0020 0020 0020 0020 0020 0040 0040 0040 0040 0020 0020 0020 0020 0040 0020 0CA8"));
        irCodes.put(R.id.volup, parseIrCode("0000 0073 0000 000B 0020 0020 0020 0020 0040 0020 0020 0020 0020 0020 0020 0040 0040 0040 0040 0020 0020 0020 0020 0020 0020 0CC8"));
        irCodes.put(R.id.chanel_up, parseIrCode("0000 0073 0000 000C 0020 0020 0020 0020 0040 0020 0020 0020 0020 0020 0020 0040 0020 0020 0040 0020 0020 0020 0020 0020 0020 0020 0020 0CC8"));
        irCodes.put(R.id.chanel_down, parseIrCode("0000 0073 0000 000C 0020 0020 0020 0020 0040 0020 0020 0020 0020 0020 0020 0040 0020 0020 0040 0020 0020 0020 0020 0020 0020 0040 0020 0CA8"));
        irCodes.put(R.id.power, parseIrCode("0000 0073 0000 000B 0020 0020 0020 0020 0040 0020 0020 0020 0020 0020 0020 0040 0040 0020 0020 0040 0020 0020 0040 0020 0020 0CC8"));
        irCodes.put(R.id.pad_ok, parseIrCode("0000 0073 0000 000B 0020 0020 0020 0020 0040 0020 0020 0020 0020 0020 0020 0040 0020 0020 0020 0020 0040 0040 0040 0040 0020 0CA8"));
        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        channelUpButton.setOnClickListener(this);
        channelDownButton.setOnClickListener(this);
        padOkButton.setOnClickListener(this);
    }

    /**
     * Splits the stored text on commas. The first value becomes the carrier frequency and the rest
     * the pattern; the trailing empty field from the final comma is dropped by split.
     */
    private void transmitCode(int value) {
        try {
            if (irTransmitter.hasIrEmitter()) {
                // An id with no entry yields the text "null" and an unparsed code has no commas,
                // so parsing stringArr[0] throws NumberFormatException and lands in the generic
                // catch.
                String[] stringArr = String.valueOf(irCodes.get(value)).split(",");
// Cast string array to int array
                int[] numbers = new int[stringArr.length - 1];
                for (int i = 0; i < numbers.length; i++) {
                    numbers[i] = Integer.parseInt(stringArr[i + 1]);
                }
                irTransmitter.transmit(Integer.parseInt(stringArr[0]), numbers);
            } else {
                Log.e("LOG", "not supported options");
                feedback.showNoIrDialog();
            }
        } catch (NullPointerException e) {
            // Both catch blocks give the same dialog and toast, so every failure inside this
            // method looks alike to the user.
            feedback.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            feedback.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
         // Reassigned on every call, while rootView keeps the first inflated tree, code table and
         // emitter.
         context = this.getActivity();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, viewGroup, false);
            setUpViews();

            ConsumerIrManager irManager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            irTransmitter = IrEmitter.create(context);
            try {
             // This call sits in its own try, so an exception from it alone is swallowed and the
             // next block still makes its own check.
             irTransmitter.hasIrEmitter();
            }catch (Exception ignored){}
            try {
                if (irTransmitter.hasIrEmitter()) {
                    ConsumerIrManager.CarrierFrequencyRange[] freqs = irTransmitter.getCarrierFrequencies();
                    for (ConsumerIrManager.CarrierFrequencyRange range : freqs) {
                        range.getMinFrequency();
                        range.getMaxFrequency();
                    }
                }
            } catch (Exception ex) {
            }
        }
        return rootView;
    }

    /**
     * Returns "frequency,t1,t2,...," text scaled by the second hex word, or the input unchanged if
     * anything throws. With 0073 (115) the head value is 1000000 / (115 * 0.241246) = 36044 after
     * truncation.
     */
    protected String parseIrCode(String str) {
        String result = str;
        try {
            List<String> code = new ArrayList<>(Arrays.asList(str.split(" ")));
// Remove the first item in list
            code.remove(0);
// Remove the next item (carrier frequency word)
            int type = Integer.parseInt(code.remove(0), 16); // Convert base 16 to base 10
// Remove the next two items
            code.remove(0);
            code.remove(0);

// Convert hex pulse pairs to decimal values (each unit * type * 0.241246)
            for (int i = 0; i < code.size(); i++) {
                // Example: 0020 is 32, so at 0073 32 * 115 * 0.241246 gives 887.
                code.set(i, Integer.toString((int)(Integer.parseInt(code.get(i), 16) * type * 0.241246)));
            }
// Add frequency as first array item: 1000000 / (freq * 0.241246)
            code.add(0, Integer.toString((int)(1000000 / (type * 0.241246))));
// Join as comma-separated {hz, pulse, pause, ...}
            result = "";
            // Every value, the last included, is followed by a comma.
            for (String n : code) result += n+",";
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * transmitCode catches every Exception itself, so the vibration follows even a failed send;
     * the SDK level is read once into android_version.
     */
    public void pressKey(int value) {
        int android_version=Build.VERSION.SDK_INT;
        transmitCode(value);
        // Needs context set by onCreateView. API 26 and later use a one-shot VibrationEffect,
        // older releases the millisecond overload.
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (android_version >=  Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(100);
        }

    }

    @Override
    public void onClick(View v) {
        // The matched id is passed on as the irCodes key; views without a branch are ignored.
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
