/*
 * Shows a six-button infrared remote screen and sends a fixed IR pattern for each button.
 * buildPattern converts each Pronto hex string once into comma-separated text, stored in irCodes
 * under the button's view id. A click goes from onClick through pressKey to sendCode, which parses
 * that text back into a carrier frequency and a duration array for IrEmitter.transmit. The
 * inflated view is cached in rootView, so initViews and emitter setup run only on the first
 * onCreateView. A failed send ends in the no-IR dialog, and each handled press ends with a short
 * vibration.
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

public class IxvaDexFragment14 extends Fragment implements View.OnClickListener {
    /**
     * Reassigned from getActivity on every onCreateView and used for toasts and the vibrator
     * service.
     */
    Context context;


    /**
     * Kept across onCreateView calls so the layout is inflated, wired and filled with codes only
     * once per fragment instance.
     */
    View rootView;
    ImageView powerView;
    ImageView volDownView;
    ImageView volUpView;
    ImageView channelUpView;
    ImageView channelDownView;
    Button okButton;

    ConstraintLayout topLayout;
    /**
     * Maps a button's view id to buildPattern output: the carrier frequency first, then pulse
     * durations, all comma-separated with a trailing comma.
     */
    SparseArray<String> irCodes;

    NoIrDialogHelper errorNotifier;

    // IR Emitter
    IrEmitter irTransmitter;

    /**
     * Must run after rootView is inflated, since every lookup goes through it. Converts each
     * button's code before any listener is attached, so no click can find irCodes empty.
     */
    private void initViews() {
        errorNotifier = new NoIrDialogHelper(getActivity());

        powerView = rootView.findViewById(R.id.power);
        volDownView = rootView.findViewById(R.id.voldown);
        volUpView = rootView.findViewById(R.id.volup);
        channelUpView = rootView.findViewById(R.id.chanel_up);
        channelDownView = rootView.findViewById(R.id.chanel_down);
        okButton = rootView.findViewById(R.id.pad_ok);

        topLayout = rootView.findViewById(R.id.top_layout);
        topLayout.setVisibility(View.GONE);

        // Keys are the same view ids that onClick receives, so sendCode can look a pattern up
        // directly by the clicked id.
        irCodes = new SparseArray<>();
        irCodes.put(R.id.voldown, buildPattern("0000 006D 0022 0002 0154 00AA 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0688 0154 0055 0015 0E4F"));
        irCodes.put(R.id.volup, buildPattern("0000 006D 0022 0002 0154 00AA 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0688 0154 0055 0015 0E4F"));
        irCodes.put(R.id.chanel_up, buildPattern("0000 006D 0022 0002 0154 00AA 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0688 0154 0055 0015 0E4F"));
        irCodes.put(R.id.chanel_down, buildPattern("0000 006D 0022 0002 0154 00AA 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0689 0154 0055 0015 0E4F"));
        irCodes.put(R.id.power, buildPattern("0000 006D 0022 0002 0154 00AA 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0688 0154 0055 0015 0E4F"));
        irCodes.put(R.id.pad_ok, buildPattern("0000 006D 0022 0002 0154 00AA 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0688 0154 0055 0015 0E4F"));


        powerView.setOnClickListener(this);
        volDownView.setOnClickListener(this);
        volUpView.setOnClickListener(this);
        channelUpView.setOnClickListener(this);
        channelDownView.setOnClickListener(this);
        okButton.setOnClickListener(this);

    }


    /**
     * Turns the stored text back into transmit arguments: values[0] is the frequency and the rest
     * fill irCodeArr. Example: "38029,552,552," splits into three parts because Java drops the
     * trailing empty piece, giving frequency 38029 and the array {552, 552}.
     */
    private void sendCode(int id) {
        try {
            if (irTransmitter.hasIrEmitter()) {
                // A missing key makes String.valueOf return the text "null", and a pattern that
                // buildPattern could not convert still holds the raw hex with spaces; either one
                // fails in parseInt and lands in a catch below.
                String sirCode = String.valueOf(irCodes.get(id));
                String[] values = sirCode.split(",");
                int irFreq = Integer.parseInt(values[0]);
                int[] irCodeArr = new int[values.length - 1];
                for (int i = 0; i < values.length - 1; i++) {
                    irCodeArr[i] = Integer.parseInt(values[i + 1]);
                }
                irTransmitter.transmit(irFreq, irCodeArr);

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
    public View onCreateView(LayoutInflater layoutInflater,
                   ViewGroup container,
                   Bundle savedInstanceState) {

        context = getActivity();
        // A later onCreateView on the same instance returns the cached view without rebuilding the
        // codes or the emitter.
        if (rootView == null) {
            rootView = layoutInflater.inflate(R.layout.ir_remote_view_layout, container, false);
            initViews();
            ConsumerIrManager manager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            // Created after initViews. The listeners set there cannot fire before this view is
            // returned, and by then irTransmitter is set.
            irTransmitter = IrEmitter.create(context);

            // Exceptions from querying the emitter are swallowed so that view creation still
            // returns rootView.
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


    /**
     * Parses a Pronto hex string. It drops the first word, reads the second as the timer period,
     * drops the next two, scales each remaining word by the carrier period and prepends the
     * carrier frequency. On any parse failure the input string is returned unchanged, and sendCode
     * later rejects it.
     */
    protected String buildPattern(String irCodeHex) {
        String pattern = irCodeHex;
        try {
            List<String> dataList = new ArrayList<>(Arrays.asList(irCodeHex.split(" ")));
            dataList.remove(0);
            int timerPeriod;
            // Get the timer period from second element.
            timerPeriod = Integer.parseInt(dataList.remove(0), 16);
            // Drop the next two elements.
            dataList.remove(0);
            dataList.remove(0);
            // Multiply all elements by timerPeriod * 0.241246
            for (int i = 0; i < dataList.size(); i++) {
                // The factor is the carrier period, timerPeriod * 0.241246. At 006D, 0015 (21)
                // becomes 552 and 0154 (340) becomes 8940. The largest word, FFFF, gives 1723296,
                // well inside int.
                dataList.set(i, Integer.toString((int) (Integer.parseInt(dataList.get(i), 16) * timerPeriod * 0.241246)));
            }
            // The frequency in Hz is the reciprocal of the carrier period in microseconds. At 006D
            // (109) the period is 26.2958, and 1000000 / 26.2958 truncates to 38029.
            dataList.add(0, Integer.toString((int) (1000000 / (timerPeriod * 0.241246))));

            // Every value, the last included, gets a trailing comma; String.split in sendCode
            // discards the empty tail this leaves.
            pattern = "";
            for (String code : dataList) {
                pattern += code + ',';
            }
        } catch (Exception e) {
        }

        return pattern;
    }


    /**
     * Sends the code, then vibrates for 100 ms whether or not the send worked, because sendCode
     * handles its own failures.
     */
    public void pressKey(int id) {

        try {
            sendCode(id);
        } catch (Exception e) {
        }
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // VibrationEffect exists from API 26 on; older devices fall back to the plain millisecond
        // vibrate call.
        if (Build.VERSION.SDK_INT >= 26) {
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(100);
        }
    }


    @Override
    public void onClick(View view) {
        // The clicked view's id is passed on unchanged as the irCodes key; clicks from any other
        // view fall through every branch and do nothing.
        int id = view.getId();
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
