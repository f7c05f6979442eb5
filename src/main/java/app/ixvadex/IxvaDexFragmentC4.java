/*
 * Provides a six-key infrared remote panel whose codes all carry the carrier word 0x006D. On the
 * first inflation, initViews hides the top layout, registers this fragment as the click listener
 * and turns each hex code into a "frequency,duration,...," string with parseIrCode, stored by
 * button id. After that, onCreateView creates the emitter. Clicks flow from onClick to sendKey to
 * transmitCode, which rebuilds the int pattern and sends it. sendKey then vibrates regardless of
 * the result. Unlike a generic failure that shows a toast, an unexpected non-null-pointer
 * exception here shows only the dialog.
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

public class IxvaDexFragmentC4 extends Fragment implements View.OnClickListener {

    /**
     * Maps each button id to its converted code string. Written once in initViews and only read
     * afterwards, by transmitCode.
     */
    SparseArray irCodes;
    Context context;
    IrEmitter irTransmitter;
    NoIrDialogHelper errorHandler;
    ConstraintLayout topLayout;
    ImageView powerButton, volUpButton, volDownButton, chanelUpButton, chanelDownButton;
    Button padOkButton;
    /**
     * Null until the first onCreateView. From then on it gates all setup, so initViews and emitter
     * creation happen once per fragment object.
     */
    View rootView;

    private void initViews() {

        // Built from the activity before the views, so transmitCode can show its dialog from any
        // of its failure paths.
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
        // The third header word here is nonzero, but parseIrCode discards it unread, so every word
        // after the fourth is converted as a duration.
        irCodes.put(R.id.voldown, parseIrCode("0000 006D 0022 0002 0155 00AC 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 05ED 0155 0056 0015 0E44"));
        irCodes.put(R.id.volup, parseIrCode("0000 006D 0022 0002 0156 00AB 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 05EC 0156 0055 0015 0E43"));
        irCodes.put(R.id.chanel_up, parseIrCode("0000 006D 0022 0002 0156 00AB 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 05EC 0156 0055 0015 0E43"));
        irCodes.put(R.id.chanel_down, parseIrCode("0000 006D 0022 0002 0156 00AB 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 05EC 0156 0056 0015 0E44"));
        irCodes.put(R.id.power, parseIrCode("0000 006D 0022 0002 0156 00AB 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 05EC 0156 0056 0015 0E44"));
        irCodes.put(R.id.pad_ok, parseIrCode("0000 006D 0022 0002 0156 00AB 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 05EC 0156 0055 0015 0E43"));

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
                // A missing key gives the text "null", which fails at the frequency parse and
                // lands in the generic catch.
                String irCode = String.valueOf(irCodes.get(key));

                String[] irCodeArr = irCode.split(",");
                // The pattern takes every part after the first. Volume down's
                // "38028,8966,4522,552,..." gives frequency 38028 and a pattern starting 8966,
                // 4522, 552. Because String.split drops the trailing empty part after the last
                // comma, no zero-length entry is parsed.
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
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reassigned on each call even when the cached view is returned, so the toast and vibrator
        // use the current activity.
        context = getActivity();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            initViews();

            ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            irTransmitter = IrEmitter.create(context);

            // Exceptions from the emitter query are caught and ignored, so the cached rootView is
            // still set and returned.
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
        // Returned unchanged when the split or a header parse throws, so transmitCode then fails
        // to read a frequency.
        String result = irCodes;
        try {
            List<String> list = new ArrayList<>(Arrays.asList(irCodes.split(" ")));
            list.remove(0);
            // Only the second word sets the scale. 0x006D = 109 gives 109 × 0.241246 = 26.295814;
            // the first, third and fourth words are thrown away.
            int frequency = Integer.parseInt(list.remove(0), 16);
            list.remove(0);
            list.remove(0);

            for (int i = 0; i < list.size(); i++) {
                int newInt = Integer.parseInt(list.get(i), 16);
                // The factor is the carrier period, frequency * 0.241246: at 0x006D 0x0015 = 21
                // becomes 552, and 0x0155 = 341 becomes 8966.
                int newNewInt = (int) (newInt * frequency * 0.241246);
                list.set(i, Integer.toString(newNewInt));
            }

            // Becomes element 0, the frequency passed to the emitter: 1000000 / 26.295814,
            // truncated to 38028.
            int totalTransmissionTime = (int) (1000000 / (frequency * 0.241246));
            list.add(0, Integer.toString(totalTransmissionTime));

            // Replaces the input only after all words have converted, so no half-converted list is
            // ever returned. Each value keeps a trailing comma.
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
            // Swallows anything transmitCode lets through, so the feedback vibration below is
            // never skipped.
            transmitCode(irCode);
        } catch (Exception e) {
        }

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // From Android O, a 100 ms one-shot VibrationEffect is used at the default amplitude.
        // Earlier versions use vibrate(long) for the same time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(100);
        }

    }

    @Override
    public void onClick(View v) {
        // Each recognised id is sent on as its own irCodes key. A view with any other id does
        // nothing.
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
