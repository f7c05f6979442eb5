/*
 * Backs an infrared remote screen with six buttons: power, volume down and up, channel up and
 * down, and OK. On first creation the layout is inflated, setupViews attaches listeners and stores
 * one decimal pulse string per button id, and the IrEmitter is created. Each tap runs onClick,
 * then pressKey, then sendKey. sendKey turns the stored string into a carrier frequency and timing
 * array for IrEmitter.transmit, then pressKey vibrates for 100 ms. Without IR hardware, or when
 * sending throws, the no-IR dialog is shown instead, with a toast for exceptions.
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
 * All fields are package-private and instance-scoped; because rootView is cached, the codes and
 * listeners set up on the first onCreateView stay in use afterwards.
 */
public class IxvaDexFragment10 extends Fragment implements View.OnClickListener {
    NoIrDialogHelper errorNotifier;
    Context context;

    //pulse strings for key presses
    SparseArray irCodes;
    /**
     * Non-null after the first onCreateView, which is what stops setup from running twice.
     */
    View rootView;
    ConstraintLayout topLayout;

    ImageView powerView,volDownView,volUpView,chanelUpView,chanelDownView;
    Button padOkView;

    /**
     * Stays null until onCreateView has finished setupViews; sendKey's NullPointerException
     * handler covers a press before that.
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
        // This remote does not use the layout's top section, so it is hidden.
        this.topLayout.setVisibility(View.GONE);

        // Conversion happens once per view; the untyped SparseArray maps each button id to a
        // String that sendKey later reads back through String.valueOf.
        this.irCodes = new SparseArray();
        this.irCodes.put(
                R.id.voldown,
                 buildPulseString(
                        "0000 006D 0022 0002 0155 00AA 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0608 0155 0055 0015 0E50"
                )
        );

        this.irCodes.put(
                R.id.volup,
                buildPulseString(
                        "0000 006D 0022 0002 0155 00AA 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0608 0155 0055 0015 0E50"
                )
        );
        this.irCodes.put(
                R.id.chanel_up,
                buildPulseString(
                        "0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0608 0155 0055 0015 0E50"
                )
        );

        this.irCodes.put(
                R.id.chanel_down,
                buildPulseString(
                        "0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0608 0155 0055 0015 0E50"
                )
        );

        this.irCodes.put(
                R.id.power,
                 buildPulseString(
                        "0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0608 0155 0055 0015 0E50"
                )
        );

        this.irCodes.put(
                R.id.pad_ok,
                buildPulseString(
                        "0000 006D 0022 0002 0155 00AA 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0608 0155 0055 0015 0E50"
                )
        );

        // One listener, this fragment, serves all six buttons, and onClick picks the key by view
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
            // No transmit is attempted without an emitter; that branch logs and shows the no-IR
            // dialog but no toast.
            if (irEmitter.hasIrEmitter()) {
                //split pulse string by ,
                String[] bits = String.valueOf(this.irCodes.get(view_id)).split(",");
                //first value of pulse string is the frequency hz
                int hz = Integer.parseInt(bits[0]);
                //rest of pulse string are the timings
                int[] pattern = new int[bits.length - 1];
                // Fills the pattern from token 1 on. The trailing comma from buildPulseString
                // yields no extra token, because split drops trailing empty strings.
                for (int i = 0; i < pattern.length; i++) {
                    pattern[i] = Integer.parseInt(bits[i + 1]);
                }
                // Receives the hertz value and durations exactly as buildPulseString computed
                // them.
                this.irEmitter.transmit(hz, pattern);

            } else {
                Log.e("LOG", "not supported options");
                this.errorNotifier.showNoIrDialog();
            }

        } catch (NullPointerException e) {
            // Taken for example when irEmitter is still null; the dialog and a toast are both
            // shown.
            this.errorNotifier.showNoIrDialog();
            Toast.makeText(this.context, this.getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            // Catches parse failures as well. An unconverted hex string, or the text "null" for an
            // id with no stored code, makes parseInt throw NumberFormatException.
            this.errorNotifier.showNoIrDialog();
            Toast.makeText(this.context, this.getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        this.context = this.getActivity();
        // Guarded so repeated view creation returns the same inflated view instead of redoing
        // setup.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            this.setupViews();

            ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);

            // Built after setupViews; this ordering holds because taps are only possible once the
            // view is on screen.
            this.irEmitter = IrEmitter.create(context);

            // Exceptions from these queries are swallowed by an empty catch, so view creation
            // never fails here.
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
        // Holds the original text until conversion succeeds; if anything throws, the input is
        // returned as is.
        String result = pulse_hex;
        try {
            List<String> list = new ArrayList<String>(Arrays.asList(pulse_hex.split(" ")));
            // Drops token 0, parses token 1 in hex as the frequency word, then drops tokens 2 and
            // 3, so only timing words remain. Input with fewer than four tokens throws here and
            // falls back to the unchanged input.
            list.remove(0);
            int frequency = Integer.parseInt(list.remove(0), 16);
            list.remove(0);
            list.remove(0);
            // Each timing is x * frequency * 0.241246, truncated. At 006D the factor is 26.2958,
            // so "0608" = 1544 gives 40600 and "0E50" = 3664 gives 96347.
            for(int i = 0; i < list.size(); i++) {
                int x = Integer.parseInt(list.get(i), 16);
                // Uses the carrier period, frequency * 0.241246, per unit. At 006D "0015" = 21
                // gives 552, "0040" = 64 gives 1682, and "0155" = 341 gives 8966.
                int y = (int)(x * frequency * 0.241246);
                list.set(i, Integer.toString(y));
            }
            // Places the hertz value first: 1000000 / (109 * 0.241246) = 1000000 / 26.2958, which
            // truncates to 38028 for 006D.
            list.add(0, Integer.toString((int)(1000000 / (frequency * .241246))));
            result = "";
            // Joins the values with a comma after each one, the last included.
            for (String s:list) {
                result += s + ",";
            }
        } catch(Exception e) {  }

        return result;
    }

    public void pressKey(int view_id) {
        try {
            // Failures inside sendKey are already reported there; this catch additionally stops an
            // error raised during that reporting from skipping the vibration.
            this.sendKey(view_id);
        }catch (Exception e) {}
        // Runs after every tap, so the user gets haptic feedback even when nothing was sent.
        Vibrator v = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);

        //Vibrate for 100 milliseconds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // API 26 and later use VibrationEffect; older versions fall back to vibrate(long).
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(100);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids outside the six remote buttons fall through every branch and are ignored.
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
