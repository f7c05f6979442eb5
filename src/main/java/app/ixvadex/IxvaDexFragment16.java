/*
 * Shows a six-button infrared remote panel in which each press sends a fixed pattern through an
 * IrEmitter and then vibrates the device. onCreateView inflates the layout once and calls
 * initViews. initViews converts six Pronto hex strings with parseCode into comma-separated
 * frequency and duration strings, stores them in codeMap under each button's view id, and
 * registers the fragment as the click listener. A click goes through onClick and onKeyPressed to
 * sendCode, which splits the stored string back into integers for IrEmitter.transmit. If there is
 * no emitter or any step fails, NoIrDialogHelper shows its dialog.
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

public class IxvaDexFragment16 extends Fragment implements View.OnClickListener {

    /**
     * Set from getActivity() on every onCreateView call; sendCode's toasts and onKeyPressed's
     * vibrator lookup read it.
     */
    Context context;
    View rootView;
    /**
     * Raw SparseArray keyed by button view id. Each value is the comma-separated string from
     * parseCode, which sendCode reads back through String.valueOf.
     */
    SparseArray codeMap;
    IrEmitter irEmitter;
    NoIrDialogHelper errorNotifier;

    ConstraintLayout topLayout;

    ImageView powerButton;
    ImageView volDownButton;
    ImageView volUpButton;
    ImageView channelUpButton;
    ImageView channelDownButton;
    Button padOkButton;

    /**
     * Runs only after rootView is inflated, because every lookup goes through it. The codes are
     * converted once here, so a click only has to split the string and parse integers.
     */
    private void initViews() {
        errorNotifier = new NoIrDialogHelper(getActivity());
        powerButton = rootView.findViewById(R.id.power);
        volDownButton = rootView.findViewById(R.id.voldown);
        volUpButton = rootView.findViewById(R.id.volup);
        channelUpButton = rootView.findViewById(R.id.chanel_up);
        channelDownButton = rootView.findViewById(R.id.chanel_down);
        padOkButton = rootView.findViewById(R.id.pad_ok);
        topLayout = rootView.findViewById(R.id.top_layout);
        topLayout.setVisibility(View.GONE);
        codeMap = new SparseArray();
        // Stored after parseCode drops the first four words. 00AD (173) becomes 4549, so the
        // stored value begins "38028,4549,4549,578,1682".
        String volDown = "0000 006D 0022 0003 00AD 00AD 0016 0016 0016 0040 0016 0040 0016 0040 " +
                "0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0040 0016 0040 0016 0040 " +
                "0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0040 0016 0016 0016 0016 " +
                "0016 0040 0016 0016 0016 0016 0016 0016 0016 0040 0016 0016 0016 0040 0016 0040 " +
                "0016 0016 0016 0040 0016 0040 0016 0040 0016 05F7 00AD 00AD 0016 0040 0016 0E94";
        // The key is the same id that onClick passes on, so sendCode's lookup finds this entry.
        codeMap.put(R.id.voldown, parseCode(volDown));
        String volUp = "0000 006D 0022 0003 00AD 00AD 0016 0016 0016 0040 0016 0040 0016 0040 " +
                "0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0040 0016 0040 0016 0040 " +
                "0016 0016 0016 0016 0016 0016 0016 0016 0016 0040 0016 0040 0016 0016 0016 0016 " +
                "0016 0040 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0040 0016 0040 " +
                "0016 0016 0016 0040 0016 0040 0016 0040 0016 05F5 00AD 00AD 0016 0040 0016 0E94";
        codeMap.put(R.id.volup, parseCode(volUp));
        String chUp = "0000 006D 0022 0003 00AD 00AD 0016 0016 0016 0040 0016 0040 0016 0040 " +
                "0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0040 0016 0040 0016 0040 " +
                "0016 0016 0016 0016 0016 0016 0016 0016 0016 0040 0016 0016 0016 0016 0016 0016 " +
                "0016 0040 0016 0016 0016 0016 0016 0016 0016 0016 0016 0040 0016 0040 0016 0040 " +
                "0016 0016 0016 0040 0016 0040 0016 0040 0016 05F6 00AD 00AD 0016 0040 0016 0E94";
        codeMap.put(R.id.chanel_up, parseCode(chUp));
        String chDown = "0000 006D 0022 0003 00AD 00AD 0016 0016 0016 0040 0016 0040 0016 0040 " +
                "0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0040 0016 0040 0016 0040 " +
                "0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 " +
                "0016 0040 0016 0016 0016 0016 0016 0016 0016 0040 0016 0040 0016 0040 0016 0040 " +
                "0016 0016 0016 0040 0016 0040 0016 0040 0016 05F7 00AD 00AD 0016 0040 0016 0E94";
        codeMap.put(R.id.chanel_down, parseCode(chDown));
        String pOwer = "0000 006D 0000 0025 00AE 00AE 0015 0015 0015 0041 0015 0041 0015 0041 " +
                "0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0041 0015 0041 0015 0041 " +
                "0015 0015 0015 0015 0015 0015 0015 0015 0015 0041 0015 0041 0015 0015 0015 0041 " +
                "0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0041 0015 0015 " +
                "0015 0041 0015 0041 0015 0041 0015 0041 0015 05F7 00AE 00AE 0015 0041 0015 04D9";
        // The same conversion applies here: 00AE (174) gives 4575 and 0041 (65) gives 1709. The
        // carrier is again 38028 because the second word is also 006D.
        codeMap.put(R.id.power, parseCode(pOwer));
        String ok = "0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0015 0015 0015 " +
                "0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F " +
                "0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F " +
                "0015 003F 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 0015 " +
                "0015 0015 0015 003F 0015 003F 0015 0015 0015 05FD 0156 0055 0015 0E4F";
        codeMap.put(R.id.pad_ok, parseCode(ok));

        // All six views share this fragment as their listener, and onClick tells them apart by
        // view id.
        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        channelUpButton.setOnClickListener(this);
        channelDownButton.setOnClickListener(this);
        padOkButton.setOnClickListener(this);
    }

    /**
     * Reverses parseCode: element 0 becomes the carrier and the rest become the duration array. If
     * parseCode failed, the stored hex string has no commas, so pattern_i is empty and parseInt
     * throws. An id missing from codeMap gives "null", which fails the same way. Both cases reach
     * the generic catch.
     */
    private void sendCode(int key) {
        try {
            if (irEmitter.hasIrEmitter()) {
                String pattern = String.valueOf(codeMap.get(key));
                // The trailing comma left by parseCode adds no element, because String.split drops
                // trailing empty strings.
                final String[] pat_vals = pattern.split(",");
                final int[] pattern_i = new int[pat_vals.length - 1];
                for (int j = 0; j < pattern_i.length; j++) {
                    pattern_i[j] = Integer.parseInt(pat_vals[j + 1]);
                }

                irEmitter.transmit(Integer.parseInt(pat_vals[0]), pattern_i);
            } else {
                Log.e("LOG", "not supported options");
                errorNotifier.showNoIrDialog();
            }
        } catch (NullPointerException e) {
            errorNotifier.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong),
                    Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            errorNotifier.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getActivity();
        // The view is inflated and wired once per fragment instance. Later calls return the cached
        // view, so codeMap and the listeners are not rebuilt, while context above is still
        // refreshed.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);

            initViews();

            ConsumerIrManager irManager = (ConsumerIrManager)
                    this.context
                            .getSystemService(Context.CONSUMER_IR_SERVICE);

            // The listeners are already registered at this point, but no click can arrive before
            // this method returns the view, and by then irEmitter is set.
            irEmitter = IrEmitter.create(this.context);

            // Any exception from querying the emitter is swallowed, so the method still returns
            // rootView.
            try {
                irEmitter.hasIrEmitter();
                if (irEmitter.hasIrEmitter()) {

                    ConsumerIrManager.CarrierFrequencyRange[] frequencies =
                            irEmitter.getCarrierFrequencies();

                    for (ConsumerIrManager.CarrierFrequencyRange frequency : frequencies) {
                        frequency.getMinFrequency();
                        frequency.getMaxFrequency();
                    }
                }
            } catch (Exception e) {
            }
        }
        return rootView;
    }

    // Turns a Pronto hex code into "frequency,duration,duration,..." form;
    // on a parse failure the input is returned unchanged.
    protected String parseCode(String code) {
        // Starting from the input means a failure caught below leaves the original hex string as
        // the result.
        String result = code;
        try {
            List<String> pattern_s = new ArrayList<>(Arrays.asList(code.split(" ")));
            pattern_s.remove(0);
            // Word two sets the carrier. 0x6D is 109, times 0.241246 is 26.2958, and 1000000
            // divided by that is about 38028.9, which truncates to 38028 for i_freq.
            double freq_d = Integer.parseInt(pattern_s.remove(0), 16);
            freq_d *= 0.241246;
            freq_d = 1000000 / freq_d;
            int i_freq = (int) freq_d;
            // The third and fourth words are dropped unread, so every word after them, through to
            // the last, becomes a duration.
            pattern_s.remove(0);
            pattern_s.remove(0);
            for (int i = 0; i < pattern_s.size(); i++) {
                // Every duration uses the period 1000000 / freq_d from the frequency above. For
                // example, at 006D 0016 is 22, giving 578, and 0040 is 64, giving 1682.
                pattern_s.set(i, Integer.toString((int) (Integer.parseInt(pattern_s.get(i), 16) * (1000000 / freq_d))));
            }
            // The frequency goes in front so that sendCode can take element 0 as the carrier and
            // the rest as durations.
            pattern_s.add(0, Integer.toString(i_freq));

            result = "";
            for (String l : pattern_s) {
                result += l + ",";

            }
        } catch (Exception ex) {
        }

        return result;
    }

    /**
     * sendCode catches its own exceptions, so the vibration below runs after every press, whether
     * or not a pattern was sent.
     */
    public void onKeyPressed(int view) {
        try {
            sendCode(view);
        }catch (Exception e){}
        Vibrator v = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect exists only from API 26. Older devices use the millisecond overload, so
        // both paths vibrate for 100 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(100);
        }
    }

    /**
     * Ids other than the six buttons fall through with no action.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.power) {
            onKeyPressed(R.id.power);
        } else if (id == R.id.voldown) {
            onKeyPressed(R.id.voldown);
        } else if (id == R.id.volup) {
            onKeyPressed(R.id.volup);
        } else if (id == R.id.chanel_up) {
            onKeyPressed(R.id.chanel_up);
        } else if (id == R.id.chanel_down) {
            onKeyPressed(R.id.chanel_down);
        } else if (id == R.id.pad_ok) {
            onKeyPressed(R.id.pad_ok);
        }
    }
}
