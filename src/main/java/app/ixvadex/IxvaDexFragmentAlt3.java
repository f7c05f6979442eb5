/*
 * A remote-control screen that turns six hard-coded Pronto hex codes into carrier-plus-pattern
 * lists and transmits one when its key is tapped. initViews, run once when the layout is first
 * inflated, binds the key views, fills irCodes keyed by view id via parseIrSignal, and registers
 * the fragment as click listener. Taps go from onClick to pressKey, which calls sendIrCode and
 * then gives 100 ms of haptic feedback. sendIrCode parses the stored list back into integers and
 * passes them to the IrEmitter built in onCreateView.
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

public class IxvaDexFragmentAlt3 extends Fragment implements View.OnClickListener {

    /**
     * Reassigned from getActivity each time onCreateView runs; used for the emitter, the toasts
     * and the vibrator.
     */
    Context context;
    /**
     * Holds the inflated layout so that repeated onCreateView calls reuse it instead of rebuilding
     * views and codes.
     */
    View rootView;

    /* ir */
    IrEmitter irController;
    /**
     * View id to "frequency,duration,...," string. Holds the unchanged Pronto text when conversion
     * threw.
     */
    SparseArray irCodes;
    NoIrDialogHelper errorNotifier;

    /* views */
    ConstraintLayout topLayout;
    ImageView powerButton, volDownButton, volUpButton, chanelUpButton, chanelDownButton;
    Button padOkButton;

    /**
     * Depends on rootView already being inflated, since all views are found through it.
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
                ("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 0625 0155 0055 0015 0E48"));
        // Conversion happens once per code at setup. The key used here must equal the id onClick
        // forwards for that view.
        irCodes.put(R.id.volup, parseIrSignal
                ("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0624 0155 0055 0015 0E47"));
        irCodes.put(R.id.chanel_up, parseIrSignal
                ("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 0625 0155 0055 0015 0E48"));
        irCodes.put(R.id.chanel_down, parseIrSignal
                ("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0625 0155 0055 0015 0E47"));
        irCodes.put(R.id.power, parseIrSignal
                ("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 0625 0155 0055 0015 0E48"));
        irCodes.put(R.id.pad_ok, parseIrSignal
                ("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0625 0155 0055 0015 0E47"));

        // Registering the same listener on all six views funnels every tap through onClick.
        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        chanelUpButton.setOnClickListener(this);
        chanelDownButton.setOnClickListener(this);
        padOkButton.setOnClickListener(this);
    }

    /**
     * Builds everything only on the first call; afterwards it just returns the cached rootView.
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
            // Created after initViews and before the view is returned, so the emitter is set
            // before any tap reaches sendIrCode.
            irController = IrEmitter.create(context);
            // The emitter probe is wrapped so that any exception it raises cannot stop the layout
            // from being returned.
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
     * Produces a comma list: the carrier frequency in Hz first, then every burst length in
     * microseconds. It returns the original string when any step throws.
     */
    protected String parseIrSignal(String irSignal) {
        try {
            // Split the Pronto hex code and drop the leading format word
            List<String> data = new ArrayList<String>(Arrays.asList(irSignal.split(" ")));
            data.remove(0);

            // Carrier frequency code
            int one_pwm_cycle_time = Integer.parseInt(data.remove(0), 16);

            // simply removing the burst-pair length
            data.remove(0);
            // Neither sequence-length word is used, so all remaining words, from both sequences,
            // go into a single pattern.
            data.remove(0);

            // convert cycle counts to microseconds, one carrier cycle being word × 0.241246 us
            for (int i = 0; i < data.size(); i++) {
                // Each count is multiplied by the period from the frequency word: at 0x006D,
                // 0x0010 (16) gives 420.
                int amplitude = Integer.parseInt(data.get(i), 16);
                // The result is truncated by the cast. For example, 0x003F (63) at frequency word
                // 0x006D (109) gives 63 × 109 × 0.241246 ≈ 1656.6, stored as 1656.
                data.set(i, Integer.toString((int) (amplitude * one_pwm_cycle_time * 0.241246)));
            }

            // This is the reciprocal of the per-cycle period. With 0x006D it is about 38028.9, cut
            // to 38028, and it is put at index 0 where sendIrCode expects it.
            data.add(0, Integer.toString((int) (1000000 / ((double) one_pwm_cycle_time * 0.241246))));

            String tempStr = "";
            for (String i : data) {
                // The trailing comma is harmless: String.split discards trailing empty strings.
                tempStr += i + ",";
            }
            return tempStr;
        } catch (Exception e) {}
        // Only after an exception; the space-separated text stored then fails integer parsing in
        // sendIrCode.
        return irSignal;
    }


    /**
     * Turns the stored list back into a frequency and an int pattern and transmits it; any failure
     * ends in the no-IR dialog.
     */
    private void sendIrCode(int key) {
        try {
            if (irController.hasIrEmitter()) {
                // A missing entry becomes the string "null", which makes Integer.parseInt throw
                // and reach the generic catch.
                String s = String.valueOf(irCodes.get(key));
                String[] ir_str = s.split(",");
                // One slot fewer than the split array, because the first value is the frequency.
                int[] ir = new int[ir_str.length - 1];
                for (int i = 0; i < ir.length; i++) {
                    ir[i] = Integer.parseInt(ir_str[i + 1]);
                }
                irController.transmit(Integer.parseInt(ir_str[0]), ir);
            } else {
                Log.e("LOG", "not supported options");
                // On a device with no emitter this dialog is the only effect.
                errorNotifier.showNoIrDialog();
            }
        } catch (NullPointerException e) {
            // The two handlers behave identically: dialog plus the same long toast.
            errorNotifier.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        } catch (Exception e) { // catch all
            errorNotifier.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The 100 ms vibration runs after each call, regardless of the send result.
     */
    public void pressKey(int key) {
        try {
            sendIrCode(key); // send delegate
        } catch (Exception e){}
        // vibrating part
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // One-shot effects need API 26, so older versions fall back to the duration-only call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            //deprecated in API 26
            v.vibrate(100);
        }
    }

    @Override
    public void onClick(View view) {
        // Unrecognised ids do nothing; each key forwards its own id, which must be an irCodes key.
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
