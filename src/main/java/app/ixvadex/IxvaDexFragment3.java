/*
 * Presents the same six-button infrared remote layout with its own set of hex codes, sending one
 * code per press and vibrating afterwards. The first onCreateView call inflates and caches
 * rootView and runs bindViews, which hides the top section, attaches the click listener and stores
 * each code in irCodes after parseIrPattern rewrites it as a comma-separated list of integers.
 * onClick passes the view id to pressKey, which calls sendIrCommand to rebuild the integers from
 * that list and transmit through IrEmitter, then vibrates. A missing emitter or any failure while
 * sending leads to NoIrDialogHelper's dialog.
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
 * Handles clicks for every bound button itself, so each registered id needs a branch in onClick.
 */
public class IxvaDexFragment3 extends Fragment implements View.OnClickListener {

    ImageView volDownView;
    ImageView volUpView;
    ImageView channelUpView;
    ImageView channelDownView;
    ImageView powerView;
    Button padOkView;

    View rootView;
    Context context;
    /**
     * Keyed by view id and holding the strings from parseIrPattern; being a raw type, get returns
     * Object, so a missing key reaches String.valueOf as a null Object.
     */
    SparseArray irCodes;

    IrEmitter irManager;
    /**
     * Built in bindViews and shown on each path where a code cannot be sent.
     */
    NoIrDialogHelper feedback;

    ConstraintLayout topLayout;

    /**
     * Depends on rootView already being inflated. The ids used as irCodes keys must match those
     * onClick forwards to pressKey.
     */
    private void bindViews() {
        feedback = new NoIrDialogHelper(getActivity());

        powerView = rootView.findViewById(R.id.power);
        volDownView = rootView.findViewById(R.id.voldown);
        volUpView = rootView.findViewById(R.id.volup);
        channelUpView = rootView.findViewById(R.id.chanel_up);
        channelDownView = rootView.findViewById(R.id.chanel_down);
        padOkView = rootView.findViewById(R.id.pad_ok);

        topLayout = rootView.findViewById(R.id.top_layout);
        // GONE drops the top section from this screen and frees its space.
        topLayout.setVisibility(View.GONE);

        irCodes = new SparseArray<>();
        // Parsed once at bind time; a code that fails to parse is stored as its raw hex string and
        // only fails when pressed.
        irCodes.put(R.id.voldown, parseIrPattern("0000 006D 0022 0002 0156 00AB 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0040 0015 0040 0015 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 0015 0016 0015 0015 0040 0015 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 0015 0016 0015 0015 0016 0015 0040 0015 0015 0016 0015 0016 0015 0015 0015 0016 003F 0016 003F 0016 003F 0016 05F9 0157 0055 0015 05F9"));
        irCodes.put(R.id.volup, parseIrPattern("0000 006D 0022 0002 0156 00AB 0016 0015 0016 0015 0015 0016 0015 0015 0016 0015 0016 003F 0016 003F 0016 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0016 0015 0016 003F 0016 0015 0015 0040 0015 0015 0016 003F 0016 003F 0016 0015 0016 0015 0015 0015 0016 003F 0016 0015 0016 003F 0016 0015 0016 0015 0015 0040 0015 0040 0015 0040 0015 05F8 0157 0055 0016 05F8"));
        irCodes.put(R.id.chanel_up, parseIrPattern("0000 006D 0022 0002 0156 00AC 0016 0015 0016 0016 0015 0015 0016 0015 0016 0015 0015 0041 0015 0041 0015 0016 0015 0041 0015 0040 0016 0040 0016 003F 0016 0040 0016 0015 0016 0016 0016 0040 0016 0040 0016 0040 0016 0015 0015 0040 0015 0040 0015 0015 0016 0015 0016 0016 0015 0015 0016 0015 0016 0040 0016 0015 0015 0015 0016 0040 0016 0040 0016 0040 0016 05FA 0156 0056 0016 0E4B"));
        irCodes.put(R.id.chanel_down, parseIrPattern("0000 006D 0022 0002 0156 00AB 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0016 003F 0016 003F 0016 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0016 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 0015 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0016 0015 0040 0015 003F 0016 003F 0016 05F8 0156 0055 0016 0E45"));
        irCodes.put(R.id.power, parseIrPattern("0000 006D 0022 0002 0156 00AB 0016 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 003F 0016 003F 0016 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0016 0015 0016 003F 0016 0015 0015 0040 0015 0015 0016 0015 0016 003F 0016 0015 0015 0016 0015 0015 0016 003F 0016 0015 0016 003F 0016 003F 0016 0015 0015 0040 0015 0040 0015 0040 0015 05FB 0156 0055 0016 05FB"));
        irCodes.put(R.id.pad_ok, parseIrPattern("0000 006D 0022 0002 0157 00AB 0015 0016 0015 0015 0016 0015 0016 0015 0015 0015 0016 003F 0016 0040 0016 0015 0016 003F 0016 003F 0016 0040 0016 003F 0016 003F 0016 0015 0015 0015 0016 003F 0016 0015 0016 0015 0015 0015 0016 0016 0016 0015 0016 003F 0016 0040 0016 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0016 0015 0016 003F 0016 05F9 0156 0055 0015 0E4B"));

        powerView.setOnClickListener(this);
        volDownView.setOnClickListener(this);
        volUpView.setOnClickListener(this);
        channelUpView.setOnClickListener(this);
        channelDownView.setOnClickListener(this);
        padOkView.setOnClickListener(this);
    }

    /**
     * Splits the stored string on commas: item 0 becomes transmit's first argument and the rest
     * fill the pattern array. The trailing comma leaves no empty item, because split discards
     * trailing empty strings.
     */
    private void sendIrCommand(int keyCode) {
        try {
            if (irManager.hasIrEmitter()) {
                // With no entry for the id this becomes the text "null", which makes parseInt
                // throw below.
                String pattern = String.valueOf(irCodes.get(keyCode));
                String[] arrPattern = pattern.split(",");

                // One slot shorter than the split result because item 0 is sent separately; a raw,
                // unparsed string has no commas, so pat is empty and parsing item 0 throws.
                int[] pat = new int[arrPattern.length - 1];
                for (int i = 0; i < pat.length; i++) {
                    pat[i] = Integer.parseInt(arrPattern[i + 1]);
                }

                irManager.transmit(Integer.parseInt(arrPattern[0]), pat);
            } else {
                Log.e("LOG", "not supported options");
                feedback.showNoIrDialog();
            }
        } catch (NullPointerException ex) {
            feedback.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            feedback.showNoIrDialog();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reassigned on every call, whereas the view and its codes are created only while rootView
        // is null, so re-creating the view reuses the first bindings.
        context = getActivity();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            bindViews();

            ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            // Set after bindViews, which does not need it; it is in place before any click can
            // reach sendIrCommand.
            irManager = IrEmitter.create(context);

            try {
                irManager.hasIrEmitter();
                if (irManager.hasIrEmitter()) {

                    ConsumerIrManager.CarrierFrequencyRange[] freqs = irManager.getCarrierFrequencies();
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

    // Converts a Pronto hex code into "carrierFrequency,duration,duration,...,"
    protected String parseIrPattern(String irpData) {
        // Kept as the raw input so a parsing exception returns it unchanged.
        String commandPattern = irpData;
        try {

            List<String> irpArr = new ArrayList<String>(Arrays.asList(irpData.split(" ")));
            // Removes the first token, reads the second as hex into frequency, and removes the
            // next two; every remaining token is converted.
            irpArr.remove(0);
            int frequency = Integer.parseInt(irpArr.remove(0), 16);

            irpArr.remove(0);
            irpArr.remove(0);


            for (int i = 0; i < irpArr.size(); i++) {
                int numberOnce = Integer.parseInt(irpArr.get(i), 16);
                // Each hex count is scaled by frequency * 0.241246. At 006D "0015" (21) becomes
                // 552.
                irpArr.set(i, Integer.toString((int) (numberOnce * frequency * 0.241246)));
            }
            // At 006D (109): 109 * 0.241246 = 26.295814 and 1000000 divided by that is about
            // 38028.9, stored as 38028.
            double period = 1000000 / (frequency * 0.241246);

            // Index 0 puts this value first, where sendIrCommand expects its leading argument.
            irpArr.add(0, Integer.toString((int) period));

            commandPattern = "";
            for (String item : irpArr) {
                // Appends a comma after every value, including the final one.
                commandPattern += item + ",";
            }
        } catch (Exception e) {
        }
        return commandPattern;
    }

    /**
     * Send errors are swallowed, so the 100 ms vibration always follows a press; it relies on
     * context having been set in onCreateView.
     */
    public void pressKey(int keyCode) {
        try {
            sendIrCommand(keyCode);
        } catch (Exception ex) {
        }

        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // API 26 and later take a VibrationEffect; earlier versions use the millisecond overload.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(100);

        }
    }

    @Override
    public void onClick(View view) {
        // Any id besides the six below is ignored.
        int viewTag = view.getId();
        if (viewTag == R.id.power) {
            pressKey(R.id.power);
        } else if (viewTag == R.id.voldown) {
            pressKey(R.id.voldown);
        } else if (viewTag == R.id.volup) {
            pressKey(R.id.volup);
        } else if (viewTag == R.id.chanel_up) {
            pressKey(R.id.chanel_up);
        } else if (viewTag == R.id.chanel_down) {
            pressKey(R.id.chanel_down);
        } else if (viewTag == R.id.pad_ok) {
            pressKey(R.id.pad_ok);
        }
    }
}
