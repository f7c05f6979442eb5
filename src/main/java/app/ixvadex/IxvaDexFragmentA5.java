/*
 * Drives a six-key infrared remote screen. When the view is first created, each key's hex capture
 * is converted once into a comma-separated string and stored in codeMap under that key's view id.
 * A click flows onClick → pressKey → sendCode, which looks up the string, splits it into a leading
 * number and a pattern of durations, and passes both to the IrEmitter's transmit. A missing
 * emitter or a failure while sending shows the no-IR dialog, and each handled press ends with a
 * short vibration whether or not a signal went out.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.ir.IrEmitter;
import app.ir.NoIrDialogHelper;

import com.efs.universal.tv.remote.alltvremote.control.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IxvaDexFragmentA5 extends Fragment implements View.OnClickListener {
    ConstraintLayout topLayout;
    /**
     * Null until onCreateView creates it; sendCode checks hasIrEmitter on it before every
     * transmission.
     */
    IrEmitter irTransmitter;
    View rootView;
    /**
     * Raw SparseArray keyed by view id, whose values are the Strings from convertProntoToIr, so
     * get returns Object and sendCode turns it back into text with String.valueOf.
     */
    SparseArray codeMap;
    Context context;
    Button padOkButton;
    ImageView volUpButton;
    ImageView volDownButton;
    ImageView channelUpButton;
    ImageView channelDownButton;
    ImageView powerButton;
    NoIrDialogHelper irNotifier;

    /**
     * Needs rootView already inflated. It looks up the six keys, hides top_layout, builds codeMap
     * and registers this fragment as each key's listener, so every id handled in onClick has a
     * code entry.
     */
    private void bindViews() {
        irNotifier = new NoIrDialogHelper(getActivity());

        powerButton = rootView.findViewById(R.id.power);
        volDownButton = rootView.findViewById(R.id.voldown);
        volUpButton = rootView.findViewById(R.id.volup);
        channelUpButton = rootView.findViewById(R.id.chanel_up);
        channelDownButton = rootView.findViewById(R.id.chanel_down);
        padOkButton = rootView.findViewById(R.id.pad_ok);
        topLayout = rootView.findViewById(R.id.top_layout);
        // GONE rather than INVISIBLE, so top_layout also takes no space in the layout.
        topLayout.setVisibility(View.GONE);
        codeMap = new SparseArray();
        // Each capture is converted once here, not on every press; whatever convertProntoToIr
        // returns is stored, including the unchanged input if parsing failed.
        codeMap.put(R.id.voldown, convertProntoToIr("0000 006D 0022 0002 0156 00AB 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 05FD 0156 0055 0015 0E4D"));
        codeMap.put(R.id.volup, convertProntoToIr("0000 006D 0022 0002 0156 00AB 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 05FD 0156 0055 0015 0E4E"));
        codeMap.put(R.id.chanel_up, convertProntoToIr("0000 006D 0022 0002 0156 00AB 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 05FD 0156 0055 0015 0E4E"));
        codeMap.put(R.id.chanel_down, convertProntoToIr("0000 006D 0022 0002 0156 00AB 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 05FE 0156 0055 0015 0E4E"));
        // This capture's third and fourth words differ from the other keys, but convertProntoToIr
        // removes those two words without reading them, so all following words are scaled the same
        // way.
        codeMap.put(R.id.power, convertProntoToIr("0000 006D 0000 0024 0156 00AB 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 05FE 0156 0055 0015 04D8"));
        codeMap.put(R.id.pad_ok, convertProntoToIr("0000 006D 0022 0002 0156 00AB 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 05FD 0156 0055 0015 0E4E"));

        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        channelUpButton.setOnClickListener(this);
        channelDownButton.setOnClickListener(this);
        padOkButton.setOnClickListener(this);
    }

    /**
     * Rebuilds numbers from the stored string: element 0 becomes transmit's first argument and the
     * rest become the int pattern. For example "38028,552,1656," splits into three elements,
     * because split drops the trailing empty piece, giving 38028 and the pattern {552, 1656}.
     */
    private void sendCode(int view) {
        try {
            if (irTransmitter.hasIrEmitter()) {
                // An id with no entry makes get return null, which String.valueOf turns into the
                // text "null"; parsing that throws NumberFormatException, which reaches the
                // generic catch below.
                String rawCode = String.valueOf(codeMap.get(view));
                String[] splCode = rawCode.split(",");
                // One shorter than the split result because element 0 is the leading number, not a
                // duration.
                int[] pattern = new int[splCode.length - 1];
                for (int i = 0; i < pattern.length; i++) {
                    pattern[i] = Integer.parseInt(splCode[i + 1]);
                }
                irTransmitter.transmit(Integer.parseInt(splCode[0]), pattern);

            } else {
                // Without an emitter nothing is transmitted; the user only sees the no-IR dialog.
                Log.e("LOG", "not supported options");
                irNotifier.showNoIrDialog();


            }
        } catch (NullPointerException npe) {

            // Reached on a null dereference, such as irTransmitter not yet created; the user gets
            // both the dialog and a long toast.
            irNotifier.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            // Any other failure, such as a NumberFormatException from an unparsable entry, gets
            // the same dialog and toast.
            irNotifier.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the view only on the first call. Later calls return the cached rootView with its
     * listeners and codeMap intact, while context is refreshed on every call.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getContext();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            bindViews();
            ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(context.CONSUMER_IR_SERVICE);
            irTransmitter = IrEmitter.create(context);
            // Exceptions while querying the emitter here are swallowed, so a failing query never
            // stops the view from being returned.
            try {
                boolean b = irTransmitter.hasIrEmitter();

                if (irTransmitter.hasIrEmitter()) {
                    ConsumerIrManager.CarrierFrequencyRange[] cFRange = irTransmitter.getCarrierFrequencies();
                    for (ConsumerIrManager.CarrierFrequencyRange range : cFRange) {
                        int min = range.getMinFrequency();
                        int max = range.getMaxFrequency();
                    }
                }
            } catch (Exception e) {
            }
        }
        return this.rootView;
    }

    // Convert a Pronto capture to raw code
    protected String convertProntoToIr(String proto) {
        // Starts as the input, so if any parse step throws, the caller gets the original
        // space-separated text back; sendCode then cannot parse it and takes its error path.
        String irCode = proto;

        try {
            // Copied into an ArrayList because Arrays.asList is fixed-size, and the removes and
            // add below need a resizable list.
            List<String> pronto = new ArrayList<>(Arrays.asList(proto.split(" ")));
            pronto.remove(0);
            // After the first word is dropped, the next one is read as hex; 006D gives 109.
            int frequency = Integer.parseInt(pronto.remove(0), 16);
            // With 109: 109 * 0.241246 = 26.295814, and 1000000 / 26.295814 ≈ 38028.3, later
            // stored as 38028.
            double pulseTime = (1000000 / ((double) frequency * 0.241246));
            pronto.remove(0);
            pronto.remove(0);
            // Casting truncates toward zero: at 109, 0015 (21) gives 552.2 → 552 and 003F (63)
            // gives 1656.6 → 1656.
            for (int i = 0; i < pronto.size(); i++) {
                // Each word becomes a duration at one carrier period, frequency * 0.241246, per
                // cycle. For example, at 0x006D 0x0010 = 16 gives 420.
                pronto.set(i, Integer.toString((int) (Integer.parseInt(pronto.get(i), 16) * frequency * 0.241246)));
            }
            // Inserted at index 0 only after the loop so it is not scaled itself; sendCode reads
            // it as element 0.
            pronto.add(0, Integer.toString((int) pulseTime));
            irCode = "";
            String[] parts = pronto.toArray(new String[0]);
            for (String part : parts) {
                // Every part, the last included, is followed by a comma.
                irCode = irCode + part + ",";
            }

        } catch (Exception e) {
        }
        return irCode;
    }

    /**
     * Public entry point for a key id. sendCode already handles its own errors, this catch guards
     * anything else, and the 100 ms vibration then runs whether or not a signal was sent.
     */
    public void pressKey(int id) {

        try {
            sendCode(id);
        } catch (Exception e) {
        }

        Vibrator vibrator = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
        // VibrationEffect exists only from API 26 (O); older devices use the plain millisecond
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(100,
                    VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(100);
        }

    }

    @Override
    public void onClick(View v) {
        // Only the six ids registered in bindViews are dispatched, and any other view id is
        // ignored. Each branch passes the id it matched to pressKey.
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
