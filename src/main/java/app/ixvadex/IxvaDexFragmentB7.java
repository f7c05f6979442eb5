/*
 * Drives a six-button IR remote view whose codes are fixed strings all sharing one carrier word,
 * 0x0067. The first onCreateView inflates the layout, and initViews wires the buttons to this
 * fragment and converts each code once with parseIrCode into a comma list. Only then is the
 * emitter created. Each click goes through onClick to sendKey, which asks transmitCode to split
 * the list into a frequency and a pattern for the emitter and then vibrates briefly.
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

public class IxvaDexFragmentB7 extends Fragment implements View.OnClickListener {

    /**
     * Holds the output of parseIrCode under each button's view id. A raw SparseArray, so get
     * returns Object, and String.valueOf turns a missing entry into "null".
     */
    SparseArray irCodes;
    Context context;
    IrEmitter irTransmitter;
    NoIrDialogHelper errorHandler;
    ConstraintLayout topLayout;
    ImageView powerButton, volUpButton, volDownButton, chanelUpButton, chanelDownButton;
    Button padOkButton;
    /**
     * Kept after the first inflation, so a later onCreateView hands back the same view, buttons
     * and codes without rebuilding them.
     */
    View rootView;

    private void initViews() {

        errorHandler = new NoIrDialogHelper(getActivity());
        powerButton = rootView.findViewById(R.id.power);
        volDownButton = rootView.findViewById(R.id.voldown);
        volUpButton = rootView.findViewById(R.id.volup);
        chanelUpButton = rootView.findViewById(R.id.chanel_up);
        chanelDownButton = rootView.findViewById(R.id.chanel_down);
        padOkButton = rootView.findViewById(R.id.pad_ok);
        topLayout = rootView.findViewById(R.id.top_layout);
        // Hidden on every build of this screen, since initViews runs with each newly inflated
        // rootView.
        topLayout.setVisibility(View.GONE);

        irCodes = new SparseArray();
        irCodes.put(R.id.voldown, parseIrCode("0000 0067 0000 0013 0140 00A0 0013 0013 0013 0013 0013 003C 0013 0013 0013 003C 0013 003C 0013 003C 0013 003C 0013 00A0 0013 0013 0013 003C 0013 003C 0013 0013 0013 003C 0013 0013 0013 0013 0013 0013 0013 02F5"));
        irCodes.put(R.id.volup, parseIrCode("0000 0067 0000 0013 0140 00A1 0013 0013 0013 0013 0013 003C 0013 0013 0013 003C 0013 003C 0013 003C 0013 003C 0013 00A1 0013 003C 0013 003C 0013 003C 0013 0013 0013 003C 0013 0013 0013 0013 0013 0013 0013 02CD"));
        irCodes.put(R.id.chanel_up, parseIrCode("0000 0067 0000 0013 0140 00A0 0013 0013 0013 0013 0013 003C 0013 0013 0013 003C 0013 003C 0013 003C 0013 003C 0013 00A0 0013 003C 0013 003C 0013 0013 0013 0013 0013 003C 0013 003C 0013 0013 0013 0013 0013 02CD"));
        irCodes.put(R.id.chanel_down, parseIrCode("0000 0067 0000 0013 0140 00A1 0013 0013 0013 0013 0013 003C 0013 0013 0013 003C 0013 003C 0013 003C 0013 003C 0013 00A1 0013 0013 0013 003C 0013 0013 0013 0013 0013 003C 0013 003C 0013 0013 0013 0013 0013 02F5"));
        irCodes.put(R.id.power, parseIrCode("0000 0067 0000 0013 0140 00A0 0013 0013 0013 0013 0013 003C 0013 0013 0013 003C 0013 003C 0013 003C 0013 003C 0013 00A0 0013 0013 0013 003C 0013 0013 0013 0013 0013 003C 0013 0013 0013 003C 0013 0013 0013 02F5"));
        irCodes.put(R.id.pad_ok, parseIrCode("0000 0067 0000 0013 0140 00A0 0013 0013 0013 0013 0013 003C 0013 0013 0013 003C 0013 003C 0013 003C 0013 003C 0013 00A0 0013 003C 0013 003C 0013 0013 0013 0013 0013 0013 0013 003C 0013 0013 0013 0013 0013 02F5"));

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
                // The key is the clicked view's id, as passed in by onClick through sendKey.
                String irCode = String.valueOf(irCodes.get(key));

                String[] irCodeArr = irCode.split(",");
                // One slot fewer than the split parts, because part 0 is the frequency. Volume
                // down's list "40244,7951,3975,472,..." yields frequency 40244 and a pattern
                // starting 7951, 3975, 472.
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
        // The context is taken from the hosting activity each time, but the layout is built only
        // on the first call; later calls reuse it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            initViews();

            ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            irTransmitter = IrEmitter.create(context);

            // Failures while checking the emitter are ignored, so the screen still appears even
            // when the IR query throws.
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
        // The result starts as the raw input. A throw during the split or header parsing leaves
        // the caller this space-separated text, which transmitCode cannot parse.
        String result = irCodes;
        try {
            List<String> list = new ArrayList<>(Arrays.asList(irCodes.split(" ")));
            list.remove(0);
            // The second word, in hex, is the only header value used; the first, third and fourth
            // words are removed. "0067" gives 103 and a scale factor of 103 × 0.241246 =
            // 24.848338.
            int frequency = Integer.parseInt(list.remove(0), 16);
            list.remove(0);
            list.remove(0);

            for (int i = 0; i < list.size(); i++) {
                int newInt = Integer.parseInt(list.get(i), 16);
                // The multiplier is the carrier period, frequency * 0.241246: at 0x0067 0x0013 =
                // 19 becomes 472, and 0x0140 = 320 becomes 7951.
                int newNewInt = (int) (newInt * frequency * 0.241246);
                list.set(i, Integer.toString(newNewInt));
            }

            // Inserted at index 0, so it becomes the frequency part in transmitCode: 1000000 /
            // 24.848338, truncated to 40244.
            int totalTransmissionTime = (int) (1000000 / (frequency * 0.241246));
            list.add(0, Integer.toString(totalTransmissionTime));

            // Cleared only once every duration has converted, so a failure inside the loop still
            // returns the untouched input. Each entry, the last included, is followed by a comma.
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
            // Anything escaping transmitCode is dropped here, so the buzz below still follows
            // every recognised click.
            transmitCode(irCode);
        } catch (Exception e) {
        }

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // From API 26, the 100 ms buzz is a one-shot VibrationEffect at default strength. Before
        // that, the older vibrate(long) call gives the same 100 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(100);
        }

    }

    @Override
    public void onClick(View v) {
        // The six ids checked here match the six entries stored in initViews. A click on any other
        // view is ignored.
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
