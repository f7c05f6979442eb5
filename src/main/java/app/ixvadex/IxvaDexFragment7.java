/*
 * A fragment-based IR remote panel that sends a fixed set of Pronto-format codes when one of six
 * on-screen keys is tapped. On first view creation, initViews looks up the key views, converts
 * each Pronto string into a comma list through parseIrSignal, and stores the lists in irCodes
 * under the key's view id. A tap reaches onClick, which calls pressKey with that same id. pressKey
 * calls sendIrCode and then vibrates. sendIrCode splits the stored list into a carrier frequency
 * and a microsecond pattern and hands them to the IrEmitter created in onCreateView.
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

public class IxvaDexFragment7 extends Fragment implements View.OnClickListener {

    /**
     * Refreshed from getActivity on every onCreateView call; used for the emitter, toasts and the
     * vibrator service.
     */
    Context context;
    /**
     * Cached across onCreateView calls, so inflation and initViews happen only once per fragment
     * instance.
     */
    View rootView;

    /* ir */
    IrEmitter irController;
    /**
     * Maps a key's view id to a string of the form "frequency,duration,duration,...,", or to the
     * raw Pronto text if conversion failed.
     */
    SparseArray irCodes;
    NoIrDialogHelper errorNotifier;

    /* views */
    ConstraintLayout topLayout;
    ImageView powerButton, volDownButton, volUpButton, chanelUpButton, chanelDownButton;
    Button padOkButton;

    /**
     * Must run after rootView is inflated, because every lookup goes through
     * rootView.findViewById.
     */
    private void initViews() {
        errorNotifier = new NoIrDialogHelper(getActivity());
        powerButton = rootView.findViewById(R.id.power);
        volDownButton = rootView.findViewById(R.id.voldown);
        volUpButton = rootView.findViewById(R.id.volup);
        chanelUpButton = rootView.findViewById(R.id.chanel_up);
        chanelDownButton = rootView.findViewById(R.id.chanel_down);
        padOkButton = rootView.findViewById(R.id.pad_ok);
        topLayout = rootView.findViewById(R.id.top_layout);
        topLayout.setVisibility(View.GONE);

        /* ir part */
        irCodes = new SparseArray<String>();
        /*   view id -> IR code converted from Pronto hex     */
        irCodes.put(R.id.voldown, parseIrSignal
                ("0000 006D 0022 0002 0154 00AA 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0688 0154 0055 0015 0E4F"
                ));
        // Each code is converted once, here, so sendIrCode does no hex parsing; the map key is the
        // same view id that onClick passes along.
        irCodes.put(R.id.volup, parseIrSignal
                ("0000 006D 0022 0002 0155 00AA 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0688 0155 0055 0015 0E4F"
                ));
        irCodes.put(R.id.chanel_up, parseIrSignal
                ("0000 006D 0022 0002 0154 00AA 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0688 0154 0055 0015 0E4F"
                ));
        irCodes.put(R.id.chanel_down, parseIrSignal
                ("0000 006D 0022 0002 0154 00AA 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0688 0154 0055 0015 0E4F"
                ));
        irCodes.put(R.id.power, parseIrSignal
                ("0000 006D 0022 0002 0154 00AA 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0688 0154 0055 0015 0E4F"
                ));
        irCodes.put(R.id.pad_ok, parseIrSignal
                ("0000 006D 0022 0002 0154 00AA 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0688 0154 0055 0015 0E4F"
                ));

        // All six views share this fragment as listener, so any tap ends up in onClick.
        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        chanelUpButton.setOnClickListener(this);
        chanelDownButton.setOnClickListener(this);
        padOkButton.setOnClickListener(this);
    }

    /**
     * Only the first call inflates the layout and builds the codes. Later calls, such as after the
     * view is recreated, return the cached rootView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            initViews();

            // check Ir support
            ConsumerIrManager irManager = (ConsumerIrManager) context.getSystemService
                    (Context.CONSUMER_IR_SERVICE);
            // The emitter is created only after initViews, but before the view is returned, so it
            // exists before any click can reach sendIrCode.
            irController = IrEmitter.create(context);
            // Any exception from probing the emitter is swallowed, so the layout is still returned
            // on devices without IR.
            try {
                boolean isIrAvailable = irController.hasIrEmitter();

                if (irController.hasIrEmitter()) {
                    ConsumerIrManager.CarrierFrequencyRange[] minMax =
                            irController.getCarrierFrequencies();
                    for (ConsumerIrManager.CarrierFrequencyRange cfr : minMax) {
                        cfr.getMinFrequency();
                        cfr.getMaxFrequency();
                    }

                }
            } catch (Exception e) {}
        }

        return rootView;
    }

    /**
     * Converts a space-separated Pronto hex string into a comma list whose first entry is the
     * carrier frequency in Hz, followed by every burst duration in microseconds. Any parse failure
     * returns the input unchanged.
     */
    protected String parseIrSignal(String irSignal) {
        try {
            // Split the Pronto hex code and drop the leading format word
            List<String> data = new ArrayList<String>(Arrays.asList(irSignal.split(" ")));
            // The list is copied into an ArrayList because the list from Arrays.asList is
            // fixed-size, and remove on it would throw.
            data.remove(0);

            // Carrier frequency code
            int one_pwm_cycle_time = Integer.parseInt(data.remove(0), 16);

            // simply removing the burst-pair length
            data.remove(0);
            // Both sequence-length words are discarded unread, so every remaining word, from both
            // sequences, is converted and sent as one pattern.
            data.remove(0);

            // convert cycle counts to microseconds, one carrier cycle being word × 0.241246 us
            for (int i = 0; i < data.size(); i++) {
                // Every count is scaled by the period from the frequency word, e.g. at 0x006D
                // 0x0010 (16) becomes 420.
                int amplitude = Integer.parseInt(data.get(i), 16);
                // The cast truncates. For example, a count of 0x0015 (21) with a frequency word of
                // 0x006D (109) gives 21 × 109 × 0.241246 ≈ 552.2, stored as 552.
                data.set(i, Integer.toString((int) (amplitude * one_pwm_cycle_time * 0.241246)));
            }

            // The frequency is the inverse of the same period. For 0x006D it is 1000000 / 26.2958
            // ≈ 38028.9, truncated to 38028, and it is inserted at index 0 so sendIrCode can read
            // it first.
            data.add(0, Integer.toString((int) (1000000 / ((double) one_pwm_cycle_time * 0.241246))));

            String tempStr = "";
            for (String i : data) {
                // This leaves a trailing comma. String.split(",") drops the trailing empty string,
                // so it adds no extra value when the list is parsed.
                tempStr += i + ",";
            }
            return tempStr;
        } catch (Exception e) {}
        // Reached only after an exception; the raw string is then stored and fails later in
        // sendIrCode's integer parsing.
        return irSignal;
    }


    /**
     * Reads the stored list for a view id, transmits it, and turns every failure into the no-IR
     * dialog.
     */
    private void sendIrCode(int key) {
        try {
            if (irController.hasIrEmitter()) {
                // An id with no entry yields the text "null". Integer.parseInt then throws on it,
                // and that lands in the generic catch below.
                String s = String.valueOf(irCodes.get(key));
                String[] ir_str = s.split(",");
                // Entry 0 is the frequency, so the pattern has one element fewer than the split
                // array.
                int[] ir = new int[ir_str.length - 1];
                for (int i = 0; i < ir.length; i++) {
                    ir[i] = Integer.parseInt(ir_str[i + 1]);
                }
                irController.transmit(Integer.parseInt(ir_str[0]), ir);
            } else {
                Log.e("LOG", "not supported options");
                // Without an emitter nothing is transmitted; the user only sees the dialog.
                errorNotifier.showNoIrDialog();
            }
        } catch (NullPointerException e) {
            // Both handlers show the dialog and the same toast, whatever failed.
            errorNotifier.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        } catch (Exception e) { // catch all
            errorNotifier.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Vibrates for 100 ms after every call, whether or not the transmission succeeded.
     */
    public void pressKey(int key) {
        try {
            sendIrCode(key); // send delegate
        } catch (Exception e){}
        // vibrating part
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The VibrationEffect API exists only from API 26, so older devices use the millisecond
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            //deprecated in API 26
            v.vibrate(100);
        }
    }

    @Override
    public void onClick(View view) {
        // Ids other than the six keys are ignored; each key id is passed through unchanged, so it
        // must match an irCodes entry.
        int id = view.getId();
        if(id == R.id.power) { // on
            pressKey(R.id.power);
        } else if (id == R.id.voldown) { // down
            pressKey(R.id.voldown);
        } else if (id == R.id.volup) { // up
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
