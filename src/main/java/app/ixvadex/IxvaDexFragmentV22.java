/*
 * Presents an infrared remote with six buttons, each tied to a fixed code sent through IrEmitter.
 * The first onCreateView inflates the layout, has initViews parse every hex code into
 * comma-separated decimal text keyed by view id in irCodes, then creates the emitter. onClick
 * forwards the id to pressKey, and pressKey calls transmitCode, which rebuilds a frequency and an
 * int pattern for IrEmitter.transmit, then vibrates. A missing emitter gets the NoIrDialogHelper
 * dialog; an exception gets that dialog plus a toast.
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

public class IxvaDexFragmentV22 extends Fragment implements View.OnClickListener {

    ConstraintLayout topLayout;
    IrEmitter irTransmitter;
    View rootView;
    /**
     * Holds view id to parseIrCode text. Being raw-typed, get yields Object, which transmitCode
     * stringifies.
     */
    SparseArray irCodes;
    /**
     * Set again on each onCreateView call; pressKey and the error toasts depend on it, so it must
     * be set before any click.
     */
    Context context;

    /**
     * Wires the buttons and fills irCodes. It is called once, from the first onCreateView call, after
     * rootView exists.
     */
    private void initViews() {
        dialogHelper = new NoIrDialogHelper(getActivity());
        powerButton = rootView.findViewById(R.id.power);
        volDownButton = rootView.findViewById(R.id.voldown);
        volUpButton = rootView.findViewById(R.id.volup);
        channelUpButton = rootView.findViewById(R.id.chanel_up);
        channelDownButton = rootView.findViewById(R.id.chanel_down);
        padOkButton = rootView.findViewById(R.id.pad_ok);
        topLayout=rootView.findViewById(R.id.top_layout);
        topLayout.setVisibility(View.GONE);
        // Keys match the ids onClick hands to pressKey.
        irCodes = new SparseArray<>();
        irCodes.put(R.id.voldown, parseIrCode("0000 006D 0000 0022 0156 00AC 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0664"));
        irCodes.put(R.id.volup, parseIrCode("0000 006D 0000 0022 0156 00AC 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0664"));
        irCodes.put(R.id.chanel_up, parseIrCode("0000 006D 0000 0022 0156 00AB 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0664"));
        irCodes.put(R.id.chanel_down, parseIrCode("0000 006D 0000 0022 0156 00AC 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0664"));
        irCodes.put(R.id.power, parseIrCode("0000 006D 0000 0022 0156 00AC 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0665"));
        // This code's second token differs from the other five, so parseIrCode gives it a
        // different frequency and duration scale. Its third and fourth tokens differ too, but
        // parseIrCode ignores them.
        irCodes.put(R.id.pad_ok, parseIrCode("0000 006E 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0615 0155 0055 0015 0E3F"));
        // Listeners go on after irCodes is complete, so every click finds its code.
        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        channelUpButton.setOnClickListener(this);
        channelDownButton.setOnClickListener(this);
        padOkButton.setOnClickListener(this);
    }

    private void transmitCode(int code) {
        try {

            // The emitter is asked again on each press, so the dialog appears on every press when
            // there is none.
            if (irTransmitter.hasIrEmitter()) {
                // An id with no entry gives null, which becomes "null" here and fails to parse
                // below, as does hex text that parseIrCode couldn't convert.
                String irString=String.valueOf(irCodes.get(code));
                // Trailing empty strings are dropped, so the comma that parseIrCode leaves at the
                // end adds no slot to intIrData.
                String[] irData=irString.split(",");
                int intIrData[]= new int[irData.length-1];
                for(int i=0;i<irData.length-1;i++) {
                    String newString = irData[i + 1];
                    intIrData[i] = Integer.parseInt(newString);
                }
                // Index 0 is the carrier frequency and the remaining parts are the durations, in
                // order.
                irTransmitter.transmit(Integer.parseInt(irData[0]),intIrData);
            } else {
                Log.e("LOG", "not supported options");
                dialogHelper.showNoIrDialog();
            }
        } catch (NullPointerException e) {
            dialogHelper.showNoIrDialog();
            Toast.makeText(context, (getResources().getString(R.string.opps_something_went_wrong)), Toast.LENGTH_LONG).show();
        }catch (Exception e) {
            dialogHelper.showNoIrDialog();
            Toast.makeText(context, (getResources().getString(R.string.opps_something_went_wrong)), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // Because rootView is cached, later calls skip inflation, initViews and emitter creation
        // and return the existing view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            initViews();
            ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            irTransmitter=IrEmitter.create(context);

            // Any exception from the emitter queries is discarded so the view is still returned.
            try {
                boolean flag = irTransmitter.hasIrEmitter();
                if (irTransmitter.hasIrEmitter()) {
                    ConsumerIrManager.CarrierFrequencyRange[] frequencies = irTransmitter.getCarrierFrequencies();
                    for (ConsumerIrManager.CarrierFrequencyRange range : frequencies) {
                        range.getMinFrequency();
                        range.getMaxFrequency();
                    }
                }
            } catch (Exception e) {

            }
        }
        return rootView;
    }

    // Converts a hex IR code into "frequency,duration,duration,..." form; returns the input unchanged if it can't be parsed.
    protected String parseIrCode (String hex){
        String result = hex;
        try {
            // Groups must be separated by exactly one space. The ArrayList copy is needed because
            // the list from Arrays.asList rejects remove.
            List<String> decimal = new ArrayList<String>(Arrays.asList(hex.split(" ")));
            // Tokens one, three and four are thrown away unread. Token two is the clock that
            // scales the frequency and every duration.
            decimal.remove(0);
            int clock = Integer.parseInt(decimal.remove(0), 16);
            decimal.remove(0);
            decimal.remove(0);
            // With clock 100, a token "0020" (32) becomes (int)(3200 * 0.241246) = 771.
            for (int i = 0; i < decimal.size(); i++) {
                String currNo = decimal.get(i);
                Integer newNo = Integer.parseInt(currNo, 16);
                // Example: "0010" is 16, giving 385 with a clock of 100.
                newNo = (int) (newNo * clock * 0.241246);
                decimal.set(i,Integer.toString(newNo));
            }

            // For clock 0x6D (109): 1000000 / 26.2958 = 38029.2, truncated to 38029.
            int frequency = (int) (1000000.0/((double) clock * 0.241246));
            // Inserted at the front so that transmitCode finds it at index 0.
            decimal.add(0,Integer.toString(frequency));

            // Produces text such as "41451,385,385," with a trailing comma.
            result = "";
            for(String string : decimal) {
                result += string + ",";
            }
        }catch (Exception ignored){}

        // When parsing threw, this is still the input hex, which transmitCode then fails to parse
        // and reports as an error.
        return result;
    }

    NoIrDialogHelper dialogHelper;
    ImageView powerButton, volDownButton, volUpButton, channelUpButton, channelDownButton;
    Button padOkButton;

    /**
     * A 100 ms vibration follows the send attempt whatever its result.
     */
    public void pressKey(int key) {

        try {
            transmitCode(key);
        } catch (Exception e) {
        }
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The VibrationEffect form exists only from API 26, so older versions use the millisecond
        // call.
        if (Build.VERSION.SDK_INT >= 26) {
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(100);
        }
    }

    @Override
    public void onClick(View v) {
        // The view id becomes the irCodes key; ids of other views trigger nothing.
        if (v.getId() == R.id.power) {
            pressKey(R.id.power);
        }
        else if (v.getId() == R.id.voldown) {
            pressKey(R.id.voldown);
        } else if (v.getId() == R.id.volup) {
            pressKey(R.id.volup);
        } else if (v.getId() == R.id.chanel_up) {
            pressKey(R.id.chanel_up);
        } else if (v.getId() == R.id.chanel_down) {
            pressKey(R.id.chanel_down);
        }
        else if (v.getId() == R.id.pad_ok) {
            pressKey(R.id.pad_ok);
        }
    }
}
