/*
 * Drives a six-button infrared remote with its own code table: the first onCreateView inflates the
 * layout, runs bindViews to convert each Pronto-style hex string into a decimal
 * "carrier,count,...," string keyed by view id in codeMap, and creates irTransmitter. Clicks go
 * onClick, onKeyPressed, sendIrCode, which splits that string, sends it through the emitter and
 * then vibrates. codeMap and irTransmitter are shared fields set up before the view is returned.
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

public class RemoteFragmentAlt extends Fragment implements View.OnClickListener {


    /**
     * Inflation and binding happen only while this is null, so later onCreateView calls reuse the
     * same view, listeners and codes.
     */
    View rootView;
    NoIrDialogHelper errorHandler;
    Context context;
    /**
     * Holds, per view id, the string from convertToPulses, or the raw hex text if that conversion
     * failed.
     */
    SparseArray codeMap;
    IrEmitter irTransmitter;
    ImageView powerView, volUpView, volDownView, chanelUpView, chanelDownView;
    Button padOkButton;
    ConstraintLayout topLayout;

    /**
     * Needs rootView already inflated; the ImageView and Button casts assume those widget types
     * for these ids in the layout.
     */
    private void bindViews() {
        errorHandler = new NoIrDialogHelper(RemoteFragmentAlt.this.getActivity());
        powerView = (ImageView) rootView.findViewById(R.id.power);
        volDownView = (ImageView) rootView.findViewById(R.id.voldown);
        volUpView = (ImageView) rootView.findViewById(R.id.volup);
        chanelUpView = (ImageView) rootView.findViewById(R.id.chanel_up);
        chanelDownView = (ImageView) rootView.findViewById(R.id.chanel_down);
        padOkButton = (Button) rootView.findViewById(R.id.pad_ok);
        topLayout = (ConstraintLayout) rootView.findViewById(R.id.top_layout);
        topLayout.setVisibility(View.GONE);

        codeMap = new SparseArray();


        // Two frequency words appear in this table, 0x6D and 0x6E, so the converted carrier
        // differs between buttons.
        codeMap.put(R.id.voldown, convertToPulses("0000 006D 0000 0011 0013 003C 0014 003C 0014 003C 0014 0015 0014 0015 0014 0015 0013 003C 0014 0015 0014 0014 0014 003C 0014 0014 0014 003C 0014 0015 0014 003C 0014 0014 0014 0014 0014 0306"));
        codeMap.put(R.id.volup, convertToPulses("0000 006D 0000 0011 0013 003C 0014 003C 0014 003C 0014 0014 0014 0014 0014 0015 0014 003C 0014 0014 0014 0014 0014 003C 0014 0014 0014 0014 0014 0014 0014 003C 0014 0015 0014 0014 0014 0305"));
        codeMap.put(R.id.chanel_up, convertToPulses("0000 006E 0000 0011 0013 003C 0014 003C 0014 003C 0014 0014 0014 0014 0014 0014 0014 003C 0014 0014 0014 0014 0014 003C 0014 0014 0014 003C 0014 0014 0014 0014 0014 0014 0014 0014 0014 0305"));
        codeMap.put(R.id.chanel_down, convertToPulses("0000 006D 0000 0011 0013 003C 0014 003C 0014 003C 0014 0014 0014 0014 0014 0015 0014 003C 0014 0014 0014 0015 0014 003C 0014 0014 0014 0014 0014 003C 0014 0014 0014 0014 0014 0015 0014 0306"));
        codeMap.put(R.id.power, convertToPulses("0000 006D 0000 0011 0014 003D 0014 003D 0014 003D 0014 0014 0014 0014 0014 0014 0014 003D 0014 0015 0014 0014 0014 003D 0014 0015 0014 0014 0014 0014 0014 0015 0014 0016 0014 0015 0014 0309"));
        codeMap.put(R.id.pad_ok, convertToPulses("0000 006E 0000 0011 0013 003C 0014 003C 0014 003C 0014 0014 0014 0014 0014 0014 0014 003C 0014 0014 0014 0015 0014 0015 0013 003C 0014 0014 0014 0015 0014 0015 0014 0014 0014 0014 0014 0305"));

        // Registered after every code is stored, so a click always finds its entry.
        powerView.setOnClickListener(this);
        volDownView.setOnClickListener(this);
        volUpView.setOnClickListener(this);
        chanelUpView.setOnClickListener(this);
        chanelDownView.setOnClickListener(this);
        padOkButton.setOnClickListener(this);

    }

    /**
     * Field 0 of the stored string becomes the carrier and the other fields the counts; split
     * drops the trailing empty field left by the final comma.
     */
    private void sendIrCode(int key) {
        try {
            if (irTransmitter.hasIrEmitter()) {
                // A missing entry becomes the text "null", so parseInt throws
                // NumberFormatException rather than a NullPointerException.
                String rawText = String.valueOf(codeMap.get(key));
                String[] numsStr = rawText.split(",");
                int[] pattern = new int[numsStr.length - 1];
                for (int i = 0; i < pattern.length; i++) {
                    pattern[i] = Integer.parseInt(numsStr[i + 1]);
                }
                int pulseFreq = Integer.parseInt(numsStr[0]);
                irTransmitter.transmit(pulseFreq, pattern);
            } else {
                Log.e("LOG", "not supported options");
                errorHandler.showNoIrDialog();

            }
        } catch (NullPointerException e) {
            errorHandler.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            errorHandler.showNoIrDialog();

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        // Set on every call so later clicks and vibration use the activity currently attached.
        context = RemoteFragmentAlt.this.getActivity();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            bindViews();
            ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            irTransmitter = IrEmitter.create(context);
            // Any exception while querying the emitter is swallowed so the view is still returned.
            try {
                irTransmitter.hasIrEmitter();

                if (irTransmitter.hasIrEmitter()) {
                    for (ConsumerIrManager.CarrierFrequencyRange range : irTransmitter.getCarrierFrequencies()) {
                        int min = range.getMinFrequency();
                        int max = range.getMaxFrequency();
                    }
                }

            } catch (Exception ignored) {

            }
        }

        return rootView;
    }

    /**
     * Words 1, 3 and 4 are dropped, word 2 is the frequency word, and each remaining word is
     * scaled and joined with a trailing comma; on any exception the input comes back unchanged,
     * which sendIrCode then fails to parse.
     */
    protected String convertToPulses(final String pattern) {
        try {
            List<String> signalPulseList = new ArrayList<>(Arrays.asList(pattern.split(" ")));
            //Remove the first "0000"
            signalPulseList.remove(0);
            String preamble = signalPulseList.remove(0);
            int frequency = Integer.parseInt(preamble, 16);
            //Remove the next two values (seq1 & seq2)
            signalPulseList.remove(0);
            signalPulseList.remove(0);
            // Counts are scaled by frequency * 0.241246. For example, at 0x6D 0x10 (16) is 420.
            for (int i = 0; i < signalPulseList.size(); ++i) {
                String hex = signalPulseList.get(i);
                // Example with frequency word 0x6E: factor 110 * 0.241246 = 26.537, so word 0014,
                // which is 20, becomes 530.7 and is truncated to 530.
                int value = Integer.parseInt(hex, 16);
                value *= frequency * 0.241246;
                signalPulseList.set(i, Integer.toString(value));
            }
            // For 0x6E this is 1000000 / 26.537, about 37683.1, truncated to 37683 when added
            // below.
            final double period = 1000000.0 / (frequency * 0.241246); // carrier frequency in Hz from the Pronto frequency word
            signalPulseList.add(0, Integer.toString((int) period));
            String code = "";
            for (String pulse : signalPulseList) {
                code += pulse + ",";
            }
            return code;
        } catch (Exception e) {

        }
        return pattern;
    }

    /**
     * The 100 ms vibration runs after every press regardless of whether the code was sent.
     */
    public void onKeyPressed(int keyCode) {
        try {
            sendIrCode(keyCode);
        } catch (Exception ignored) {
        }

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // VibrationEffect needs API 26; earlier versions use the millisecond overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(100);
        }
    }

    @Override
    public void onClick(View buttonView) {
        // Each known id is forwarded unchanged as the codeMap key; other ids are ignored.
        if (buttonView.getId() == R.id.power) {
            onKeyPressed(R.id.power);

        } else if (buttonView.getId() == R.id.voldown) {
            onKeyPressed(R.id.voldown);
        } else if (buttonView.getId() == R.id.volup) {
            onKeyPressed(R.id.volup);
        } else if (buttonView.getId() == R.id.chanel_up) {
            onKeyPressed(R.id.chanel_up);
        } else if (buttonView.getId() == R.id.chanel_down) {
            onKeyPressed(R.id.chanel_down);
        } else if (buttonView.getId() == R.id.pad_ok) {
            onKeyPressed(R.id.pad_ok);
        }
    }
}
