/*
 * Drives an infrared remote screen with power, volume up and down, channel up and down and OK
 * buttons. onCreateView inflates the layout once and calls setupViews, which wires the buttons and
 * converts each hex code into a decimal "frequency,timing,timing,…" string stored under its view
 * id. It then creates the IrEmitter. A tap flows from onClick to pressKey to sendKey, which parses
 * the stored string back into a frequency and an int pattern for IrEmitter.transmit, and pressKey
 * then vibrates for 100 ms. When no emitter is present, or sending throws, the no-IR dialog is
 * shown instead, plus a toast for exceptions.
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

import app.ir.IrEmitter;
import app.ir.NoIrDialogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Its state lives in package-private fields for as long as the fragment instance does, so the
 * cached view and converted codes survive later onCreateView calls.
 */
public class IxvaDexAltFragment4 extends Fragment implements View.OnClickListener {
    NoIrDialogHelper errorNotifier;
    Context context;

    //pulse strings for key presses
    SparseArray irCodes;
    /**
     * Inflated once and kept; onCreateView checks it for null so setupViews and emitter creation
     * run only on the first call.
     */
    View rootView;
    ConstraintLayout topLayout;

    ImageView powerView,volDownView,volUpView,chanelUpView,chanelDownView;
    Button padOkView;

    /**
     * Assigned in onCreateView after setupViews returns; a send while it is still null lands in
     * sendKey's NullPointerException handler.
     */
    IrEmitter irEmitter;

    private void setupViews() {
        this.errorNotifier = new NoIrDialogHelper(getActivity());

        this.powerView = this.rootView.findViewById(R.id.power);
        this.volDownView = this.rootView.findViewById(R.id.voldown);
        this.volUpView = this.rootView.findViewById(R.id.volup);
        this.chanelUpView = this.rootView.findViewById(R.id.chanel_up);
        this.chanelDownView = this.rootView.findViewById( R.id.chanel_down);
        this.padOkView =  this.rootView.findViewById(R.id.pad_ok);

        topLayout = rootView.findViewById(R.id.top_layout);
        // The shared layout's top section is hidden for this remote.
        this.topLayout.setVisibility(View.GONE);

        // Each code is converted once here, so a key press only has to split and parse decimal
        // text; the raw SparseArray holds String values keyed by the same view ids that onClick
        // dispatches on.
        this.irCodes = new SparseArray();
        this.irCodes.put(
                R.id.voldown,
                buildPulseString(
                        "0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0625 0155 0055 0015 0E49"
                        )
        );

        this.irCodes.put(
                R.id.volup,
                buildPulseString(
                        "0000 006D 0022 0002 0155 00AC 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0626 0155 0055 0015 0E49"
                        )
        );
        this.irCodes.put(
                R.id.chanel_up,
                buildPulseString(
                        "0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 0626 0155 0055 0015 0E49"
                        )
        );

        this.irCodes.put(
                R.id.chanel_down,
                buildPulseString(
                        "0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 0625 0155 0055 0015 0E49"
                        )
        );

        this.irCodes.put(
                R.id.power,
                buildPulseString(
                        "0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0626 0155 0055 0015 0E49"
                        )
        );

        this.irCodes.put(
                R.id.pad_ok,
                buildPulseString(
                        "0000 006D 0022 0002 0155 00AC 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 0626 0155 0055 0015 0E49"
                        )
        );

        // All six buttons share this fragment as their listener, and onClick tells them apart by
        // id.
        this.powerView.setOnClickListener(this);
        this.volDownView.setOnClickListener(this);
        this.volUpView.setOnClickListener(this);
        this.chanelUpView.setOnClickListener(this);
        this.chanelDownView.setOnClickListener(this);
        this.padOkView.setOnClickListener(this);
    }

    private void sendKey(int view_id) {
        try {
            // Transmission is attempted only when the emitter reports hardware; otherwise the
            // error is logged and the user sees the no-IR dialog.
            if (irEmitter.hasIrEmitter()) {
                //split pulse string by ,
                String[] bits = String.valueOf(this.irCodes.get(view_id)).split(",");
                //first value of pulse string is the frequency hz
                int hz = Integer.parseInt(bits[0]);
                //rest of pulse string are the timings
                int[] pattern = new int[bits.length - 1];
                // Copies tokens 1 through n-1 into the pattern. buildPulseString leaves a trailing
                // comma, but split discards the trailing empty string, so no empty token reaches
                // parseInt.
                for (int i = 0; i < pattern.length; i++) {
                    pattern[i] = Integer.parseInt(bits[i + 1]);
                }
                // The frequency and every pattern entry are the decimal values produced by
                // buildPulseString, so they arrive already converted from the hex code's units.
                this.irEmitter.transmit(hz, pattern);

            } else {
                Log.e("LOG", "not supported options");
                this.errorNotifier.showNoIrDialog();
            }

        } catch (NullPointerException e) {
            // Reached, for example, when irEmitter has not been created; the user gets both the
            // no-IR dialog and a toast.
            this.errorNotifier.showNoIrDialog();
            Toast.makeText(this.context, this.getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            // Also catches NumberFormatException. If buildPulseString could not convert a code, it
            // stored the raw hex text. If no code exists for the id, String.valueOf gives "null".
            // Either way parseInt fails here.
            this.errorNotifier.showNoIrDialog();
            Toast.makeText(this.context, this.getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        this.context = this.getActivity();
        // Later calls skip setup and hand back the same view, so listeners and codes are not
        // rebuilt.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            this.setupViews();

            ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);

            // Created only after setupViews, but clicks cannot arrive before the view is returned,
            // so sends see the emitter.
            this.irEmitter = IrEmitter.create(context);

            // The capability queries sit in a try whose catch is empty, so any exception they
            // throw still lets the view be returned.
            try {
                this.irEmitter.hasIrEmitter();
                if (irEmitter.hasIrEmitter()) {

                    ConsumerIrManager.CarrierFrequencyRange[] freqs = irEmitter.getCarrierFrequencies();

                    for (ConsumerIrManager.CarrierFrequencyRange range : freqs) {
                        range.getMinFrequency();
                        range.getMaxFrequency();
                    }
                }
            }catch (Exception e) {

            }
        }
        return this.rootView;
    }

    /**
     * Converts a hex IR code into a comma-separated string: carrier frequency first,
     * then the pulse timings. Returns the input unchanged if it cannot be parsed.
     */
    protected String buildPulseString(String pulse_hex) {
        // Starts as the raw input so that any failure below falls back to returning the hex text
        // unchanged.
        String result = pulse_hex;
        try {
            List<String> list = new ArrayList<String>(Arrays.asList(pulse_hex.split(" ")));
            // Token 0 is discarded, token 1 is read as the hex frequency word, and tokens 2 and 3
            // are dropped, leaving only the timing words. Input with fewer than four tokens throws
            // IndexOutOfBoundsException here, which the catch turns into the unchanged input.
            list.remove(0);
            int frequency = Integer.parseInt(list.remove(0), 16);
            list.remove(0);
            list.remove(0);
            for(int i = 0; i < list.size(); i++) {
                int x = Integer.parseInt(list.get(i), 16);
                // Multiplier is the carrier period, frequency * 0.241246. At 006D "003F" = 63
                // gives 1656, "00AB" = 171 gives 4496, and "0E49" = 3657 gives 96163.
                int y = (int)(x * frequency * 0.241246);
                // Each hex token is overwritten in place with its decimal duration, so the list
                // keeps its length and order.
                list.set(i, Integer.toString(y));
            }
            // Prepends the carrier in hertz as 1000000 divided by the same per-unit factor. At
            // 006D = 109 that factor is 26.2958, and 1000000 / 26.2958 truncates to 38028.
            list.add(0, Integer.toString((int)(1000000 / (frequency * .241246))));
            result = "";
            // Every value, the last one included, gets a trailing comma, which sendKey's split
            // tolerates.
            for (String s:list) {
                result += s + ",";
            }
        } catch(Exception e) {  }

        return result;
    }

    public void pressKey(int view_id) {
        try {
            // sendKey already catches its own failures; this outer catch also covers an exception
            // thrown while showing the dialog or toast, so the vibration still runs.
            this.sendKey(view_id);
        }catch (Exception e) {}
        // The vibration happens whether or not anything was transmitted, giving feedback on every
        // tap.
        Vibrator v = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);

        //Vibrate for 100 milliseconds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // API 26 and later take a VibrationEffect; older releases use the plain millisecond
            // overload.
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(100);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the six remote ids trigger a key press; any other clicked id does nothing.
        int vId = v.getId();

        if (vId == R.id.power) {
            pressKey(R.id.power);
        } else if (vId ==  R.id.voldown) {
            pressKey(R.id.voldown);
        } else if (vId ==  R.id.volup) {
            pressKey(R.id.volup);
        } else if (vId ==  R.id.chanel_up) {
            pressKey(R.id.chanel_up);
        } else if (vId ==  R.id.chanel_down) {
            pressKey(R.id.chanel_down);
        } else if (vId ==  R.id.pad_ok) {
            pressKey(R.id.pad_ok);
        }

    }

}
