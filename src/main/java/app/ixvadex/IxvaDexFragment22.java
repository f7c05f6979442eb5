/*
 * Maps six remote buttons to infrared codes for another code set, built the same way as the other
 * remote fragments. On the first view creation it inflates the shared remote layout and parses
 * every hex code into a frequency-first, comma-separated string. Those strings are stored by
 * button view id, and later creations reuse the cached view, table and emitter. A click routes
 * through sendCommand to sendIrCode, which rebuilds the int arguments from the string, transmits,
 * and then vibrates. Durations here are rounded to the nearest integer instead of truncated.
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

public class IxvaDexFragment22 extends Fragment implements View.OnClickListener{
    /**
     * Cached after the first inflation; later onCreateView calls hand back this view without
     * rebuilding anything.
     */
    View rootView;

    NoIrDialogHelper errorReporter;
    /**
     * Assigned in onCreateView after initViews, so nothing in initViews may use it.
     */
    IrEmitter irTransmitter;
    /**
     * Keys are the button view ids themselves; values are the strings produced by parseIrCode.
     */
    SparseArray irCodes;
    ImageView powerButton,volDownButton,volUpButton,channelUpButton,channelDownButton;
    Button padOkButton;
    /**
     * Refreshed to the current activity on each onCreateView and used for toasts and the vibrator.
     */
    Context context;
    ConstraintLayout topLayout;

    /**
     * Requires rootView to be inflated, since every widget lookup goes through it. Converts every
     * code once so that clicks only split strings.
     */
    private void initViews(){
        errorReporter = new NoIrDialogHelper(getActivity());
        powerButton=rootView.findViewById(R.id.power);
        volDownButton=rootView.findViewById(R.id.voldown);
        volUpButton=rootView.findViewById(R.id.volup);
        channelUpButton=rootView.findViewById(R.id.chanel_up);
        channelDownButton=rootView.findViewById(R.id.chanel_down);
        padOkButton=rootView.findViewById(R.id.pad_ok);
        topLayout=rootView.findViewById(R.id.top_layout);
        topLayout.setVisibility(View.GONE);

        irCodes = new SparseArray();
        // Stored under the button's own id, which is exactly the key onClick later passes along.
        irCodes.put(R.id.voldown, parseIrCode("0000 0073 000B 0000 " +
                "0020 0020 0020 0020 0040 0020 0020 0020 " +
                "0020 0020 0020 0020 0020 0040 0040 0020 " +
                "0020 0040 0040 0040 0020 09B7"));
        irCodes.put(R.id.volup, parseIrCode("0000 0073 000B 0000 " +
                "0020 0020 0020 0020 0040 0020 0020 0020 " +
                "0020 0020 0020 0020 0020 0040 0040 0020 " +
                "0020 0040 0040 0020 0020 09B7"));
        irCodes.put(R.id.chanel_up, parseIrCode("0000 0073 000C 0000 " +
                "0020 0020 0020 0020 0040 0020 0020 0020 " +
                "0020 0020 0020 0020 0020 0020 0020 0040 " +
                "0020 0020 0020 0020 0040 0020 0020 09B7"));
        irCodes.put(R.id.chanel_down, parseIrCode("0000 0073 000C 0000 " +
                "0020 0020 0020 0020 0040 0020 0020 0020 " +
                "0020 0020 0020 0020 0020 0020 0020 0040 " +
                "0020 0020 0040 0040 0020 0020 0020 09B7"));
        irCodes.put(R.id.power, parseIrCode("0000 0073 000C 0000 " +
                "0020 0020 0020 0020 0040 0020 0020 0020 " +
                "0020 0020 0020 0020 0020 0040 0040 0020 " +
                "0020 0020 0020 0020 0020 0020 0020 09B7"));
        irCodes.put(R.id.pad_ok, parseIrCode("0000 0073 000B 0000 " +
                "0020 0020 0020 0020 0040 0020 0020 0020 " +
                "0020 0020 0020 0020 0020 0040 0040 0040 " +
                "0040 0020 0020 0020 0020 09B7"));
        // One listener for all six buttons; onClick picks the code by view id.
        powerButton.setOnClickListener(IxvaDexFragment22.this);
        volDownButton.setOnClickListener(IxvaDexFragment22.this);
        volUpButton.setOnClickListener(IxvaDexFragment22.this);
        channelUpButton.setOnClickListener(IxvaDexFragment22.this);
        channelDownButton.setOnClickListener(IxvaDexFragment22.this);
        padOkButton.setOnClickListener(IxvaDexFragment22.this);
    }
    /**
     * Sends only when the emitter reports support, otherwise it logs and shows the no-IR dialog;
     * every exception becomes the dialog plus a long toast.
     */
    private void sendIrCode(int command_id) {
        try {
            if (irTransmitter.hasIrEmitter()) /* make sure device can do this */ {
                // A missing key yields null, which becomes the text "null"; the parseInt below
                // then throws into the generic catch.
                String s = String.valueOf(irCodes.get(command_id));
                String[] split = s.split(",");
                // Element 0 is the frequency, so the pattern holds the remaining elements.
                int[] newS = new int[split.length - 1];
                for (int i = 0 ; i < newS.length ; i++ ){
                    newS[i] = Integer.parseInt(split[i + 1]);
                }
                // A failed parse leaves the original space-separated text, giving a one-element
                // split and a parseInt failure right here.
                irTransmitter.transmit(Integer.parseInt(split[0]),newS);
            } else  {
                Log.e("LOG", "not supported options");
                errorReporter.showNoIrDialog();
            }
        } catch(NullPointerException e){
            errorReporter.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong),
                    Toast.LENGTH_LONG).show();
        }
        catch (Exception e) {
            errorReporter.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Inflates and wires the screen only once; every call refreshes context and returns the same
     * view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container,false);
            // Runs right after inflation because it looks up widgets inside rootView.
            initViews();

            ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            // Set before the view is returned, which is the earliest a button click could reach
            // sendIrCode.
            irTransmitter = IrEmitter.create(context);

            // Errors from probing the emitter are caught and ignored, so view creation still
            // finishes.
            try {
                irTransmitter.hasIrEmitter();
                ConsumerIrManager.CarrierFrequencyRange[] freqs = null;

                if (irTransmitter.hasIrEmitter()) /* make sure device can do this */ {

                    freqs = irTransmitter.getCarrierFrequencies();
                    for (ConsumerIrManager.CarrierFrequencyRange r : freqs) {
                        r.getMinFrequency();
                        r.getMaxFrequency();
                    }
                }
            } catch (Exception e){}

        }
        return rootView;
    }
    // Converts a hex IR code into "frequency,duration,duration,..." form
    protected String parseIrCode(String codeIn)
    {
        // If anything throws, the untouched input is returned, since stringOut is only cleared
        // after the loop finishes.
        String stringOut = codeIn;
        try {
            String[] split = codeIn.split(" ");
            List<String> words = new ArrayList<>(Arrays.asList(split));
            words.remove(0);
            // The second header word is the hex frequency; 0x0073 is 115, making the multiplier
            // 115 * 0.241246 = 27.74329. The first, third and fourth words are discarded.
            int freq = Integer.parseInt(words.remove(0), 16);
            words.remove(0);
            words.remove(0);
            for (int i = 0; i < words.size(); i++) {
                // Durations scale by the carrier period, e.g. "0002" at "0073" gives about 55.
                words.set(i,Integer.toString((int) Math.round(Integer.parseInt(words.get(i), 16) * freq * 0.241246)));
            }
            // Placed at index 0 after the loop; for 115 it is (int)(1000000 / 27.74329) = 36044.
            words.add(0,Integer.toString((int) (1000000 / (freq * 0.241246))));
            stringOut = "";
            for (String value:words) {
                // Every entry, the last one too, is followed by a comma; split later drops the
                // empty tail.
                stringOut += value +",";
            }
        }
        catch(Exception e){

        }
        return stringOut;
    }

    /**
     * Always vibrates for 100 ms after the attempt, because send failures are handled or swallowed
     * before this point.
     */
    public void sendCommand(int command_id) {
        try {
            sendIrCode(command_id);
        } catch (Exception e) {
        }
        Vibrator v = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
        // Vibrate for 100 milliseconds
        if (Build.VERSION.SDK_INT >= 26) {
            // VibrationEffect exists from API 26; earlier versions use vibrate(long).
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(100);
        }

    }

    @Override
    public void onClick(View v) {
        // A view id outside the six buttons matches no branch and does nothing.
        int i = v.getId();
        if (i == R.id.power) {
            sendCommand(R.id.power);
        } else if (i == R.id.voldown) {
            sendCommand(R.id.voldown);
        } else if (i == R.id.volup) {
            sendCommand(R.id.volup);
        } else if (i == R.id.chanel_up) {
            sendCommand(R.id.chanel_up);
        } else if (i == R.id.chanel_down) {
            sendCommand(R.id.chanel_down);
        } else if (i == R.id.pad_ok) {
            sendCommand(R.id.pad_ok);
        }
    }
}
