/*
 * Shows a six-key infrared remote and sends a fixed code for each key through the device's IR
 * emitter. On the first view creation, initViews finds the buttons, hides the top layout and
 * stores one "frequency,duration,..." string per button id, each built by parseIrCode;
 * onCreateView then creates the emitter. A click runs onClick, then sendKey, then transmitCode,
 * which splits the stored string back into a frequency and an int pattern. sendKey then vibrates
 * for 100 ms whether or not sending worked.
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

public class IxvaDexFragmentA7 extends Fragment implements View.OnClickListener {

    /**
     * Keyed by view id. A key with no entry reaches transmitCode as the text "null", whose parse
     * fails into the generic catch.
     */
    SparseArray irCodes;
    Context context;
    IrEmitter irTransmitter;
    NoIrDialogHelper errorHandler;

    View rootView;

    ConstraintLayout topLayout;

    ImageView powerButton, volUpButton, volDownButton, chanelUpButton, chanelDownButton;
    Button padOkButton;

    /**
     * Needs rootView to be inflated first. onCreateView calls it only while rootView is null, so
     * the codes are parsed once per fragment instance rather than on each click.
     */
    private void initViews() {

        errorHandler = new NoIrDialogHelper(getActivity());
        powerButton = rootView.findViewById(R.id.power);
        volDownButton = rootView.findViewById(R.id.voldown);
        volUpButton = rootView.findViewById(R.id.volup);
        chanelUpButton = rootView.findViewById(R.id.chanel_up);
        chanelDownButton = rootView.findViewById(R.id.chanel_down);
        padOkButton = rootView.findViewById(R.id.pad_ok);
        topLayout = rootView.findViewById(R.id.top_layout);
        topLayout.setVisibility(View.GONE);

        irCodes = new SparseArray();
        irCodes.put(R.id.voldown, parseIrCode("0000 0068 0000 000D 005F 0018 0030 0018 0030 0018 0018 0018 0018 0018 0030 0018 0018 0018 0018 0018 0030 0018 0018 0018 0018 0018 0018 0018 0018 0409"));
        irCodes.put(R.id.volup, parseIrCode("0000 0068 0000 000D 005F 0018 0018 0018 0030 0018 0018 0018 0018 0018 0030 0018 0018 0018 0018 0018 0030 0018 0018 0018 0018 0018 0018 0018 0018 0421"));
        irCodes.put(R.id.chanel_up, parseIrCode("0000 0068 0000 000D 005F 0018 0018 0018 0018 0018 0018 0018 0018 0018 0030 0018 0018 0018 0018 0018 0030 0018 0018 0018 0018 0018 0018 0018 0018 0439"));
        irCodes.put(R.id.chanel_down, parseIrCode("0000 0068 0000 000D 005F 0018 0030 0018 0018 0018 0018 0018 0018 0018 0030 0018 0018 0018 0018 0018 0030 0018 0018 0018 0018 0018 0018 0018 0018 0421"));
        irCodes.put(R.id.power, parseIrCode("0000 0068 0000 000D 005F 0018 0030 0018 0018 0018 0030 0018 0018 0018 0030 0018 0018 0018 0018 0018 0030 0018 0018 0018 0018 0018 0018 0018 0018 0409"));
        irCodes.put(R.id.pad_ok, parseIrCode("0000 0068 0000 000D 005F 0018 0030 0018 0018 0018 0030 0018 0018 0018 0018 0018 0030 0018 0030 0018 0030 0018 0018 0018 0018 0018 0018 0018 0018 03F1"));

        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        chanelUpButton.setOnClickListener(this);
        chanelDownButton.setOnClickListener(this);
        padOkButton.setOnClickListener(this);

    }

    private void transmitCode(int key) {
        try {
            if (irTransmitter.hasIrEmitter()) {
                String irCode = String.valueOf(irCodes.get(key));
                // The trailing comma from parseIrCode adds no empty element, because String.split
                // drops trailing empty strings. Element 0 becomes the frequency and the rest
                // become the pattern: volume down gives 39857, then 2383, 602, 1204 and so on. If
                // parseIrCode returned its unparsed input, the pattern is empty and parsing
                // element 0 throws.
                String[] irCodeArr = irCode.split(",");
                int[] patternArray = new int[irCodeArr.length - 1];
                for (int i = 0; i < patternArray.length; i++) {
                    patternArray[i] = Integer.parseInt(irCodeArr[i + 1]);
                }
                irTransmitter.transmit(Integer.parseInt(irCodeArr[0]), patternArray);
            } else {
                Log.e("LOG", "not supported options");
                errorHandler.showNoIrDialog();
            }
        } catch (NullPointerException npe) {
            errorHandler.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            errorHandler.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // context is refreshed on every call, but the view, codes and emitter are built only the
        // first time. Later calls return the cached rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            initViews();
            ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            irTransmitter = IrEmitter.create(context);
            // Any exception from querying the emitter is swallowed, so view creation still returns
            // rootView.
            try {
                irTransmitter.hasIrEmitter();
                if (irTransmitter.hasIrEmitter()) {
                    ConsumerIrManager.CarrierFrequencyRange[] freqs = irTransmitter.getCarrierFrequencies();
                    for (ConsumerIrManager.CarrierFrequencyRange range : freqs) {
                        range.getMinFrequency();
                        range.getMaxFrequency();
                    }
                }
            } catch (Exception e) {

            }

        }
        return rootView;
    }

    // Turns a space-separated hex code into "frequency,duration,duration,...,"; returns the input unchanged if parsing fails early
    protected String parseIrCode(String irCodes) {
        String result = irCodes;
        try {
            List<String> list = new ArrayList<>(Arrays.asList(irCodes.split(" ")));
            list.remove(0);
            // Only the second word is read, as hex; the first, third and fourth words are dropped
            // unchecked. "0068" gives 104.
            int frequency = Integer.parseInt(list.remove(0), 16);
            list.remove(0);
            list.remove(0);

            for (int i = 0; i < list.size(); i++) {
                int newInt = Integer.parseInt(list.get(i), 16);
                // The factor is the carrier period, frequency * 0.241246: at 0x0068, 0x0018 = 24
                // becomes 602, and 0x005F = 95 becomes 2383.
                int newNewInt = (int) (newInt * frequency * 0.241246);
                list.set(i, Integer.toString(newNewInt));
            }

            // This is the value placed in element 0: 1000000 / (104 × 0.241246) = 1000000 /
            // 25.089584, truncated to 39857.
            int totalTransmissionTime = (int) (1000000 / (frequency * 0.241246));
            list.add(0, Integer.toString(totalTransmissionTime));

            // Reached only after every word has parsed, so a bad word anywhere returns the
            // original input instead of a partial list.
            result = "";
            for (String s : list) {
                result += s + ",";
            }

        } catch (Exception e) {
        }

        return result;
    }

    public void sendKey(int irCode) {
        try {
            // Exceptions escaping transmitCode, including any raised inside its catch blocks, are
            // swallowed here so the vibration still runs.
            transmitCode(irCode);
        } catch (Exception e) {
        }

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // API 26 and later use a 100 ms one-shot effect at default amplitude. Older releases call
        // vibrate(long) with the same duration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(100);
        }

    }

    @Override
    public void onClick(View v) {

        // The matched id is passed on unchanged as the irCodes key. Any other id returns without
        // sending or vibrating.
        int id = v.getId();
        if (id == R.id.power) {
            sendKey(R.id.power);
        } else if (id == R.id.voldown) {
            sendKey(R.id.voldown);
        } else if (id == R.id.volup) {
            sendKey(R.id.volup);
        } else if (id == R.id.chanel_up) {
            sendKey(R.id.chanel_up);
        } else if (id == R.id.chanel_down) {
            sendKey(R.id.chanel_down);
        } else if (id == R.id.pad_ok) {
            sendKey(R.id.pad_ok);
        }
    }

}
