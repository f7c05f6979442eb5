/*
 * Presents the same six-key IR remote layout with a different set of patterns, sending one when
 * its key is tapped. On first view creation initViews converts every hex pattern through
 * parseIrCode into a comma-separated string keyed by button id, and an IrEmitter is made. A tap
 * passes from onClick through sendKey to transmitCode, which rebuilds a frequency and int pattern
 * from that string and hands them to the emitter. After the transmit attempt the device vibrates
 * for 100 ms; a missing emitter or bad pattern leads to the no-IR dialog.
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

public class RemoteControlFragment2 extends Fragment implements View.OnClickListener {
    View rootView;
    Context context;

    ConstraintLayout topLayout;

    Button padOkButton;
    ImageView volUpView, volDownView, chanelUpView, chanelDownView;
    ImageView powerView;

    /**
     * Values are strings such as "38028,8993,4496,552,...", not int arrays, so every transmit
     * parses them again; lookups use the raw SparseArray, so get returns Object.
     */
    SparseArray irCodes;

    IrEmitter irTransmitter;
    NoIrDialogHelper errorReporter;

    /**
     * Every findViewById goes through rootView, so this must run only after inflation; it also
     * makes this fragment the click listener for all six keys.
     */
    private void initViews() {
        errorReporter = new NoIrDialogHelper(getActivity());
        powerView = (ImageView) rootView.findViewById(R.id.power);
        volDownView = (ImageView) rootView.findViewById(R.id.voldown);
        volUpView = (ImageView) rootView.findViewById(R.id.volup);
        chanelUpView = (ImageView) rootView.findViewById(R.id.chanel_up);
        chanelDownView = (ImageView) rootView.findViewById(R.id.chanel_down);
        padOkButton = (Button) rootView.findViewById(R.id.pad_ok);

        topLayout = rootView.findViewById(R.id.top_layout);
        // The top layout is set to GONE, so it is neither shown nor given space in this screen.
        topLayout.setVisibility(View.GONE);


        irCodes = new SparseArray();

        // Conversion happens once per fragment instance here; a pattern that fails to convert
        // stays in its raw space-separated form until a tap tries to use it.
        irCodes.put(R.id.voldown, parseIrCode("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0652 0156 0055 0015 0E4E"));
        irCodes.put(R.id.volup, parseIrCode("0000 006D 0022 0002 0156 00AB 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 0015 0015 003F 0015 0015 0015 003F 0015 0652 0156 0055 0015 0E4E"));
        irCodes.put(R.id.chanel_up, parseIrCode("0000 006D 0022 0002 0156 00AB 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0652 0156 0055 0015 0E4E"));
        irCodes.put(R.id.chanel_down, parseIrCode("0000 006D 0022 0002 0156 00AB 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0652 0156 0055 0015 0E4E"));
        irCodes.put(R.id.power, parseIrCode("0000 006D 0022 0002 0155 00AB 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 064F 0155 0055 0015 0E47"));
        irCodes.put(R.id.pad_ok, parseIrCode("0000 006D 0022 0002 0156 00AB 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 0651 0156 0055 0015 0E4E"));

        powerView.setOnClickListener(this);
        volDownView.setOnClickListener(this);
        volUpView.setOnClickListener(this);
        chanelUpView.setOnClickListener(this);
        chanelDownView.setOnClickListener(this);
        padOkButton.setOnClickListener(this);
    }


    /**
     * Without an emitter it logs and shows the no-IR dialog; with one it rebuilds the pattern
     * stored for id and transmits it.
     */
    private void transmitCode(int id) {
        try {
            if (irTransmitter.hasIrEmitter()) {
                String buffCode = String.valueOf(irCodes.get(id));
                // A trailing comma leaves no empty element, because String.split removes trailing
                // empty strings; "38028,8993," splits into two parts.
                String[] converted = buffCode.split(",");
                int[] codes = new int[converted.length - 1];
                // The first part is the frequency, e.g. 38028, and the rest fill codes in order.
                // An unconverted raw string or the text "null" for a missing id makes parseInt
                // throw here.
                int frequency = Integer.parseInt(converted[0]);
                for (int i = 0; i < codes.length; i++)
                    codes[i] = Integer.parseInt(converted[i + 1]);
                irTransmitter.transmit(frequency, codes);
            } else {
                Log.e("LOG", "not supported options");
                errorReporter.showNoIrDialog();
            }

        } catch (NullPointerException npe) {
            errorReporter.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            errorReporter.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        context = getActivity();

        // Because rootView survives repeated calls, inflation, listener setup and emitter creation
        // run only the first time; context is reassigned each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            initViews();

            ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            irTransmitter = IrEmitter.create(context);
            // An exception from this first emitter query is ignored, so the second block still
            // runs.
            try {
                boolean irs = irTransmitter.hasIrEmitter();
            } catch (Exception e) {
            }

            // Exceptions while reading the emitter are swallowed, so the cached view is returned
            // regardless.
            try {
                if (irTransmitter.hasIrEmitter()) {
                    ConsumerIrManager.CarrierFrequencyRange[] frequencies = irTransmitter.getCarrierFrequencies();
                    for (ConsumerIrManager.CarrierFrequencyRange range : frequencies) {
                        range.getMinFrequency();
                        range.getMaxFrequency();

                    }

                }
            } catch (Exception ex) {
            }
        }
        return rootView;
    }

    // On parse failure the input is returned unchanged.
    protected String parseIrCode(String code) {
        String res = code;
        try {
            List<String> lst = new ArrayList<String>(Arrays.asList(code.split(" ")));
            // Header handling: the first word is thrown away, the second parsed as hex (006D is
            // 109) and the next two discarded; a short string throws IndexOutOfBoundsException and
            // the input comes back unchanged.
            lst.remove(0);
            int frequency = Integer.parseInt(lst.remove(0), 16);
            lst.remove(0);
            lst.remove(0);
            for (int i = 0; i < lst.size(); i++) {
                // Each hex word is multiplied by frequency * 0.241246, e.g. at 006D "000A" is 262.
                lst.set(i, Integer.toString((int) (Integer.parseInt(lst.get(i), 16) * frequency * 0.241246)));
            }
            // Prepends (int)(1e6 / (0.241246 * 109)) = 38028 for 006D. With the other words,
            // "0156" (342) becomes 8993 and "0015" (21) becomes 552.
            lst.add(0, Integer.toString((int) (1e6 / (0.241246 * frequency))));

            // Every value, including the last, is followed by a comma, e.g. "41451,241,506,".
            res = "";
            for (String s : lst) {
                res += s + ",";
            }
        } catch (Exception e) {
        }

        return res;
    }

    /**
     * There is no try here: transmitCode catches exceptions itself, so the 100 ms vibration
     * follows every call, successful transmission or not.
     */
    public void sendKey(int id) {
        int sdk = Build.VERSION.SDK_INT;
        transmitCode(id);
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect.createOneShot needs API 26 (O); below that the plain vibrate(long) call
        // gives the same 100 ms.
        if (sdk >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(100);
        }
    }

    @Override
    public void onClick(View view) {
        // Known button ids are forwarded unchanged to sendKey, where they serve as irCodes keys;
        // clicks from any other view do nothing.
        int id = view.getId();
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
