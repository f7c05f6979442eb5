/*
 * Builds a TV remote screen of six buttons that send infrared codes and vibrate the phone on each
 * press. The first onCreateView inflates the layout, runs initViews to find the buttons, hide the
 * top layout and fill irCodes with "frequency,duration,..." strings made by parseIrTiming, then
 * creates the IrEmitter that sendIrCode later uses. Clicks go from onClick to pressKey, which
 * sends the code for the clicked view's id and then vibrates for 100 ms. When no emitter is found,
 * or sending throws, the user sees the NoIrDialogHelper dialog; the two throwing cases also show a
 * toast.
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
import java.util.Iterator;

public class TvRemoteFragment2 extends Fragment implements View.OnClickListener {
    ImageView channelDownButton;
    ImageView channelUpButton;
    /**
     * Reassigned from getActivity on each onCreateView; sendIrCode's toast and pressKey's vibrator
     * lookup depend on it.
     */
    Context context;
    NoIrDialogHelper errorNotifier;
    /**
     * Null until the first onCreateView, so a key press before that ends in sendIrCode's
     * NullPointerException catch.
     */
    IrEmitter irTransmitter;
    Button padOkButton;
    ImageView powerButton;
    /**
     * Cached after the first inflation, which keeps initViews and the irCodes table from being
     * rebuilt when the view is created again.
     */
    View rootView;
    ConstraintLayout topLayout;
    /**
     * Keyed by button view id; values are the strings parseIrTiming returns, read back as Object
     * because the SparseArray is raw.
     */
    SparseArray irCodes;
    ImageView volDownButton;
    ImageView volUpButton;


    /**
     * Depends on rootView already being inflated and is called only from onCreateView right after
     * that.
     */
    private void initViews() {
        errorNotifier = new NoIrDialogHelper(getActivity());
        powerButton = (ImageView) rootView.findViewById(R.id.power);
        volDownButton = (ImageView) rootView.findViewById(R.id.voldown);
        volUpButton = (ImageView) rootView.findViewById(R.id.volup);
        channelUpButton = (ImageView) rootView.findViewById(R.id.chanel_up);
        channelDownButton = (ImageView) rootView.findViewById(R.id.chanel_down);
        padOkButton = (Button) rootView.findViewById(R.id.pad_ok);
        topLayout = (ConstraintLayout) rootView.findViewById(R.id.top_layout);
        topLayout.setVisibility(View.GONE);

        irCodes = new SparseArray();
        // Each string starts with four header words: the first and the last two are dropped and
        // the second sets the frequency; the rest become durations.
        irCodes.put(R.id.voldown, parseIrTiming("0000 006D 0022 0002 0155 00AA 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 05ED 0155 0055 0015 0E39"));
        irCodes.put(R.id.volup, parseIrTiming("0000 006D 0022 0002 0155 00AA 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 05ED 0155 0055 0015 0E39"));
        irCodes.put(R.id.chanel_up, parseIrTiming("0000 006D 0022 0002 0155 00AA 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 05ED 0155 0055 0015 0E39"));
        irCodes.put(R.id.chanel_down, parseIrTiming("0000 006D 0022 0002 0155 00AA 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 05EF 0155 0055 0015 0E3B"));
        // This string's words differ slightly from the other five, e.g. "0154" = 340 gives 8940
        // where "0155" = 341 gives 8966, and "0014" = 20 gives 525 where "0015" = 21 gives 552.
        irCodes.put(R.id.power, parseIrTiming("0000 006D 0022 0002 0154 00AA 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0014 0014 0040 0014 0040 0014 0040 0014 0040 0014 0040 0014 0040 0014 0014 0014 0040 0014 0014 0014 0040 0014 0014 0014 0014 0014 0040 0014 0014 0014 0014 0014 0014 0014 0040 0014 0014 0014 0040 0014 0040 0014 0014 0014 0040 0014 0040 0014 0040 0014 05ED 0154 0055 0014 0E39"));
        irCodes.put(R.id.pad_ok, parseIrTiming("0000 006D 0022 0002 0155 00AA 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 05ED 0155 0055 0015 0E39"));

        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        channelUpButton.setOnClickListener(this);
        channelDownButton.setOnClickListener(this);
        padOkButton.setOnClickListener(this);
    }


    private void sendIrCode(int command) {
        try {
            if (this.irTransmitter.hasIrEmitter()) {
                // A missing key makes this the string "null", whose parseInt below throws and
                // lands in the generic catch.
                String gotIRCode = String.valueOf(irCodes.get(command));
                String str = gotIRCode;
                String[] values = str.split(",");
                // The trailing comma from parseIrTiming leaves no empty last element, because
                // split drops trailing empty strings, so the pattern length is the duration count.
                int[] pattern = new int[(values.length - 1)];
                for (int i = 0; i < pattern.length; i++) {
                    pattern[i] = Integer.parseInt(values[i + 1]);
                }
                // values[0] is the carrier frequency, 38028 for these 006D codes; a key's pattern
                // starts with 8966 and 4470 from "0155" and "00AA".
                this.irTransmitter.transmit(Integer.parseInt(values[0]), pattern);
                return;
            }
            // Without an emitter only the dialog appears, with no toast.
            Log.e("LOG", "not supported options");
            this.errorNotifier.showNoIrDialog();
        } catch (NullPointerException npe) {
            this.errorNotifier.showNoIrDialog();
            Toast.makeText(this.context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            this.errorNotifier.showNoIrDialog();
            Toast.makeText(this.context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        this.context = getActivity();
        // Only the first call inflates and wires the view; later calls return the cached rootView
        // unchanged.
        if (this.rootView == null) {
            this.rootView = layoutInflater.inflate(R.layout.ir_remote_view_layout, viewGroup, false);
            initViews();

            ConsumerIrManager irManager = (ConsumerIrManager) this.context.getSystemService(Context.CONSUMER_IR_SERVICE);
            this.irTransmitter = IrEmitter.create(this.context);
            // Any exception from the emitter checks below is swallowed, so the view is still
            // returned.
            try {
                this.irTransmitter.hasIrEmitter();
            } catch (Exception e) {
            }
            try {
                if (this.irTransmitter.hasIrEmitter()) {
                    for (ConsumerIrManager.CarrierFrequencyRange range : this.irTransmitter.getCarrierFrequencies()) {
                        range.getMinFrequency();
                        range.getMaxFrequency();
                    }
                }
            } catch (Exception e2) {
            }
        }
        return this.rootView;
    }

    // Converts a hex IR code into "frequency,duration,duration,..." form.
    protected String parseIrTiming(String timingHex) {
        try {
            ArrayList<String> pieces = new ArrayList(Arrays.asList(timingHex.split(" ")));
            pieces.remove(0);
            // "006D" = 109 gives 109 × 0.241246 = 26.295814 as the divisor, so irFrequency is
            // about 38028.9.
            double irFrequency = 1000000.0d / (((double) Integer.parseInt((String) pieces.remove(0), 16)) * 0.241246d);
            pieces.remove(0);
            pieces.remove(0);
            // Words 2 and 3 are already removed, so every word from the fifth on becomes a
            // duration of word × (1000000 / irFrequency), one carrier period. For example, at
            // 006D "0010" = 16 gives 420.
            for (int i = 0; i < pieces.size(); i++) {
                // The result is truncated to an int: "0015" = 21 gives 552.21, stored as 552, and
                // "0040" = 64 gives 1682.
                pieces.set(i, Integer.toString((int) (Integer.parseInt(pieces.get(i), 16) * (1000000 / irFrequency))));
            }
            // Inserted after the loop so it is not multiplied; the cast turns 38028.9 into 38028.
            pieces.add(0, Integer.toString((int) irFrequency));
            Iterator it = pieces.iterator();
            String result = "";
            while (it.hasNext()) {
                // Each entry, the last one too, is followed by a comma, e.g.
                // "38028,8966,4470,...,".
                result = new StringBuilder(String.valueOf(result)).append((String) it.next()).append(",").toString();
            }
            return result;
        } catch (Exception e) {
            // The unchanged hex text makes sendIrCode's parseInt fail, so a malformed code shows
            // the dialog and toast.
            return timingHex;
        }
    }

    public void pressKey(int command) {
        // sendIrCode already catches Exception, so this guard does not change the normal path; the
        // vibration below runs whether or not the send worked.
        try {
            sendIrCode(command);
        } catch (Exception e) {
        }
        Vibrator v = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            // 100 ms one-shot at the default amplitude (-1) on API 26 and later; the plain
            // duration call on earlier versions.
            v.vibrate(VibrationEffect.createOneShot(100, -1));
        } else {
            v.vibrate(100);
        }
    }

    @Override
    public void onClick(View v) {
        // Each matched id is passed through unchanged to pressKey, so the view id doubles as the
        // irCodes key; views with any other id are ignored.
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
