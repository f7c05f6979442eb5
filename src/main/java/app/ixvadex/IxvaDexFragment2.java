/*
 * Presents the same six-key layout as IxvaDexAltFragment but stores longer Pronto strings, each of
 * which parseIrCode turns into a "frequency,duration,...," string under the matching view id. The
 * first onCreateView inflates the layout, lets setupViews fill the code table and attach
 * listeners, and creates the IrEmitter; later calls reuse the cached view. A tap goes through
 * onClick and pressKey to sendIr, which splits the stored string into a carrier frequency and an
 * int pattern and transmits it. If no emitter is reported or any step throws, the user sees the
 * no-IR dialog, and a toast as well when something throws; a short vibration follows each handled
 * press.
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

public class IxvaDexFragment2 extends Fragment implements View.OnClickListener {

    /**
     * Built in setupViews from the hosting activity; sendIr uses it both when no emitter is
     * reported and when sending throws.
     */
    NoIrDialogHelper errorHandler;
    /**
     * Non-null after the first onCreateView, which stops the layout, listeners and code table from
     * being rebuilt on later calls.
     */
    View rootView;
    /**
     * Assigned only on first inflation; sendIr asks it whether an emitter exists before every
     * transmission.
     */
    IrEmitter transmitter;
    /**
     * Reassigned from getActivity on each onCreateView; used for the vibrator service and for the
     * toasts.
     */
    Context context;

    ImageView powerButton, volDownButton, volUpButton, channelDownButton, channelUpButton;
    Button okButton;

    ConstraintLayout topLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // Only the first call inflates and runs setupViews; a returning fragment gets the same
        // view object back.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            setupViews();

            ConsumerIrManager irService = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            // Created after setupViews has registered the listeners, which is harmless because no
            // click can arrive before this method returns the view.
            transmitter = IrEmitter.create(context);
            try {
                boolean hasIrEmitter = transmitter.hasIrEmitter();
                if (transmitter.hasIrEmitter()) {
                    ConsumerIrManager.CarrierFrequencyRange[] freqs = transmitter.getCarrierFrequencies();
                    for (ConsumerIrManager.CarrierFrequencyRange range : freqs) {
                        int minFreq = range.getMinFrequency();
                        int maxFreq = range.getMaxFrequency();
                    }
                }
            } catch (Exception e) {

            }
        }
        return rootView;
    }

    private void setupViews() {
        errorHandler = new NoIrDialogHelper(getActivity());

        powerButton = rootView.findViewById(R.id.power);
        volDownButton = rootView.findViewById(R.id.voldown);
        volUpButton = rootView.findViewById(R.id.volup);
        channelUpButton = rootView.findViewById(R.id.chanel_up);
        channelDownButton = rootView.findViewById(R.id.chanel_down);
        okButton = rootView.findViewById(R.id.pad_ok);


        topLayout = rootView.findViewById(R.id.top_layout);
        // The top part of the shared layout is hidden, leaving only the six keys that have entries
        // in irCodes.
        topLayout.setVisibility(View.GONE);

        // Filled once per inflated view; each key is the R.id that onClick later receives, so
        // lookup needs no mapping step.
        irCodes = new SparseArray<String>();


        // Each string is converted at setup time, so a malformed entry is stored in its raw form
        // and only fails later, inside sendIr, when that key is pressed.
        irCodes.put(
                R.id.voldown,
                parseIrCode("0000 006D 0022 0002 0155 00AB 0016 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0040 0015 0015 0016 0015 0016 003F 0016 0015 0015 0015 0016 0015 0016 0015 0016 0015 0015 0015 0016 003F 0016 003F 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0016 0015 0015 0016 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 06F5 0155 0055 0016 0E44"));

        irCodes.put(R.id.volup,
                parseIrCode("0000 006D 0022 0002 0155 00AC 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0040 0015 0015 0016 0015 0016 003F 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 003F 0016 0015 0015 0016 0015 0015 0016 0015 0016 0015 0015 0015 0016 003F 0016 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 06F5 0155 0055 0016 06F5"));

        irCodes.put(R.id.chanel_up,
                parseIrCode("0000 006D 0022 0002 0155 00AB 0016 0015 0016 0015 0015 0016 0015 0015 0016 0015 0016 0015 0015 0040 0015 0015 0016 0015 0016 003F 0016 0015 0015 0015 0016 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0015 0040 0015 0040 0015 06F5 0156 0055 0016 06F5"));

        irCodes.put(R.id.chanel_down,
                parseIrCode("0000 006D 0022 0002 0155 00AC 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0040 0015 0015 0016 0015 0016 003F 0016 0015 0015 0016 0015 0015 0016 0015 0016 0015 0015 0015 0016 003F 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 06F5 0155 0055 0016 06F5"));
        irCodes.put(R.id.power,
                parseIrCode("0000 006D 0022 0002 0157 00AB 0015 0015 0016 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 003F 0016 0015 0015 0015 0016 003F 0016 0015 0016 0015 0015 0016 0015 0015 0016 0015 0016 0015 0015 0040 0015 0015 0016 0015 0016 003F 0016 0015 0015 0040 0015 0040 0015 0015 0016 0015 0016 003F 0016 003F 0016 0015 0015 0040 0015 0015 0016 0015 0016 003F 0016 06F6 0156 0055 0016 06F6"));
        irCodes.put(R.id.pad_ok,
                parseIrCode("0000 006D 0022 0002 0155 00AB 0016 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0040 0015 0015 0016 0015 0016 003F 0016 0015 0015 0015 0016 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0040 0015 0015 0016 0015 0016 0015 0015 0040 0015 0016 0015 0040 0015 0040 0015 0015 0016 003F 0016 003F 0016 003F 0016 0015 0016 003F 0016 06F5 0155 0055 0016 06F5"));

        // One listener serves every key; the id check in onClick decides which code goes out.
        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        channelUpButton.setOnClickListener(this);
        channelDownButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    /**
     * Declared without a type argument, so get returns Object; sendIr converts the value to text
     * by string concatenation.
     */
    SparseArray irCodes;

    /**
     * Uses an Android IR service to transmit this particular key.
     *
     * @param keyId The view id of the key to send.
     */
    private void sendIr(int keyId) {

        try {
            // Checked on every press, so a missing emitter reaches the dialog without touching the
            // code table.
            if (transmitter.hasIrEmitter()) {
                // An unknown id returns null, which becomes the four-letter text "null"; the later
                // parseInt of it throws and is handled by the generic catch below.
                String s = irCodes.get(keyId) + "";
                // The trailing comma written by parseIrCode yields no final empty part, because
                // split removes trailing empty strings.
                String[] splited = s.split(",");

                // Index 0 is the carrier frequency and everything after it is the pattern; for
                // "38028,420,420," the pattern is {420, 420}.
                int[] pattern = new int[splited.length - 1];
                for (int i = 0; i < pattern.length; i++) {
                    pattern[i] = Integer.parseInt(splited[i + 1]);
                }
                // The frequency is parsed only here, so a string parseIrCode could not convert
                // fails at this point and falls into the generic catch.
                transmitter.transmit(Integer.parseInt(splited[0]), pattern);
            } else {
                Log.e("LOG", "not supported options");
                errorHandler.showNoIrDialog();
            }
        } catch (NullPointerException e) {
            errorHandler.showNoIrDialog();
            Toast.makeText(
                    context, getResources().getString(R.string.opps_something_went_wrong),
                    Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            errorHandler.showNoIrDialog();
            Toast.makeText(
                    context, getResources().getString(R.string.opps_something_went_wrong),
                    Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Converts a Pronto hex code into a comma-separated string: the carrier
     * frequency in Hz followed by the pattern durations.
     * Returns the input unchanged if it cannot be parsed.
     */
    protected String parseIrCode(String partialCode) {
        String finalCode = partialCode;
        try {
            // Split on single spaces; the ArrayList copy is needed because the list returned by
            // Arrays.asList does not support remove.
            List<String> codes = new ArrayList<>(Arrays.asList(partialCode.split(" ")));
            // Only the second word is read; the first, third and fourth are discarded, so
            // durations start at the fifth word and header counts are never compared with the word
            // count.
            codes.remove(0);
            String frequencyString = codes.remove(0);

            int frequency = Integer.parseInt(frequencyString, 16);

            codes.remove(0);
            codes.remove(0);

            // Each word is multiplied by the carrier period, frequency * 0.241246; at 006D "0010"
            // is 16 and becomes 420. The largest word, 65535, gives 1723296, well inside int.
            for (int i = 0; i < codes.size(); i++) {
                int s16 = Integer.parseInt(codes.get(i), 16);
                int s10 = (int) (s16 * frequency * 0.241246);
                String s10str = Integer.toString(s10);
                codes.set(i, s10str);
            }

            // For a frequency word of 006D (109) this computes 1000000 / 26.295814, which is
            // 38028.9 and truncates to 38028.
            int frequencyInHz = (int) ((1000000) / (frequency * .241246));
            // Placing the frequency first is the order sendIr expects when it reads index 0.
            codes.add(0, Integer.toString(frequencyInHz));

            // The result ends in a comma, such as "38028,420,420,"; that trailing separator is
            // harmless because split ignores it.
            finalCode = "";
            for (String tt : codes) {
                finalCode += tt + ",";
            }
        } catch (Exception e) {

        }
        // Holds the original Pronto text whenever an exception occurred before the rebuild at the
        // top of the joining loop.
        return finalCode;
    }


    /**
     * Triggers the specified key.
     *
     * @param keyId The view id of the pressed key.
     */
    public void pressKey(int keyId) {
        // sendIr handles its own exceptions, so the vibration below runs after every press
        // whatever the outcome.
        try {
            sendIr(keyId);
        } catch (Exception e) {

        }
        Vibrator myVib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // API 26 introduced VibrationEffect; earlier versions fall back to the plain millisecond
        // call.
        if (Build.VERSION.SDK_INT >= 26) {
            // A 100 ms single pulse; the amplitude -1 is VibrationEffect.DEFAULT_AMPLITUDE.
            myVib.vibrate(VibrationEffect.createOneShot(100, -1));
        } else {
            myVib.vibrate(100);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The id tested and the id forwarded always match, so a click from any view other than
        // these six is ignored.
        if (id == R.id.power) {
            pressKey(R.id.power);
        } else if (id == R.id.voldown) {
            pressKey(R.id.voldown);
        } else if (id == R.id.volup) {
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
