/*
 * Drives a six-button infrared remote screen. On first view creation it inflates a layout and
 * hides its top section. It converts one hex code per button into a frequency-and-durations string
 * stored by view id, and makes this fragment the click listener of all six buttons. A click passes
 * the view id through pressKey to transmitCode, which looks up the stored string, splits it into a
 * frequency and an int array of durations, and hands both to IrEmitter; the device then vibrates
 * briefly. The cached root view, code table and emitter are shared state that onCreateView sets
 * up.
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

public class IxvaDexFragmentOne extends Fragment implements View.OnClickListener {

    /**
     * Inflated once and kept for the fragment's lifetime, so later onCreateView calls return it
     * without rebuilding the code table.
     */
    View rootView;
    /**
     * Refreshed from getActivity on every onCreateView; transmitCode uses it for toasts and
     * pressKey uses it to reach the vibrator service.
     */
    Context context;
    Button padOk;
    ImageView power, volDown, volUp, chanelUp, chanelDown;
    ConstraintLayout topLayout;

    IrEmitter irHelper;
    /**
     * Keys are view ids and values are buildPattern output strings; the map is a raw type, so
     * transmitCode reads each value back through String.valueOf.
     */
    SparseArray irCodes;
    NoIrDialogHelper errorNotifier;

    /**
     * Must run after rootView is inflated, since every view lookup goes through it.
     */
    private void setupViews() {
        errorNotifier = new NoIrDialogHelper(getActivity());
        power = rootView.findViewById(R.id.power);
        volDown = rootView.findViewById(R.id.voldown);
        volUp = rootView.findViewById(R.id.volup);
        chanelUp = rootView.findViewById(R.id.chanel_up);
        chanelDown = rootView.findViewById(R.id.chanel_down);
        padOk = rootView.findViewById(R.id.pad_ok);

        topLayout = rootView.findViewById(R.id.top_layout);

        topLayout.setVisibility(View.GONE);

        irCodes = new SparseArray();

        // Each entry stores the converted string rather than the hex text, so conversion happens
        // once when the view is first built; a code that fails to convert is stored unchanged and
        // fails again at press time. For example, this code's frequency word 006E and first pair
        // 0156 00AB become 37683 Hz and 9075, 4537.
        irCodes.put(R.id.voldown, buildPattern("0000 006E 0022 0002 0156 00AB 0015 0015 0016 0015 0016 0015 0015 0016 0015 0015 0016 0015 0016 0015 0015 0040 0015 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 0015 0016 003F 0016 0015 0015 0040 0015 0015 0016 0015 0016 0015 0015 0016 0015 0015 0016 0015 0016 003F 0016 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 061E 0155 0055 0016 061E"));
        irCodes.put(R.id.volup, buildPattern("0000 006E 0022 0002 0155 00AB 0015 0016 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0040 0015 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 0015 0016 0015 0015 0016 0015 0040 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 003F 0016 003F 0016 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 061D 0154 0055 0016 061D"));
        irCodes.put(R.id.chanel_up, buildPattern("0000 006D 0022 0002 0156 00AB 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0016 0015 0015 0015 0016 003F 0016 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 0015 0015 0015 0016 003F 0016 0015 0016 003F 0016 0015 0015 0015 0016 0015 0016 0015 0015 0040 0015 0016 0015 0040 0015 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 0621 0156 0055 0016 0621"));
        irCodes.put(R.id.chanel_down, buildPattern("0000 006E 0022 0002 0155 00AB 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 003F 0016 0015 0016 003F 0016 003F 0016 003F 0016 003F 0015 0040 0015 0040 0015 0016 0015 0015 0016 0015 0016 003F 0016 003F 0016 0015 0015 0015 0016 0015 0016 0015 0015 0040 0015 0040 0015 0015 0016 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 0620 0156 0055 0015 0620"));
        irCodes.put(R.id.power, buildPattern("0000 006D 0022 0002 0156 00AB 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0016 0015 0015 0015 0016 003F 0016 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 0015 0015 0040 0015 0040 0015 0040 0015 0015 0016 003F 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0016 0015 0015 0040 0015 0015 0016 003F 0016 003F 0016 003F 0016 0622 0157 0055 0016 0622"));
        irCodes.put(R.id.pad_ok, buildPattern("0000 006E 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0615 0155 0055 0015 0E3F"));

        power.setOnClickListener(this);
        volDown.setOnClickListener(this);
        volUp.setOnClickListener(this);
        chanelUp.setOnClickListener(this);
        chanelDown.setOnClickListener(this);
        padOk.setOnClickListener(this);
    }


    /**
     * The first comma field is the carrier frequency in Hz; the remaining fields fill an array one
     * shorter than the field count. A trailing comma adds no field because String.split drops
     * trailing empty strings, so "37683,9075,4537," gives frequency 37683 and the array {9075,
     * 4537}.
     */
    private void transmitCode(int buttonId) {
        try {
            if (irHelper.hasIrEmitter()) {
                // An id with no entry yields the text "null", which splits into one field and
                // fails in parseInt; unconverted hex fails the same way. Both errors end in the
                // generic catch below.
                String someString = String.valueOf(irCodes.get(buttonId));
                String[] strings = someString.split(",");
                int[] a = new int[strings.length - 1];
                for (int j = 0; j < a.length; j++) {
                    a[j] = Integer.parseInt(strings[j + 1]);
                }
                irHelper.transmit(Integer.parseInt(strings[0]), a);
            } else {
                Log.e("LOG", "not supported options");
                errorNotifier.showNoIrDialog();
            }
        } catch (NullPointerException e) {
            errorNotifier.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            errorNotifier.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Updated on every call, even when the cached view is reused.
        context = getActivity();
        // Only the first call builds the view, the code table and the emitter; later calls hand
        // back the same rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);

            setupViews();
            ConsumerIrManager consumerIr = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            // Created after setupViews, so the emitter is not needed while codes are converted,
            // only once a click arrives.
            irHelper = IrEmitter.create(context);


            try {
                irHelper.hasIrEmitter();
                if (irHelper.hasIrEmitter()) {
                    ConsumerIrManager.CarrierFrequencyRange[] frequencies = irHelper.getCarrierFrequencies();
                    for (ConsumerIrManager.CarrierFrequencyRange cfr : frequencies) {
                        int start = cfr.getMinFrequency();
                        int end = cfr.getMaxFrequency();
                    }
                }
            } catch (Exception ignoreilg) {
            }

        }

        return rootView;

    }

    // Converts a Pronto hex code into "frequency,duration,duration,...,"; returns the input unchanged if it cannot be parsed.
    protected String buildPattern(String pattern) {
        // Starts as the input, so every exception path returns it untouched; the output replaces
        // it only after all words have converted.
        String mod = pattern;
        try {
            // Words are split on single spaces. The first word is dropped, the second is read as
            // hex and kept as the frequency word, and the third and fourth are dropped. Input with
            // fewer than four words therefore throws and comes back unchanged.
            final List<String> patternList = new ArrayList<String>(Arrays.asList(pattern.split(" ")));
            patternList.remove(0);
            final int frequency = (Integer.parseInt((patternList.remove(0)), 16)); //base factor
            patternList.remove(0);
            patternList.remove(0);

            for (int i = 0; i < patternList.size(); i++) {
                // Each word counts carrier periods, each frequency * 0.241246 µs long. For
                // example, at 006E 0015 = 21 gives 557 and 0040 = 64 gives 1698.
                patternList.set(i, Integer.toString((int) (Integer.parseInt(patternList.get(i), 16) * frequency * 0.241246)));
            }
            // Prepends the frequency in Hz as one second divided by the period in microseconds:
            // 006E = 110 gives 110 * 0.241246 = 26.537 µs, and 1000000 / 26.537 truncates to
            // 37683. A frequency word of 0000 makes the divisor zero, and the int cast turns the
            // resulting infinity into Integer.MAX_VALUE instead of throwing.
            patternList.add(0, Integer.toString((int) (((Math.pow(10, 6)) / (frequency * 0.241246)))));
            mod = "";
            // Every value, the last included, is followed by a comma, so a converted result ends
            // with one; transmitCode depends on split discarding it.
            for (String convert : patternList) {
                mod = mod + convert + ",";
            }
        } catch (Exception error) {
        }
        return mod;
    }


    public void pressKey(int buttonId) {
        // Exceptions from transmitCode are swallowed here so the vibration below still runs; the
        // device buzzes for 100 ms whether or not a code was sent.
        try {
            transmitCode(buttonId);
        } catch (Exception e) {
        }
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect exists from API 26; older releases take the plain millisecond overload.
        if (Build.VERSION.SDK_INT >= 26) {
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(100);
        }
    }

    @Override
    public void onClick(View v) {
        // Each known id is passed to pressKey unchanged, so the view id doubles as the code table
        // key; clicks from any other view are ignored.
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
