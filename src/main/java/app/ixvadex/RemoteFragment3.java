/*
 * A fragment that shows a six-key TV remote and sends infrared codes through IrEmitter.
 * onCreateView inflates the layout once and caches it. bindViews converts each stored Pronto hex
 * string with parsePronto into a "frequency,duration,..." string, keeps it in a SparseArray keyed
 * by the button's view id, and registers the fragment as the click listener. A click runs onClick,
 * then sendKey, then transmit, which splits the stored string back into a carrier frequency and an
 * int pattern for the emitter; sendKey then vibrates briefly. When there is no IR hardware, or any
 * step fails, the no-IR dialog appears.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ir.IrEmitter;
import app.ir.NoIrDialogHelper;

public class RemoteFragment3 extends Fragment implements View.OnClickListener {


    /**
     * Set from getActivity on every onCreateView call; transmit uses it for the error toast and
     * sendKey uses it to fetch the vibrator service.
     */
    Context context;
    /**
     * Stays null until onCreateView creates it, which happens after bindViews has already
     * registered the click listeners.
     */
    IrEmitter irTransmitter;

    NoIrDialogHelper errorHandler;

    View rootView;
    ImageView powerButton;
    ImageView volDownButton;
    ImageView volUpButton;
    ImageView channelUpButton;
    ImageView channelDownButton;
    Button okButton;
    ConstraintLayout topLayout;

    /**
     * Raw SparseArray from button view id to parsePronto's output string; bindViews fills it once
     * and only transmit reads it.
     */
    SparseArray irCodes;

    /**
     * Needs rootView already inflated, because every lookup goes through it; it runs once per
     * fragment instance because onCreateView calls it only while rootView is null.
     */
    private void bindViews() {
        errorHandler = new NoIrDialogHelper(getActivity());
// bind id
        powerButton = rootView.findViewById(R.id.power);
        volDownButton = rootView.findViewById(R.id.voldown);
        volUpButton = rootView.findViewById(R.id.volup);
        channelUpButton = rootView.findViewById(R.id.chanel_up);
        channelDownButton = rootView.findViewById(R.id.chanel_down);
        okButton = rootView.findViewById(R.id.pad_ok);
        topLayout = rootView.findViewById(R.id.top_layout);
        // GONE hides the top_layout section and also frees the space it would take in the layout.
        topLayout.setVisibility(View.GONE);


        // Each key is the same view id that onClick later passes to sendKey, so the button id
        // doubles as the lookup key. A string that parsePronto cannot convert is stored unchanged
        // and fails only later, when transmit parses it.
        irCodes = new SparseArray();
        String voldown1 = "0000 006D 0022 0002 0155 00AC 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0616 0155 0056 0015 0E42";
        irCodes.put(R.id.voldown, parsePronto(voldown1));
        String volUp1 = "0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0616 0155 0056 0015 0E42";
        irCodes.put(R.id.volup, parsePronto(volUp1));
        String chanel_up = "0000 006D 0022 0002 0155 00AC 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0616 0155 0056 0015 0E42";
        irCodes.put(R.id.chanel_up, parsePronto(chanel_up));
        String chanel_down = "0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0616 0155 0055 0015 0E42";
        irCodes.put(R.id.chanel_down, parsePronto(chanel_down));
        String power = "0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0616 0155 0056 0015 0E42";
        irCodes.put(R.id.power, parsePronto(power));
        String ok = "0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0616 0155 0056 0015 0E42";
        irCodes.put(R.id.pad_ok, parsePronto(ok));

//Set Click Listener

        powerButton.setOnClickListener(this);
        // All six buttons share this fragment as their listener, and onClick tells them apart by
        // view id.
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        channelUpButton.setOnClickListener(this);
        channelDownButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    /**
     * Reverses parsePronto's format: the first comma field is the carrier frequency in Hz and the
     * rest are the pattern durations. String.split drops the trailing empty field left by the
     * final comma, so size counts only durations; for example, "38028,552,552," gives frequency
     * 38028 and pattern {552, 552}.
     */
    private void transmit(int keyCode) {
        try {
            if (irTransmitter.hasIrEmitter()) {
                // String.valueOf turns a missing key's null into the text "null", so parseInt
                // throws a NumberFormatException, not a NullPointerException, and the generic
                // catch below handles it.
                String pname = String.valueOf(irCodes.get(keyCode));
                String[] list = pname.split(",");
                int frequency = Integer.parseInt(list[0]);
                int size = list.length - 1;
                int[] pattern = new int[size];
                for (int i = 0; i < pattern.length; i++) {
                    pattern[i] = Integer.parseInt(list[i + 1]);
                }
                irTransmitter.transmit(frequency, pattern);
            } else {
                Log.e("LOG", "not supported options");
                errorHandler.showNoIrDialog();
            }

        } catch (NullPointerException e) {
            errorHandler.showNoIrDialog();

            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();

        } catch (Exception k) {
            errorHandler.showNoIrDialog();

            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Refreshed on every call, so context follows the current activity even when the cached
        // view is returned.
        context = getActivity();

        // The view and everything bindViews sets up are built once; later calls return the same
        // rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            bindViews();
            final ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            irTransmitter = IrEmitter.create(context);
            try {
                boolean hasIrEmitter = irTransmitter.hasIrEmitter();


            } catch (Exception e) {
            }
            try {
                boolean hasIrEmitter = irTransmitter.hasIrEmitter();
                if (hasIrEmitter) {
                    ConsumerIrManager.CarrierFrequencyRange[] frequencies =
                            irTransmitter.getCarrierFrequencies();
                    for (ConsumerIrManager.CarrierFrequencyRange range : frequencies) {
                        int minFrequency = range.getMinFrequency();
                        int maxFrequency = range.getMaxFrequency();

                    }
                }
            } catch (Exception e) {

            }
        }
        return rootView;
    }

    /**
     * Converts a Pronto hex code into "frequency,duration,duration,..." form;
     * returns the input unchanged if it cannot be parsed.
     */
    protected String parsePronto(String pattern) {
        try {
            List<String> irArray = new ArrayList<>(Arrays.asList(pattern.split(" ")));
            irArray.remove(0);
            // Only the second word is kept, as the carrier period; the first, third and fourth
            // words are removed, so the list left holds only the on/off counts.
            double carrierFrequencyHz = Integer.parseInt(irArray.remove(0), 16);
            irArray.remove(0);
            irArray.remove(0);

            for (int i = 0; i < irArray.size(); i++) {
                int repeats = Integer.parseInt(irArray.get(i), 16);
                // Each duration is the count times one carrier period (word × 0.241246 µs), e.g.
                // at 0x006D 0x0015 = 21 gives 552 and 0x0040 = 64 gives 1682.
                irArray.set(i, Integer.toString((int) (repeats * carrierFrequencyHz * 0.241246)));
            }
            // The frequency in Hz is the inverse of one period: 0x006D = 109 gives 109 × 0.241246
            // ≈ 26.2958 µs, and 1000000 / 26.2958 truncates to 38028. It goes in at index 0 so
            // that transmit reads it as the first field.
            irArray.add(0, Integer.toString((int) (1000000 / (carrierFrequencyHz * 0.241246))));
            String s = "";
            for (String data : irArray) {
                // Every field, including the last, is followed by a comma; transmit relies on
                // String.split discarding that trailing empty field.
                s += data + ",";
            }
            return s;
        } catch (Exception e) {
            // Any exception, such as a word that is not hex or fewer than four words, returns the
            // raw Pronto text, which transmit then cannot parse as numbers.
            return pattern;
        }
    }


    /**
     * The 100 ms vibration runs after transmit whatever the outcome, because transmit handles its
     * own failures. API 26 and later use VibrationEffect; older releases use the duration-only
     * vibrate.
     */
    public void sendKey(int keyCode) {
        try {
            transmit(keyCode);
        } catch (Exception e) {
        }
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        if (Build.VERSION.SDK_INT >= 26) {
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(100);
        }

    }

    @Override
    public void onClick(View v) {
        // The view id is forwarded as the key; any id other than the six buttons is ignored.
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
