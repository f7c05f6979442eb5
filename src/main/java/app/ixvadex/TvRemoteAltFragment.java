/*
 * Shows a six-button remote screen and sends one fixed infrared pattern for each button.
 * onCreateView inflates the layout once and calls initViews, which converts each Pronto hex string
 * with buildIrSequence into a comma-separated frequency-then-durations string stored under the
 * button's view id. A click runs onClick, then pressKey, then transmitCode, which looks the string
 * up by view id, parses it into ints and hands it to the IrEmitter. pressKey then vibrates for 100
 * ms, whether or not sending worked.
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

public class TvRemoteAltFragment extends Fragment implements View.OnClickListener {

    ImageView powerButton;
    ImageView volDownButton;
    ImageView volUpButton;
    ImageView channelUpButton;
    ImageView channelDownButton;
    Button okButton;

    /**
     * Created in onCreateView after initViews. While it is null, transmitCode's null-pointer
     * handler turns a press into the no-IR dialog plus a toast.
     */
    IrEmitter irTransmitter;

    NoIrDialogHelper errorNotifier;

    /**
     * Raw map from button view id to the string built by buildIrSequence. An unknown id gives
     * null, which transmitCode turns into the text "null" and then a parse failure.
     */
    SparseArray irCodes;

    /**
     * Inflated once and kept, so a later onCreateView on the same instance returns the same tree
     * without rerunning initViews or rebuilding the codes.
     */
    View rootView;
    /**
     * Set from getActivity on every onCreateView, before the cached-view check. The toasts and the
     * vibrator lookup read it.
     */
    Context context;
    ConstraintLayout topLayout;

    /**
     * Needs rootView already inflated. The code map is filled before any listener is attached, so
     * no click can reach transmitCode while the map is still empty.
     */
    private void initViews() {
        errorNotifier = new NoIrDialogHelper(getActivity());
        powerButton = rootView.findViewById(R.id.power);
        volDownButton = rootView.findViewById(R.id.voldown);
        volUpButton = rootView.findViewById(R.id.volup);
        channelUpButton = rootView.findViewById(R.id.chanel_up);
        channelDownButton = rootView.findViewById(R.id.chanel_down);
        okButton = rootView.findViewById(R.id.pad_ok);
        topLayout = rootView.findViewById(R.id.top_layout);
        topLayout.setVisibility(View.GONE);

        irCodes = new SparseArray<String>();
        irCodes.put(R.id.voldown, buildIrSequence("0000 0067 0000 000D 0060 0018 0030 0018 0030 0018 0018 0018 0018 0018 0030 0018 0018 0018 0018 0018 0030 0018 0018 0018 0018 0018 0018 0018 0018 0422"));
        irCodes.put(R.id.volup, buildIrSequence("0000 0067 0000 000D 0060 0018 0018 0018 0030 0018 0018 0018 0018 0018 0030 0018 0018 0018 0018 0018 0030 0018 0018 0018 0018 0018 0018 0018 0018 043B"));
        irCodes.put(R.id.chanel_up, buildIrSequence("0000 0067 0000 000D 0060 0018 0018 0018 0018 0018 0018 0018 0018 0018 0030 0018 0018 0018 0018 0018 0030 0018 0018 0018 0018 0018 0018 0018 0018 0453"));
        irCodes.put(R.id.chanel_down, buildIrSequence("0000 0067 0000 000D 0060 0018 0030 0018 0018 0018 0018 0018 0018 0018 0030 0018 0018 0018 0018 0018 0030 0018 0018 0018 0018 0018 0018 0018 0018 043B"));
        irCodes.put(R.id.power, buildIrSequence("0000 0067 0000 000D 0060 0018 0030 0018 0018 0018 0030 0018 0018 0018 0030 0018 0018 0018 0018 0018 0030 0018 0018 0018 0018 0018 0018 0018 0018 0422"));
        irCodes.put(R.id.pad_ok, buildIrSequence("0000 0067 0000 000D 0060 0018 0030 0018 0018 0018 0030 0018 0018 0018 0018 0018 0030 0018 0030 0018 0030 0018 0018 0018 0018 0018 0018 0018 0018 040B"));

        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        channelUpButton.setOnClickListener(this);
        channelDownButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    private void transmitCode(int keyCode) {
        try {
            if (irTransmitter.hasIrEmitter()) {
                // split drops the empty piece after the final comma, so index 0 is the frequency
                // and the rest are durations; for example "41451,385," gives ["41451","385"].
                String[] stringArray = String.valueOf(irCodes.get(keyCode)).split(",");
                // One slot fewer than the pieces, because the first piece is the carrier frequency
                // and not part of the pattern.
                int[] intArray = new int[stringArray.length - 1];
                for (int i = 0; i < intArray.length; i++)
                    intArray[i] = Integer.parseInt(stringArray[i + 1]);
                irTransmitter.transmit(Integer.parseInt(stringArray[0]), intArray);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getActivity();

        // Skips everything below when the view already exists, so the emitter and code map are
        // created once for each fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            initViews();

            ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);

            irTransmitter = IrEmitter.create(context);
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

    // Converts a Pronto hex code into "frequency,duration,duration,..." form.
    protected String buildIrSequence(String irCodeSequence) {
        // Drops the first word, reads the second as the frequency word, and drops the third and
        // fourth. Every word after those, from both sequences, is scaled and sent.
        try {
            List<String> commaList = new ArrayList<>(Arrays.asList(irCodeSequence.split(" ")));
            commaList.remove(0);
            int freq = Integer.parseInt(commaList.remove(0), 16);
            commaList.remove(0);
            commaList.remove(0);
            for (int i = 0; i < commaList.size(); i++) {
                // A duration word "0010" becomes 16 * freq * 0.241246, 397 at 0067.
                commaList.set(i, Integer.toString((int) (Integer.parseInt(commaList.get(i), 16) * freq * 0.241246)));
            }
            // Added after scaling so the frequency is not scaled too. A word of 0x64 gives
            // (int)(1000000 / 24.1246) = 41451.
            commaList.add(0, Integer.toString((int) (1000000d / (freq * 0.241246d))));
            String ret = "";
            for (String aCommaList : commaList) {
                ret += aCommaList + ",";
            }
            return ret;
        } catch (Exception e) {

        }
        // Reached on fewer than four words (IndexOutOfBoundsException) or a non-hex word
        // (NumberFormatException). The input comes back unchanged, and transmitCode later fails to
        // parse it.
        return irCodeSequence;
    }

    /**
     * Vibrates after every press, success or not, because transmitCode catches its own errors.
     */
    public void pressKey(int keyCode) {

        try {

            transmitCode(keyCode);
        } catch (Exception e) {
        }

        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect exists from API 26. Older devices use the millisecond overload, and both
        // paths vibrate for 100 ms.
        if (Build.VERSION.SDK_INT >= 26) {
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(100);
        }
    }

    /**
     * Each branch passes the id it matched, so this only filters. Ids other than the six buttons
     * do nothing.
     */
    @Override
    public void onClick(View view) {
        int keyCode = view.getId();

        if (keyCode == R.id.power) {
            pressKey(R.id.power);
        } else if (keyCode == R.id.voldown) {
            pressKey(R.id.voldown);
        } else if (keyCode == R.id.volup) {
            pressKey(R.id.volup);
        } else if (keyCode == R.id.chanel_up) {
            pressKey(R.id.chanel_up);
        } else if (keyCode == R.id.chanel_down) {
            pressKey(R.id.chanel_down);
        } else if (keyCode == R.id.pad_ok) {
            pressKey(R.id.pad_ok);
        }
    }
}
