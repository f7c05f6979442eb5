/*
 * Shows a six-key remote (power, volume up and down, channel up and down, OK) and sends a fixed IR
 * pattern when a key is tapped. On the first onCreateView the layout is inflated. initViews then
 * converts each key's hex string once with parseIrCode and stores it in irCodes under that key's
 * view id, and an IrEmitter is created. A tap runs onClick, then sendKey, then transmitCode, which
 * splits the stored string into a frequency and an int array for IrEmitter.transmit, before a
 * short vibration.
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

public class RemoteControlAltFragment extends Fragment implements View.OnClickListener {
    View rootView;
    Context context;

    ConstraintLayout topLayout;

    Button padOkButton;
    ImageView volUpView, volDownView, chanelUpView, chanelDownView;
    ImageView powerView;

    /**
     * Raw SparseArray keyed by button view id; each value is the comma-separated string
     * parseIrCode returned, filled once in initViews and read only by transmitCode.
     */
    SparseArray irCodes;

    IrEmitter irTransmitter;
    NoIrDialogHelper errorReporter;

    private void initViews() {
        errorReporter = new NoIrDialogHelper(getActivity());
        powerView = (ImageView) rootView.findViewById(R.id.power);
        volDownView = (ImageView) rootView.findViewById(R.id.voldown);
        volUpView = (ImageView) rootView.findViewById(R.id.volup);
        chanelUpView = (ImageView) rootView.findViewById(R.id.chanel_up);
        chanelDownView = (ImageView) rootView.findViewById(R.id.chanel_down);
        padOkButton = (Button) rootView.findViewById(R.id.pad_ok);

        topLayout = rootView.findViewById(R.id.top_layout);
        // GONE hides the top layout and also frees the space it would take in the constraint
        // layout.
        topLayout.setVisibility(View.GONE);


        irCodes = new SparseArray();

        // A string parseIrCode cannot convert is stored unchanged here and only fails later, when
        // transmitCode tries to read numbers from it.
        irCodes.put(R.id.voldown, parseIrCode("0000 007D 000B 000A 0012 0057 0011 0012 0011 0012 0011 0011 0012 0011 0012 0011 0012 0011 0011 0012 0011 0012 0011 0012 0011 028F 0011 0058 0011 0012 0011 0023 0011 0012 0023 0023 0011 0012 0011 0012 0011 0012 0011 0012 0011 0F0E"));
        irCodes.put(R.id.volup, parseIrCode("0000 007D 000B 000A 0011 0058 0011 0012 0011 0012 0011 0011 0012 0011 0012 0011 0012 0011 0011 0012 0011 0012 0011 0012 0011 028F 0011 0058 0011 0023 0011 0012 0011 0012 0023 0023 0011 0012 0011 0012 0011 0012 0011 0012 0011 0F0C"));
        irCodes.put(R.id.chanel_up, parseIrCode("0000 007D 000B 0008 0012 0057 0011 0012 0011 0012 0011 0012 0011 0012 0011 0011 0012 0011 0012 0011 0012 0011 0011 0012 0011 028F 0011 0057 0011 0023 0022 0023 0023 0023 0023 0023 0011 0012 0011 0012 0011 0F0D"));
        irCodes.put(R.id.chanel_down, parseIrCode("0000 007D 000B 0009 0012 0057 0011 0012 0011 0012 0011 0012 0011 0012 0011 0011 0012 0011 0012 0011 0012 0011 0011 0012 0011 028F 0011 0058 0011 0012 0011 0012 0011 0023 0023 0023 0023 0023 0011 0012 0011 0012 0011 0F0A"));
        irCodes.put(R.id.power, parseIrCode("0000 007D 000B 000A 0011 0059 0011 0013 0011 0012 0012 0012 0012 0012 0012 0012 0012 0012 0011 0013 0011 0013 0011 0013 0011 0293 0011 0058 0011 0024 0023 0023 0012 0012 0011 0012 0012 0012 0012 0012 0011 0012 0011 0012 0011 0F20"));
        irCodes.put(R.id.pad_ok, parseIrCode("0000 007D 000B 000B 0011 0057 0012 0011 0012 0011 0012 0011 0011 0013 0011 0012 0011 0012 0011 0012 0011 0011 0012 0011 0012 0290 0011 0058 0011 0023 0011 0012 0011 0012 0011 0012 0011 0012 0011 0012 0011 0012 0011 0012 0011 0012 0011 0F10"));

        powerView.setOnClickListener(this);
        volDownView.setOnClickListener(this);
        volUpView.setOnClickListener(this);
        chanelUpView.setOnClickListener(this);
        chanelDownView.setOnClickListener(this);
        padOkButton.setOnClickListener(this);
    }


    private void transmitCode(int id) {
        try {
            if (irTransmitter.hasIrEmitter()) {
                String buffCode = String.valueOf(irCodes.get(id));
                String[] converted = buffCode.split(",");
                // String.split drops the empty token left by the trailing comma, so length - 1 is
                // exactly the number of pattern values.
                int[] codes = new int[converted.length - 1];
                // For "33161,512,..." this gives 33161. An id missing from irCodes arrives as the
                // text "null", and an unconverted raw string has no commas; both make parseInt
                // throw NumberFormatException, which the generic catch handles.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // rootView is kept across calls, so inflation, initViews and emitter creation happen once
        // per fragment instance and later calls return the same view; context is refreshed on
        // every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            initViews();

            ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            irTransmitter = IrEmitter.create(context);
            // Any exception from querying the emitter is swallowed so that onCreateView still
            // returns the view.
            try {
                boolean irs = irTransmitter.hasIrEmitter();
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
            // Copied into an ArrayList because the list from Arrays.asList alone throws on remove.
            List<String> lst = new ArrayList<String>(Arrays.asList(code.split(" ")));
            // Drops the first word, reads the second as a hex frequency (007D is 125) and drops
            // the third and fourth; fewer than four words throws IndexOutOfBoundsException into
            // the catch.
            lst.remove(0);
            int frequency = Integer.parseInt(lst.remove(0), 16);
            lst.remove(0);
            lst.remove(0);
            for (int i = 0; i < lst.size(); i++) {
                // Hex word × frequency × 0.241246, e.g. at 007D "0011" (17) becomes 512.
                lst.set(i, Integer.toString((int) (Integer.parseInt(lst.get(i), 16) * frequency * 0.241246)));
            }
            // The prepended first value at 007D is (int)(1e6 / (0.241246 * 125)) = 33161. A
            // frequency word of 0000 gives Infinity, which the cast turns into Integer.MAX_VALUE
            // without throwing.
            lst.add(0, Integer.toString((int) (1e6 / (0.241246 * frequency))));

            // Every value, the last included, gets a trailing comma; transmitCode's split discards
            // the final empty piece.
            res = "";
            for (String s : lst) {
                res += s + ",";
            }
        } catch (Exception e) {
        }

        return res;
    }

    /**
     * Vibrates for 100 ms after every call, whether or not transmission worked; transmitCode
     * catches its own errors, and this try swallows anything else it throws.
     */
    public void sendKey(int id) {
        try {
            transmitCode(id);
        } catch (Exception e) {
        }
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect exists only from API 26 (O), so older devices use vibrate(long) with the
        // same 100 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(100);
        }
    }

    @Override
    public void onClick(View view) {
        // Each recognised id is passed straight to sendKey, so the view ids double as irCodes
        // keys; any other id is ignored.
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
