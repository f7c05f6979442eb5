/*
 * Shows an infrared remote layout with its top bar hidden and sends a fixed IR pattern when one of
 * its six buttons is tapped, followed by a short vibration. During the first onCreateView,
 * initViews converts each Pronto hex string with parseIrPattern into "frequency,duration,..."
 * text, stored in a SparseArray under the button's view ID. A click goes from onClick to
 * onKeyPressed to sendIrCode, which parses the stored text back into a carrier value and an int
 * array for the IrEmitter. rootView, irCodes and irTransmitter are created together once, and all
 * later clicks share them.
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

public class IxvaDexFragmentAlt2 extends Fragment implements View.OnClickListener {

    /**
     * The view ID of each control is also its lookup key in irCodes, so the ID alone pairs a
     * button with its pattern.
     */
    ImageView powerButton, volUpButton, volDownButton, channelUpButton, channelDownButton;
    Button padOkButton;
    ConstraintLayout topLayout;
    NoIrDialogHelper errorNotifier;

    /**
     * Holds, for each button view ID, either the converted comma string or the raw hex if
     * conversion failed. Values are read back through String.valueOf.
     */
    SparseArray irCodes;

    Context context;
    View rootView;
    /**
     * Built together with rootView on the first inflation and kept for every later send.
     */
    IrEmitter irTransmitter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned on every call, even when the cached view is reused, because the toast and the
        // vibrator lookup depend on it.
        context = getActivity();

        // Inflation and setup happen only once, and later calls return the same cached view and
        // emitter.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            // rootView has to be set before this call, because initViews finds every control
            // inside it.
            initViews();

            // Ir emitter service
            ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);

            // create the Emitter
            irTransmitter = IrEmitter.create(context);
            // Any exception from the emitter queries is swallowed, so the view is still returned.
            try {
                irTransmitter.hasIrEmitter();
                if (irTransmitter.hasIrEmitter()) {
                    for (ConsumerIrManager.CarrierFrequencyRange range : irTransmitter.getCarrierFrequencies()) {
                        range.getMinFrequency();
                        range.getMaxFrequency();
                    }
                }
            } catch(Exception e) {
            }
        }

        return rootView;
    }

    /**
     * Click listeners are set after the table is filled, so no tap can look up a pattern that is
     * not there yet.
     */
    private void initViews() {
        errorNotifier = new NoIrDialogHelper(getActivity());

        powerButton = rootView.findViewById(R.id.power);
        volDownButton = rootView.findViewById(R.id.voldown);
        volUpButton = rootView.findViewById(R.id.volup);
        channelUpButton = rootView.findViewById(R.id.chanel_up);
        channelDownButton = rootView.findViewById(R.id.chanel_down);
        padOkButton = rootView.findViewById(R.id.pad_ok);
        topLayout = rootView.findViewById(R.id.top_layout);
        topLayout.setVisibility(View.GONE);

        // Patterns are converted once, here. One that fails conversion is kept as raw hex and only
        // fails later, inside sendIrCode.
        irCodes = new SparseArray();

        irCodes.put(R.id.voldown, parseIrPattern("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 05FD 0156 0055 0015 0E4F"));

        irCodes.put(R.id.volup, parseIrPattern("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 05FD 0156 0055 0015 0E4F"));

        irCodes.put(R.id.chanel_up, parseIrPattern("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 05FD 0156 0055 0015 0E4F"));

        irCodes.put(R.id.chanel_down, parseIrPattern("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 05FD 0156 0055 0015 0E4F"));

        irCodes.put(R.id.power, parseIrPattern("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 05FE 0156 0055 0015 0E4F"));

        irCodes.put(R.id.pad_ok, parseIrPattern("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 003F 0015 05FD 0156 0055 0015 0E4F"));

        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        channelUpButton.setOnClickListener(this);
        channelDownButton.setOnClickListener(this);
        padOkButton.setOnClickListener(this);
    }

    // Turns a Pronto hex code into "frequency,duration,duration,..."; returns the input unchanged on failure
    protected String parseIrPattern(String data) {
        try {
            // Null input, fewer than four words or a non-hex word all throw; the throw is caught
            // below, and data comes back unchanged.
            List<String> seq = new ArrayList<>(Arrays.asList(data.split(" ")));
            seq.remove(0);

            Integer carrierFreq = Integer.parseInt(seq.remove(0), 16);
            // The third and fourth words are dropped, so every remaining word, whatever its count,
            // is converted.
            seq.remove(0);
            seq.remove(0);

            // These patterns all use 006D, so the unit is 109 * 0.241246, about 26.2958. 0015 (21)
            // becomes 552, 003F (63) becomes 1656 and 0156 (342) becomes 8993.
            for (int i = 0; i < seq.size(); i++) {
                // Every count is scaled by the parsed carrier's period, carrierFreq * 0.241246,
                // e.g. at 0x006D 0x0010 (16) becomes 420. These values are passed to the
                // transmitter as durations.
                seq.set(i, Integer.toString((int) (Integer.parseInt(seq.get(i), 16) * carrierFreq * 0.241246)));
            }
            // 1000000 / 26.2958 gives 38028 for 0x6D. A carrier word of 0000 divides by 0.0,
            // giving Infinity, which the int cast clamps to Integer.MAX_VALUE while all durations
            // become 0.
            Integer cfHz = (int) (1000000.0 / (carrierFreq * 0.241246));
            // Placed first because sendIrCode takes field 0 as the carrier frequency.
            seq.add(0, Integer.toString(cfHz));

            // Each value is followed by a comma, including the last. split(",") ignores the
            // trailing empty field, so the field count stays right.
            String temp = "";
            for (String s : seq) {
                temp += s + ",";
            }
            return temp;
        } catch (Exception e) {

        }
        return data;
    }

    /**
     * Splits the stored text into the carrier at field 0 and the durations after it. An unknown
     * key gives "null" from String.valueOf, and parseInt throws on it.
     */
    private void sendIrCode(int remoteKey) {
        try {
            if (irTransmitter.hasIrEmitter()) {
                String rawIrValues = String.valueOf(irCodes.get(remoteKey));
                String[] rawValuesStr = rawIrValues.split(",");

                // Leaves out field 0. Raw hex text contains no comma, so it gives a zero-length
                // array, and then the carrier parse throws.
                int[] liveValsArray = new int[rawValuesStr.length - 1];

                for (int i = 0; i < liveValsArray.length; i++) {
                    liveValsArray[i] = Integer.parseInt(rawValuesStr[i + 1]);
                }

                irTransmitter.transmit(Integer.parseInt(rawValuesStr[0]), liveValsArray);
            } else {
                // Without an emitter, only the log line and the dialog appear.
                Log.e("LOG", "not supported options");
                errorNotifier.showNoIrDialog();
            }
        } catch (NullPointerException e) {
            errorNotifier.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            errorNotifier.showNoIrDialog();
        }
    }

    /**
     * Vibrates for 100 ms after every attempt, successful or not, since sendIrCode catches its own
     * failures.
     */
    public void onKeyPressed(int keyCode) {
        try {
            sendIrCode(keyCode);
        } catch (Exception e) {
        }

        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect requires API 26 (O), so older devices use the overload that takes
        // milliseconds.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            v.vibrate(100);
        } else {
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        }
    }

    @Override
    public void onClick(View v) {
        // A recognised ID is passed on unchanged as the lookup key. Any other ID is ignored
        // without vibrating.
        int id = v.getId();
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
