/*
 * Drives six remote buttons with infrared codes from a third code set, using the same layout and
 * flow as the other remote fragments. The first onCreateView inflates the layout, converts every
 * hex code into a frequency-first comma string stored by button view id, and creates the emitter;
 * later calls reuse all of it. A click sends the view id through sendCommand to sendIrCode, which
 * parses the string back into ints, transmits, and then vibrates. Here only a NullPointerException
 * adds a toast to the no-IR dialog; other exceptions show the dialog alone.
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

public class IxvaDexFragment32 extends Fragment implements View.OnClickListener{
    /**
     * Holds the inflated view after the first onCreateView; while non-null, setup is skipped.
     */
    View rootView;

    NoIrDialogHelper errorReporter;
    /**
     * Created after initViews in onCreateView; sendIrCode reads it on each click.
     */
    IrEmitter irTransmitter;
    /**
     * Button view id to converted code string; raw type, so get returns Object.
     */
    SparseArray irCodes;
    ImageView powerButton,volDownButton,volUpButton,channelUpButton,channelDownButton;
    Button padOkButton;
    /**
     * Set to the activity each time onCreateView runs; used for the toast and the vibrator.
     */
    Context context;
    ConstraintLayout topLayout;

    /**
     * Runs once, after inflation, because all widget lookups use rootView; the codes are parsed
     * here instead of on each click.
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
        // The key equals the button's view id, the value onClick passes to sendCommand.
        irCodes.put(R.id.voldown, parseIrCode("0000 006D 000B 0000 " +
                "0022 0022 0022 0022 0044 0022 0022 0022 " +
                "0022 0022 0022 0044 0044 0044 0044 0022 " +
                "0022 0022 0022 0044 0022 0A40"));
        irCodes.put(R.id.volup, parseIrCode("0000 006D 000B 0000 " +
                "0022 0022 0022 0022 0044 0022 0022 0022 " +
                "0022 0022 0022 0044 0044 0044 0044 0022 " +
                "0022 0022 0022 0022 0022 0A40"));
        irCodes.put(R.id.chanel_up, parseIrCode("0000 006D 000C 0000 " +
                "0022 0022 0022 0022 0044 0022 0022 0022 " +
                "0022 0022 0022 0044 0022 0022 0044 0022 " +
                "0022 0022 0022 0022 0022 0022 0022 0A40"));
        irCodes.put(R.id.chanel_down, parseIrCode("0000 006D 000C 0000 " +
                "0022 0022 0022 0022 0044 0022 0022 0022 " +
                "0022 0022 0022 0044 0022 0022 0044 0022 " +
                "0022 0022 0022 0022 0022 0044 0022 0A40"));
        irCodes.put(R.id.power, parseIrCode("0000 006D 000B 0000 " +
                "0022 0022 0022 0022 0044 0022 0022 0022 " +
                "0022 0022 0022 0044 0044 0022 0022 0044 " +
                "0022 0022 0044 0022 0022 0A40"));
        irCodes.put(R.id.pad_ok, parseIrCode("0000 006D 000B 0000 " +
                "0022 0022 0022 0022 0044 0022 0022 0022 " +
                "0022 0022 0022 0044 0022 0022 0022 0022 " +
                "0044 0044 0044 0044 0022 0A40"));


        // Every button reports to this fragment, and onClick separates them by id.
        powerButton.setOnClickListener(IxvaDexFragment32.this);
        volDownButton.setOnClickListener(IxvaDexFragment32.this);
        volUpButton.setOnClickListener(IxvaDexFragment32.this);
        channelUpButton.setOnClickListener(IxvaDexFragment32.this);
        channelDownButton.setOnClickListener(IxvaDexFragment32.this);
        padOkButton.setOnClickListener(IxvaDexFragment32.this);
    }
    /**
     * Transmits when an emitter exists, or logs and shows the no-IR dialog; no exception leaves
     * this method.
     */
    private void sendIrCode(int command_id) {
        try {
            if (irTransmitter.hasIrEmitter()) /* make sure device can do this */ {
                // An unmapped id gives null, read as "null", which fails to parse below and lands
                // in the generic catch.
                String s = String.valueOf(irCodes.get(command_id));
                String[] split = s.split(",");
                // Sized one less than the split because element 0 is the frequency.
                int[] newS = new int[split.length - 1];
                for (int i = 0 ; i < newS.length ; i++ ){
                    newS[i] = Integer.parseInt(split[i + 1]);
                }
                // An unparsed fallback string has one element, so the pattern is empty and this
                // parseInt throws.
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
            // Unlike the NullPointerException branch above, this shows only the dialog, with no
            // toast.
            errorReporter.showNoIrDialog();
        }
    }

    /**
     * Sets the screen up on the first call; later calls only update context and return the cached
     * view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container,false);
            // Must follow inflation, since initViews searches rootView.
            initViews();

            ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            // Created before the view is returned, so it is ready for the first click.
            irTransmitter = IrEmitter.create(context);

            // Exceptions while probing the emitter are ignored and the view is still returned.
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
        // On any exception the original text comes back, since stringOut is cleared only after all
        // words convert.
        String stringOut = codeIn;
        try {
            String[] split = codeIn.split(" ");
            List<String> words = new ArrayList<>(Arrays.asList(split));
            words.remove(0);
            // "006D" parses to 109 regardless of case, giving a multiplier of 26.295814. The
            // first, third and fourth header words are dropped.
            int freq = Integer.parseInt(words.remove(0), 16);
            words.remove(0);
            words.remove(0);
            // For example, "0022" gives (int)(34 * 26.295814) = 894, "0044" gives 1788 and "0A40"
            // gives 69000.
            for (int i = 0; i < words.size(); i++) {
                // Each duration is hex times freq * 0.241246, e.g. "000A" at 006D gives 262.
                words.set(i,Integer.toString((int) (Integer.parseInt(words.get(i), 16) * freq * 0.241246)));
            }
            // Added at index 0 once the durations are done; for 109 it is (int)(1000000 /
            // 26.295814) = 38028.
            words.add(0,Integer.toString((int) (1000000 / (freq * 0.241246))));
            stringOut = "";
            for (String value:words) {
                // Leaves a trailing comma after the last value, which split ignores later.
                stringOut += value +",";
            }
        }
        catch(Exception e){

        }
        return stringOut;
    }

    /**
     * Vibrates for 100 ms after each attempt, success or not, since sendIrCode absorbs its own
     * failures.
     */
    public void sendCommand(int command_id) {
        try {
            sendIrCode(command_id);
        } catch (Exception e) {
        }
        Vibrator v = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
        // Vibrate for 100 milliseconds
        if (Build.VERSION.SDK_INT >= 26) {
            // API 26 and later use VibrationEffect; older versions fall back to vibrate(long).
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(100);
        }

    }

    @Override
    public void onClick(View v) {
        // Clicks from any view other than the six buttons are ignored.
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
