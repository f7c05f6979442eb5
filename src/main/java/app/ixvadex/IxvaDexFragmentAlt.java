/*
 * Presents the same six-button infrared remote as IxvaDexFragment, storing a different set of hex
 * code strings. The first onCreateView inflates the shared layout, hides its top layout, converts
 * each code once into "frequency,duration,..." text keyed by button id, and creates the emitter. A
 * tap goes through onClick and onKeyPressed to sendIrCode, which turns the text back into a
 * frequency and an int array for the emitter, then the phone vibrates briefly. A missing emitter
 * or any exception leads to the no-IR dialog, plus a toast for exceptions.
 */
package app.ixvadex;

import android.content.Context;
import android.hardware.ConsumerIrManager;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Same logic as IxvaDexFragment; only the stored IR codes differ.
 */
public class IxvaDexFragmentAlt
        extends Fragment
        implements View.OnClickListener {

    /**
     * Created in initViews, so it is null until the first view creation.
     */
    app.ir.NoIrDialogHelper errorHelper;

    /**
     * Holds the activity from the latest onCreateView, used for toasts, services and the vibrator.
     */
    Context context;

    /**
     * View id to converted code text; the raw SparseArray hands back Object, which sendIrCode
     * turns into a String.
     */
    SparseArray irCodes;

    /**
     * Reused across onCreateView calls so setup runs once per fragment instance.
     */
    View rootView;
    ImageView powerView;
    ImageView volDownView;
    ImageView volUpView;
    ImageView channelUpView;
    ImageView channelDownView;
    Button padOkView;



    /**
     * Found only so it can be set GONE.
     */
    ConstraintLayout topLayout;

    /**
     * Created after initViews in onCreateView and checked before every transmit.
     */
    app.ir.IrEmitter irTransmitter;

    /**
     * Depends on rootView already being inflated.
     */
    private void initViews() {
        errorHelper = new app.ir.NoIrDialogHelper(getActivity());

        powerView = rootView.findViewById(R.id.power);
        volDownView = rootView.findViewById(R.id.voldown);
        volUpView = rootView.findViewById(R.id.volup);
        channelUpView = rootView.findViewById(R.id.chanel_up);
        channelDownView = rootView.findViewById(R.id.chanel_down);
        padOkView = rootView.findViewById(R.id.pad_ok);

        topLayout = rootView.findViewById(R.id.top_layout);
        topLayout.setVisibility(View.GONE);

        irCodes = new SparseArray();
        // The third and fourth words vary between these codes (0000 0022 here, 0022 0002 for
        // pad_ok), but the parser discards both, so each is converted the same way. Codes with
        // 006C give frequency 38380 and those with 006D give 38028, for example
        // "38380,4429,4429,...,".
        irCodes.put(R.id.voldown, parseIrCode("0000 006C 0000 0022 00AA 00AA 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 06ED"));
        irCodes.put(R.id.volup, parseIrCode("0000 006C 0000 0022 00AA 00AA 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 06ED"));
        irCodes.put(R.id.chanel_up, parseIrCode("0000 006C 0000 0022 00AB 00AB 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 06EC"));
        irCodes.put(R.id.chanel_down, parseIrCode("0000 006D 0000 0022 00AC 00AB 0015 0041 0015 0041 0015 0041 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0041 0015 0041 0015 0041 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0041 0015 0016 0015 0016 0015 0016 0015 0041 0015 0041 0015 0041 0015 0041 0015 0016 0015 0041 0015 0041 0015 0041 0015 0689"));
        irCodes.put(R.id.power, parseIrCode("0000 006C 0000 0022 00AB 00AB 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 06EC"));
        irCodes.put(R.id.pad_ok, parseIrCode("0000 006D 0022 0002 0154 00AA 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 05F9 0154 0055 0015 0E2F"));


        // This fragment handles every button; onClick picks the key by view id.
        powerView.setOnClickListener(this);
        volDownView.setOnClickListener(this);
        volUpView.setOnClickListener(this);
        channelUpView.setOnClickListener(this);
        channelDownView.setOnClickListener(this);
        padOkView.setOnClickListener(this);

    }

    /**
     * Splits on commas: the first token goes to transmit as the frequency and the rest become the
     * duration array. The trailing comma adds no empty token because String.split drops trailing
     * empties.
     */
    private void sendIrCode(int keyCode) {
        try {
            if (irTransmitter.hasIrEmitter()) {
                String[] arrayStr = String.valueOf(this.irCodes.get(keyCode)).split(",");
                // Sized to exclude token 0, which is the frequency.
                int[] arrayInt = new int[(arrayStr.length - 1)];
                for (int i = 0; i < arrayInt.length; i++) {
                    arrayInt[i] = Integer.parseInt(arrayStr[i + 1]);
                }
                this.irTransmitter.transmit(Integer.parseInt(arrayStr[0]), arrayInt);
            } else {
                Log.e("LOG", "not supported options");
                this.errorHelper.showNoIrDialog();
            }
        } catch (NullPointerException e) {
            this.errorHelper.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        } catch (Exception e2) {
            this.errorHelper.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        // Refreshed on every call, even when the cached view is returned.
        context = getActivity();
        // Inflation, code conversion and emitter creation happen only on the first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            initViews();

            ConsumerIrManager mCIR = (ConsumerIrManager) this.context.getSystemService("consumer_ir");

            // Assigned after the listeners are set in initViews.
            irTransmitter = app.ir.IrEmitter.create(this.context);


            try {
                irTransmitter.hasIrEmitter();

                if (irTransmitter.hasIrEmitter()) {
                    for (ConsumerIrManager.CarrierFrequencyRange freqRange : irTransmitter.getCarrierFrequencies()) {
                        freqRange.getMinFrequency();
                        freqRange.getMaxFrequency();
                    }
                }
            } catch (Exception e) {

            }
        }

        // The cached view is returned on every call.
        return rootView;
    }

    // Turns a Pronto hex code into "frequency,duration,duration,..."
    protected String parseIrCode(String s) {
        // The first, third and fourth words are removed without being read; only the second feeds
        // the multiplier (0.241246 times its hex value).
        try {
            double convertionConstant = 0.241246d;
            List<String> rawIrArrayString = new ArrayList(Arrays.asList(s.split(" ")));
            rawIrArrayString.remove(0);
            convertionConstant *= (double) Integer.parseInt(rawIrArrayString.remove(0), 16);
            rawIrArrayString.remove(0);
            rawIrArrayString.remove(0);
            for (int i = 0; i < rawIrArrayString.size(); i++) {
                // Each count is scaled by the carrier period computed above. For example, at
                // 0x6C 0x0040 (64) becomes 1667.
                rawIrArrayString.set(i, Integer.toString((int) (Integer.parseInt(rawIrArrayString.get(i), 16) * convertionConstant)));
            }
            // The truncated reciprocal gives the frequency: for 006C the multiplier is 0.241246 ×
            // 108 = 26.054568, and 1000000 / 26.054568 ≈ 38380.99 becomes 38380.
            int preBurstPause = (int) (1000000.0d / convertionConstant);
            // At index 0, where sendIrCode expects the frequency.
            rawIrArrayString.add(0, Integer.toString(preBurstPause));
            s = "";
            // Adds a comma after every token, including the final one.
            for (String number : rawIrArrayString) {
                s = s + number + ",";
            }
            return s;
        } catch (Exception e) {
            return s;
        }
    }

    /**
     * Exceptions from sending stop here, so the vibration below always runs.
     */
    public void onKeyPressed(int keyCode) {
        try {
            sendIrCode(keyCode);
        } catch (Exception e) {

        }

        // A 100 ms one-shot; releases before API 26 use the older vibrate overload.
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(100);
        }
    }

    @Override
    public void onClick(View view) {
        // Forwards only the six wired ids, each used directly as the irCodes key; other views are
        // ignored.
        int id = view.getId();
        if (id == R.id.power) {
            onKeyPressed(R.id.power);
        } else if (id == R.id.voldown) {
            onKeyPressed(R.id.voldown);
        } else if (id == R.id.volup) {
            onKeyPressed(R.id.volup);
        } else if (id == R.id.chanel_up) {
            onKeyPressed(R.id.chanel_up);
        } else if (id == R.id.chanel_down) {
            onKeyPressed(R.id.chanel_down);
        } else if (id == R.id.pad_ok) {
            onKeyPressed(R.id.pad_ok);
        }
    }


}
