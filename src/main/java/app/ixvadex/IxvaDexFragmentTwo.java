/*
 * Presents the same six-button infrared remote screen with a different set of hex codes. The first
 * onCreateView inflates and caches the layout, builds a table from view id to a comma-separated
 * frequency-and-durations string, and registers this fragment as listener for every button. Each
 * click goes through onClick to pressKey, then transmitCode, which parses the table entry and
 * sends it through IrEmitter before a short vibration. A missing emitter shows the no-IR dialog;
 * any thrown error shows that dialog and a long toast. Clicks depend on the table, emitter and
 * context that onCreateView sets.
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

public class IxvaDexFragmentTwo extends Fragment implements View.OnClickListener {

    /**
     * Kept after the first inflation so that view recreation reuses the same hierarchy and the
     * same code table.
     */
    View rootView;
    /**
     * Reassigned from getActivity each time onCreateView runs; used for toasts and the vibrator
     * service.
     */
    Context context;
    Button padOk;
    ImageView power, volDown, volUp, chanelUp, chanelDown;
    ConstraintLayout topLayout;

    IrEmitter irHelper;
    /**
     * Raw map from button view id to the string produced by buildPattern.
     */
    SparseArray irCodes;
    NoIrDialogHelper errorNotifier;


    /**
     * Depends on rootView being inflated first, since all six buttons and the top layout are found
     * through it.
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
        // Values are converted now, once per fragment, rather than on each press. If conversion
        // fails, the raw hex is stored and transmitCode later reports an error for that button.
        irCodes.put(R.id.voldown, buildPattern("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 06F8 0155 0055 0015 0E49"));
        // This code's second word is 00AC rather than 00AB, so at 38028 Hz it becomes 4522 µs
        // instead of 4496.
        irCodes.put(R.id.volup, buildPattern("0000 006D 0022 0002 0155 00AC 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 06F8 0155 0055 0015 0E49"));
        irCodes.put(R.id.chanel_up, buildPattern("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 06F8 0155 0055 0015 0E49"));
        irCodes.put(R.id.chanel_down, buildPattern("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 06F8 0155 0055 0015 0E49"));
        irCodes.put(R.id.power, buildPattern("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 06F8 0155 0055 0015 0E49"));
        irCodes.put(R.id.pad_ok, buildPattern("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 06F8 0155 0055 0015 0E49"));

        power.setOnClickListener(this);
        volDown.setOnClickListener(this);
        volUp.setOnClickListener(this);
        chanelUp.setOnClickListener(this);
        chanelDown.setOnClickListener(this);
        padOk.setOnClickListener(this);

    }


    /**
     * Splits the stored string on commas: field zero is the frequency and the rest become the
     * duration array, sized one less than the field count. The trailing comma from buildPattern
     * yields no empty field, because String.split discards trailing empty strings.
     */
    private void transmitCode(int buttonId) {
        try {
            if (irHelper.hasIrEmitter()) {
                // A missing key gives the word "null", which becomes a single field and fails in
                // parseInt; the generic catch below then shows the dialog and the toast.
                String someString = String.valueOf(irCodes.get(buttonId));
                String[] strings = someString.split(",");
                int[] a = new int[strings.length - 1];
                for (int j = 0; j < a.length; j++) {
                    a[j] = Integer.parseInt(strings[j + 1]);
                }
                // Frequency in Hz, then durations in microseconds. The leading 0155 00AB become
                // 8966 and 4496 at 38028 Hz.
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
        // Refreshed even when the cached view is returned.
        context = getActivity();
        // The first call creates the view, the table and the emitter; every later call skips
        // straight to returning rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);

            setupViews();

            ConsumerIrManager consumerIr = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            // Assigned after setupViews, since converting codes needs no emitter; only
            // transmitCode uses it.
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
        // Holds the input until conversion succeeds, so any exception leaves the original text as
        // the return value.
        String mod = pattern;
        try {
            final List<String> patternList = new ArrayList<String>(Arrays.asList(pattern.split(" ")));

            // Drops the first word, keeps the second as the hex frequency word, then drops the
            // third and fourth; fewer than four words throws and the input is returned.
            patternList.remove(0);
            final int frequency = (Integer.parseInt((patternList.remove(0)), 16)); //base factor
            patternList.remove(0);
            patternList.remove(0);

            for (int i = 0; i < patternList.size(); i++) {
                // For example, at 006D 0015 = 21 periods becomes 552, 003F = 63 becomes 1656, and
                // 06F8 = 1784 becomes 46911.
                patternList.set(i, Integer.toString((int) (Integer.parseInt(patternList.get(i), 16) * frequency * 0.241246)));
            }
            // Inserts the frequency in Hz at the front, as one second over the period: 109 *
            // 0.241246 = 26.296 µs, and 1000000 / 26.296 truncates to 38028. A 0000 frequency word
            // divides by zero in double arithmetic, and the int cast turns that infinity into
            // Integer.MAX_VALUE.
            patternList.add(0, Integer.toString((int) (((Math.pow(10, 6)) / (frequency * 0.241246)))));
            mod = "";
            // Appends a comma after every value, the last one too, so a converted string looks
            // like "38028,8966,4496,".
            for (String convert : patternList) {
                mod = mod + convert + ",";
            }
        } catch (Exception error) {
        }
        return mod;
    }

    public void pressKey(int buttonId) {
        // Errors from transmitCode are discarded so that the 100 ms vibration always follows a
        // press, whether or not a signal was sent.
        try {
            transmitCode(buttonId);
        } catch (Exception e) {

        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect needs API 26; earlier versions use the millisecond overload.
        if (Build.VERSION.SDK_INT >= 26) {
            vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(100);

        }

    }

    @Override
    public void onClick(View v) {
        // The pressed view's id is forwarded unchanged as the table key; clicks from any other
        // view fall through without effect.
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
