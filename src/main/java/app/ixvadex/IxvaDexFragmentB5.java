/*
 * Provides the same six-key infrared remote as its sibling screen, with a different set of hex
 * captures. Building the view converts every capture once into a comma-separated string keyed by
 * view id in codeMap. Clicks go onClick → pressKey → sendCode, which parses the stored string and
 * calls the IrEmitter's transmit with the leading number and the remaining durations. Failures
 * show the no-IR dialog; only the null-dereference path also shows a toast. Each handled press
 * finishes with a short vibration.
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

public class IxvaDexFragmentB5 extends Fragment implements View.OnClickListener {
    ConstraintLayout topLayout;
    IrEmitter irTransmitter;
    View rootView;
    /**
     * Holds Strings from convertProntoToIr under raw SparseArray keys, so values come back as
     * Object and are re-read as text in sendCode.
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
     * Requires rootView to be inflated first, since every lookup reads from it. Each key
     * registered here has a codeMap entry, so onClick never asks for a missing code.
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
        // Hidden with GONE, so the top section takes no room on this screen.
        topLayout.setVisibility(View.GONE);
        codeMap = new SparseArray();
        codeMap.put(R.id.voldown, convertProntoToIr("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 06FB 0156 0055 0015 0E4D"));
        codeMap.put(R.id.volup, convertProntoToIr("0000 006D 0022 0002 0156 00AB 0015 0015 0015 003F 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 06FB 0156 0055 0015 0E4D"));
        codeMap.put(R.id.chanel_up, convertProntoToIr("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 06FB 0156 0055 0015 0E4E"));
        codeMap.put(R.id.chanel_down, convertProntoToIr("0000 006D 0022 0002 0156 00AB 0015 0015 0015 003F 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 06FB 0156 0055 0015 0E4D"));
        // Unlike the other keys, this capture's timing words use 0016, 0041 and 0157. At frequency
        // 109, 0016 (22) scales to 578.5 → 578.
        codeMap.put(R.id.power, convertProntoToIr("0000 006D 0022 0002 0157 00AC 0015 0016 0015 0041 0015 0016 0015 0041 0015 0016 0015 0016 0015 0016 0015 0016 0015 0041 0015 0016 0015 0041 0015 0016 0015 0041 0015 0041 0015 0041 0015 0041 0015 0016 0015 0041 0015 0016 0015 0016 0015 0041 0015 0016 0015 0016 0015 0016 0015 0041 0015 0016 0015 0041 0015 0041 0015 0016 0015 0041 0015 0041 0015 0041 0015 0689 0157 0056 0015 0E94"));
        // The third and fourth words differ from the other entries, but the converter discards
        // both unread, so the header never limits how many words are converted. At frequency 109,
        // 0012 (18) scales to 473.3 → 473.
        codeMap.put(R.id.pad_ok, convertProntoToIr("0000 006D 0000 0013 0130 0099 0012 0012 0012 0012 0012 0039 0012 0012 0012 0039 0012 0012 0012 0012 0012 0012 0012 0099 0012 0039 0012 0039 0012 0039 0012 0012 0012 0012 0012 0039 0012 0012 0012 0012 0012 031F"));

        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        channelUpButton.setOnClickListener(this);
        channelDownButton.setOnClickListener(this);
        padOkButton.setOnClickListener(this);
    }

    /**
     * Splits the stored text on commas: the first element is parsed as transmit's first argument
     * and each later element becomes one pattern entry. "38028,473," yields 38028 and the pattern
     * {473}.
     */
    private void sendCode(int view) {
        try {
            if (irTransmitter.hasIrEmitter()) {
                // A missing entry turns into the text "null", which fails to parse and ends in the
                // generic catch.
                String rawCode = String.valueOf(codeMap.get(view));
                String[] splCode = rawCode.split(",");
                // Sized one less than the split result because the first element is not a
                // duration.
                int[] pattern = new int[splCode.length - 1];
                for (int i = 0; i < pattern.length; i++) {
                    pattern[i] = Integer.parseInt(splCode[i + 1]);
                }
                irTransmitter.transmit(Integer.parseInt(splCode[0]), pattern);

            } else {
                // No emitter means no transmission, only a log line and the dialog.
                Log.e("LOG", "not supported options");
                irNotifier.showNoIrDialog();


            }
        } catch (NullPointerException npe) {

            // A null dereference, for example with irTransmitter unset, shows both the dialog and
            // a long toast.
            irNotifier.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            // Other exceptions, such as unparsable entries, show only the dialog, without the
            // toast the null path shows.
            irNotifier.showNoIrDialog();
        }
    }

    /**
     * Inflates and binds only while rootView is null; repeat calls reuse the same view, but
     * context is re-read each time.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getContext();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            bindViews();
            ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(context.CONSUMER_IR_SERVICE);
            // Created after bindViews; sendCode depends on it being set before any transmission.
            irTransmitter = IrEmitter.create(context);
            // Any exception while querying the emitter is caught and ignored, so the view is still
            // returned.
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
        // Returned unchanged if parsing throws; sendCode then fails on it and shows the dialog.
        String irCode = proto;

        try {
            // The ArrayList copy is needed because the list is resized by the removes and add that
            // follow.
            List<String> pronto = new ArrayList<>(Arrays.asList(proto.split(" ")));
            pronto.remove(0);
            // The second word, read as hex, is the frequency; 006D is 109.
            int frequency = Integer.parseInt(pronto.remove(0), 16);
            // For 109 this is 1000000 / 26.295814 ≈ 38028.3, which becomes 38028 when added to the
            // list.
            double pulseTime = (1000000 / ((double) frequency * 0.241246));
            // These two words are dropped without being read, so every word after them is
            // converted.
            pronto.remove(0);
            pronto.remove(0);
            // At frequency 109, 0040 (64) gives 1682.9 → 1682, because the cast truncates.
            for (int i = 0; i < pronto.size(); i++) {
                // Scales each word by one carrier period, frequency * 0.241246. For example, at
                // 0x006D 0x0010 = 16 gives 420.
                pronto.set(i, Integer.toString((int) (Integer.parseInt(pronto.get(i), 16) * frequency * 0.241246)));
            }
            // Added at index 0 after the scaling loop, so this value stays unscaled and becomes
            // element 0 for sendCode.
            pronto.add(0, Integer.toString((int) pulseTime));
            irCode = "";
            String[] parts = pronto.toArray(new String[0]);
            for (String part : parts) {
                // Leaves a trailing comma, which String.split in sendCode discards.
                irCode = irCode + part + ",";
            }

        } catch (Exception e) {
        }
        return irCode;
    }


    /**
     * Callable with any id. sendCode's errors are already handled inside it, so the 100 ms
     * vibration follows every call.
     */
    public void pressKey(int id) {

        try {
            sendCode(id);
        } catch (Exception e) {
        }

        Vibrator vibrator = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
        // VibrationEffect requires API 26 (O); below that, the millisecond overload is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(100,
                    VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(100);
        }

    }

    @Override
    public void onClick(View v) {
        // Dispatches only the six registered ids, passing each matched id straight to pressKey;
        // other views are ignored.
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
