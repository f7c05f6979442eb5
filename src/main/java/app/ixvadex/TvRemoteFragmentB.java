/*
 * Sends infrared key codes for six remote buttons, with the same layout and click flow as
 * TvRemoteFragmentA but its own set of hex codes. The first onCreateView inflates the view and
 * runs setupViews, which converts each code into a comma-separated frequency-and-durations string
 * in codeMap. It then creates the IrEmitter. Clicks go through onClick and pressKey to sendIrCode,
 * which parses the stored string and transmits it, followed by a short vibration.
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

public class TvRemoteFragmentB extends Fragment implements View.OnClickListener {

    /**
     * Kept after the first inflation; later onCreateView calls on this instance skip setup and
     * return it as is.
     */
    View rootView;
    ConstraintLayout topLayout;
    Context context;
    ImageView volDownButton, volUpButton, chanelUpButton, chanelDownButton,powerButton;
    Button padOkButton;
    IrEmitter irTransmitter;
    NoIrDialogHelper dialogHelper;


    /**
     * Needs rootView already inflated. It fills codeMap before registering listeners, while
     * irTransmitter only exists once onCreateView continues past this call.
     */
    private void setupViews() {
        dialogHelper = new NoIrDialogHelper(getActivity());
        powerButton = rootView.findViewById(R.id.power);
        volDownButton = rootView.findViewById(R.id.voldown);
        volUpButton = rootView.findViewById(R.id.volup);
        chanelUpButton = rootView.findViewById(R.id.chanel_up);
        chanelDownButton = rootView.findViewById(R.id.chanel_down);
        padOkButton = rootView.findViewById(R.id.pad_ok);
        topLayout = rootView.findViewById(R.id.top_layout);
        topLayout.setVisibility(View.GONE);
        //Code For Remote B
        codeMap = new SparseArray();
        codeMap.put(R.id.voldown, this.parseIrCode("0000 006D 0000 0013 0130 0099 0012 0012 0012 0012 0012 0039 0012 0012 0012 0039 0012 0012 0012 0012 0012 0012 0012 0099 0012 0012 0012 0012 0012 0039 0012 0012 0012 0039 0012 0012 0012 0012 0012 0012 0012 0369"));
        codeMap.put(R.id.volup, this.parseIrCode("0000 006D 0000 0013 0130 0098 0012 0012 0012 0012 0012 0039 0012 0012 0012 0039 0012 0012 0012 0012 0012 0012 0012 0098 0012 0039 0012 0039 0012 0012 0012 0012 0012 0039 0012 0012 0012 0012 0012 0012 0012 0343"));
        //chnel up
        codeMap.put(R.id.chanel_up, this.parseIrCode("0000 006D 0000 0013 0130 0099 0013 0013 0013 0013 0013 0039 0013 0013 0013 0039 0013 0013 0013 0013 0013 0013 0013 0099 0013 0039 0013 0039 0013 0039 0013 0013 0013 0039 0013 0013 0013 0013 0013 0013 0013 031F"));
        // chnel down
        codeMap.put(R.id.chanel_down, this.parseIrCode("0000 006D 0000 0013 0131 0098 0012 0012 0012 0012 0012 0039 0012 0012 0012 0039 0012 0012 0012 0012 0012 0012 0012 0098 0012 0012 0012 0012 0012 0012 0012 0039 0012 0039 0012 0012 0012 0012 0012 0012 0012 0369"));
        // power
        codeMap.put(R.id.power, this.parseIrCode("0000 006D 0000 0013 0130 0098 0013 0013 0013 0013 0013 0039 0013 0013 0013 0039 0013 0013 0013 0013 0013 0013 0013 0098 0013 0039 0013 0013 0013 0039 0013 0013 0013 0039 0013 0013 0013 0013 0013 0013 0013 0358"));
        //ok pad
        codeMap.put(R.id.pad_ok, this.parseIrCode("0000 006D 0000 0013 0130 0099 0012 0012 0012 0012 0012 0039 0012 0012 0012 0039 0012 0012 0012 0012 0012 0012 0012 0099 0012 0039 0012 0039 0012 0039 0012 0012 0012 0012 0012 0039 0012 0012 0012 0012 0012 031F"));


        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        chanelUpButton.setOnClickListener(this);
        chanelDownButton.setOnClickListener(this);
        padOkButton.setOnClickListener(this);

    }

    /**
     * Keyed by view id; values are parseIrCode results, or the raw hex text when parsing failed.
     */
    SparseArray codeMap;


    /**
     * parts[0] is the frequency and the remaining pieces are durations, since split(",") ignores
     * the trailing empty piece. A key absent from codeMap becomes "null" and fails parsing.
     */
    private void sendIrCode(int key) {
        try {
            if (irTransmitter.hasIrEmitter()) {
                String[] parts = String.valueOf(codeMap.get(key)).split(",");
                int[] partitions = new int[parts.length - 1];

                for (int i2 = 0; i2 < partitions.length; i2++) {
                    partitions[i2] = Integer.parseInt(parts[i2 + 1]);
                }
                int freq = Integer.parseInt(parts[0]);
                irTransmitter.transmit(freq, partitions);
            } else {
                Log.e("LOG", "not supported options");
                dialogHelper.showNoIrDialog();
            }
        } catch (NullPointerException e) {
            dialogHelper.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            dialogHelper.showNoIrDialog();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            setupViews();
            ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            // This is created after setupViews, so clicks depend on the first onCreateView call having
            // finished.
            irTransmitter = IrEmitter.create(context);
            try {
                irTransmitter.hasIrEmitter();
                if (irTransmitter.hasIrEmitter()) {
                    ConsumerIrManager.CarrierFrequencyRange[] ranges = irTransmitter.getCarrierFrequencies();
                    for (ConsumerIrManager.CarrierFrequencyRange range : ranges) {
                        int minFreq = range.getMinFrequency();
                        int maxFreq = range.getMaxFrequency();
                    }
                }
            } catch (Exception e1) {
            }
        }
        return rootView;

    }

    // Turns a Pronto hex code into "frequency,duration,duration,..."; returns the input unchanged if it cannot be parsed.
    protected String parseIrCode(String irDataStr) {
        // Returned unchanged when any step throws, for example on a string with fewer than four
        // words.
        String irData = irDataStr;
        try {
            // A mutable copy is needed for the removals. The second word becomes pulseFreq; the
            // first, third and fourth are discarded.
            List<String> xs = new ArrayList<>(Arrays.asList(irDataStr.split(" ")));
            xs.remove(0); // kill the zero
            int pulseFreq = Integer.parseInt(xs.remove(0), 16);
            xs.remove(0);
            xs.remove(0);
            for (int i = 0; i < xs.size(); i++) {
                int parsedInt = Integer.parseInt((String) xs.get(i), 16);
                // Hex times pulseFreq * 0.241246, e.g. at 006D "0010" = 16 becomes 420.
                xs.set(i, Integer.toString((int) (parsedInt * pulseFreq * 0.241246)));
            }
            // With 006D, 109 * 0.241246 = 26.296, and 1000000 / 26.296 truncates to 38028, which
            // becomes the first entry.
            xs.add(0, Integer.toString((int) ((1000000.0d / ((((double) pulseFreq) * 0.241246d) + 0.0d)))));
            irData = "";
            for (String part : xs) {
                // Each part, including the last, is followed by a comma.
                irData = irData + part + ",";
            }
        } catch (Exception e) {
        }
        return irData;
    }

    /**
     * Exceptions from sendIrCode are dropped here; the 100 ms vibration runs regardless of whether
     * anything was sent.
     */
    public void pressKey(int code) {
        try {
            sendIrCode(code);
        } catch (Exception e) {

        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Below API 26 the long-duration vibrate overload is used instead of VibrationEffect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(100);
        }

    }

    @Override
    public void onClick(View v) {
        // Only the six registered ids are handled, each passing its own id as the codeMap key.
        int id = v.getId();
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
