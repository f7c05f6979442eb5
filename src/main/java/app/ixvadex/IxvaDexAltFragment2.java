/*
 * Builds a six-button infrared remote screen and turns each button press into an IR transmission
 * followed by a short vibration. onCreateView inflates the layout once and keeps it in rootView;
 * bindViews, called from there, wires the buttons and fills irCodes by running each hex code
 * string through parseIrPattern, keyed by the button's view id. A click goes from onClick to
 * pressKey to sendIrCommand, which looks up the stored comma string by that id, splits it back
 * into a leading number and an int array, and passes them to the IrEmitter. When no emitter is
 * reported, or the lookup or parsing throws, NoIrDialogHelper's dialog is shown instead.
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
 * Serves as the click listener for all six buttons, so onClick has to handle every id registered
 * in bindViews.
 */
public class IxvaDexAltFragment2 extends Fragment implements View.OnClickListener {

    ImageView volDownView;
    ImageView volUpView;
    ImageView channelUpView;
    ImageView channelDownView;
    ImageView powerView;
    Button padOkView;

    View rootView;
    Context context;
    /**
     * Raw SparseArray from view id to the comma string built by parseIrPattern; because it is raw,
     * get returns Object, which decides which String.valueOf overload runs when a key is absent.
     */
    SparseArray irCodes;
    IrEmitter irManager;
    /**
     * Created in bindViews and used on every failure path of sendIrCommand.
     */
    NoIrDialogHelper feedback;

    ConstraintLayout topLayout;

    /**
     * Must run after rootView is inflated, since every lookup goes through it. The irCodes keys
     * are the same ids that onClick forwards, so a new button needs an entry here and a branch
     * there.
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
        // GONE removes the shared layout's top section from this screen entirely, so it also takes
        // no space.
        topLayout.setVisibility(View.GONE);

        irCodes = new SparseArray<>();
        // Each code is converted once, here; if a string fails to parse, the raw input is stored
        // unchanged and the failure only surfaces when the key is pressed.
        irCodes.put(R.id.voldown, parseIrPattern("0000 006D 002C 0002 014E 00A7 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 036E 014E 00A7 0015 0D79"));
        irCodes.put(R.id.volup, parseIrPattern("0000 006D 002C 0002 014E 00A7 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 036E 014E 00A7 0015 0D79"));
        irCodes.put(R.id.chanel_up, parseIrPattern("0000 006D 002C 0002 014E 00A7 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 036E 014E 00A7 0015 0D79"));
        irCodes.put(R.id.chanel_down, parseIrPattern("0000 006D 002C 0002 014E 00A7 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 036E 014E 00A7 0015 0D79"));
        irCodes.put(R.id.power, parseIrPattern("0000 006D 002C 0002 014E 00A7 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 036E 014E 00A7 0015 0D79"));
        irCodes.put(R.id.pad_ok, parseIrPattern("0000 006D 0022 0002 0155 00AB 0016 0015 0015 0015 0016 0015 0016 0015 0016 0015 0015 0040 0015 0015 0016 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 0015 0015 0040 0015 0040 0015 0015 0016 0015 0016 0015 0015 0040 0015 0040 0015 0015 0016 0015 0016 0015 0016 003F 0015 0040 0015 0040 0015 0016 0015 0015 0016 003F 0016 003F 0016 003F 0016 05F3 0155 0055 0015 0E3B"));

        powerView.setOnClickListener(this);
        volDownView.setOnClickListener(this);
        volUpView.setOnClickListener(this);
        channelUpView.setOnClickListener(this);
        channelDownView.setOnClickListener(this);
        padOkView.setOnClickListener(this);
    }

    /**
     * Reverses the format produced by parseIrPattern. Example: "38028,552,1656," splits into three
     * items (split drops the trailing empty one), so pat becomes {552, 1656} and transmit receives
     * 38028 as its first argument.
     */
    private void sendIrCommand(int keyCode) {
        try {
            if (irManager.hasIrEmitter()) {
                // An id with no entry yields null, which String.valueOf(Object) turns into "null";
                // parseInt below then throws and the generic catch handles it.
                String pattern = String.valueOf(irCodes.get(keyCode));
                String[] arrPattern = pattern.split(",");

                // Length minus one because slot 0 holds the leading value. A string with no comma
                // gives an empty pat, and parsing the whole string as the first value throws.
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
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context is refreshed on every call, but the view, bindings and codes are built only the
        // first time; later calls reuse rootView and irCodes.
        context = getActivity();

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            bindViews();

            ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            // Assigned after bindViews, which does not use it; clicks can only arrive once the
            // view is returned, so sendIrCommand finds it set.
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
        // Starts as the input so that any exception below returns the raw string unchanged.
        String commandPattern = irpData;
        try {
            List<String> irpArr = new ArrayList<String>(Arrays.asList(irpData.split(" ")));
            // The first token is dropped, the second is read as hex and kept as frequency, and the
            // third and fourth are dropped, so only the values after them get converted.
            irpArr.remove(0);
            int frequency = Integer.parseInt(irpArr.remove(0), 16);

            irpArr.remove(0);
            irpArr.remove(0);


            for (int i = 0; i < irpArr.size(); i++) {
                int numberOnce = Integer.parseInt(irpArr.get(i), 16);
                // Each count is multiplied by frequency * 0.241246. At 006D "003F" (63) gives
                // 1656.
                irpArr.set(i, Integer.toString((int) (numberOnce * frequency * 0.241246)));
            }
            // With 006D (109) this is 1000000 / 26.295814, about 38028.9, which is truncated to
            // 38028 when stored.
            double period = 1000000 / (frequency * 0.241246);

            // Placed at index 0, ahead of the converted counts, so it is the first value
            // sendIrCommand reads back.
            irpArr.add(0, Integer.toString((int) period));

            commandPattern = "";
            for (String item : irpArr) {
                // Every item, the last included, gets a comma after it, so the result always ends
                // in a trailing comma.
                commandPattern += item + ",";
            }
        } catch (Exception e) {
        }
        return commandPattern;
    }

    /**
     * Exceptions from sending are ignored, so the 100 ms vibration runs whether or not a code went
     * out; context must already have been set by onCreateView.
     */
    public void pressKey(int keyCode) {
        try {
            sendIrCommand(keyCode);
        } catch (Exception ex) {
        }

        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect exists only from API 26 (O); older versions use the plain millisecond
        // overload.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(100);

        }
    }

    @Override
    public void onClick(View view) {
        // Ids other than these six fall through and do nothing.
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
