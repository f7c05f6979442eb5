/*
 * Shows a six-key infrared remote in which five keys use patterns with a 006D carrier value and
 * the OK key uses one with a 0073 carrier value. Each pattern is converted once in initViews by
 * parseIrCode into a carrier-first, comma-separated string and stored in irCodes under its view
 * id. onClick sends the clicked id through pressKey to sendIrCode, which rebuilds the carrier and
 * int pattern and calls IrEmitter.transmit, and pressKey then vibrates. The emitter is created in
 * onCreateView after initViews, and any send error shows the no-IR dialog with a toast.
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

/**
 * All state is held in package-private fields filled during the first onCreateView and used by the
 * click path afterwards.
 */
public class IxvaDexFragmentC2 extends Fragment
        implements View.OnClickListener {

    Button okButton;
    ImageView powerButton, volumeUpButton, volumeDownButton, channelUpButton, channelDownButton;

    IrEmitter irEmitter;
    /**
     * Raw SparseArray mapping each key's view id to its parsed code string.
     */
    SparseArray irCodes;
    /**
     * Non-null after the first onCreateView; its presence skips setup on later calls.
     */
    View rootView;
    NoIrDialogHelper errorDialog;
    Context context;
    ConstraintLayout topLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

         // Refreshed from getActivity on each onCreateView; pressKey and sendIrCode use it for
         // services and toasts.
         context = getActivity();

        // Inflation, the code table, the listeners and the emitter are created only once, and the
        // cached view is returned after that.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            initViews();
            ConsumerIrManager irManager = (ConsumerIrManager) context.
                    getSystemService(Context.CONSUMER_IR_SERVICE);
            // Created after initViews has filled the code table, and used only once a key is
            // pressed.
            irEmitter = IrEmitter.create(context);

            // Exceptions from the emitter query are swallowed so the view can still be returned.
            try {
                irEmitter.hasIrEmitter();
                if (irEmitter.hasIrEmitter()) {
                    ConsumerIrManager.CarrierFrequencyRange[] freqs = irEmitter.getCarrierFrequencies();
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

    /**
     * Requires an inflated rootView; it hides the top layout, converts all six patterns, and
     * attaches the six listeners after the table is complete.
     */
    private void initViews() {
        errorDialog = new NoIrDialogHelper(getActivity());
        powerButton = rootView.findViewById(R.id.power);
        volumeDownButton = rootView.findViewById(R.id.voldown);
        volumeUpButton = rootView.findViewById(R.id.volup);
        channelUpButton = rootView.findViewById(R.id.chanel_up);
        channelDownButton = rootView.findViewById(R.id.chanel_down);
        okButton = rootView.findViewById(R.id.pad_ok);
        topLayout = rootView.findViewById(R.id.top_layout);
        topLayout.setVisibility(View.GONE);


        /*ir codes*/
        irCodes = new SparseArray();


        /*volume down*/
        String volDownPatternString = "0000 006D 0000 0022 0156 00AB 0016 0016 0016 0040 0016 0040 0016 0016 0016 0016 0016 0016 0016 0016 0016 0040 0016 0040 0016 0016 0016 0040 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0040 0016 0016 0016 0040 0016 0040 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0040 0016 0016 0016 0016 0016 0040 0016 0040 0016 0040 0016 0040 0016 0600";

        // The third and fourth tokens here differ from those in the OK pattern, but parseIrCode
        // discards both, so they have no effect on the stored value.
        irCodes.put(R.id.voldown, parseIrCode(volDownPatternString));


        /*volume up*/
        String volUpPatternString = "0000 006D 0000 0022 0156 00AB 0016 0016 0016 0040 0016 0040 0016 0016 0016 0016 0016 0016 0016 0016 0016 0040 0016 0040 0016 0016 0016 0040 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0040 0016 0040 0016 0016 0016 0016 0016 0016 0016 0016 0016 0040 0016 0040 0016 0016 0016 0016 0016 0040 0016 0040 0016 0040 0016 0040 0016 0600";

        irCodes.put(R.id.volup, parseIrCode(volUpPatternString));



        /*channel up*/
        String chanelUpPatternString = "0000 006D 0000 0022 0156 00AB 0016 0016 0016 0040 0016 0040 0016 0016 0016 0016 0016 0016 0016 0016 0016 0040 0016 0040 0016 0016 0016 0040 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0040 0016 0016 0016 0040 0016 0016 0016 0016 0016 0016 0016 0016 0016 0040 0016 0016 0016 0040 0016 0016 0016 0040 0016 0040 0016 0040 0016 0040 0016 0600";

        irCodes.put(R.id.chanel_up, parseIrCode(chanelUpPatternString));



        /*channel down*/
        String chanelDownPatternString = "0000 006D 0000 0022 0156 00AB 0016 0016 0016 0040 0016 0040 0016 0016 0016 0016 0016 0016 0016 0016 0016 0040 0016 0040 0016 0016 0016 0040 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0040 0016 0040 0016 0016 0016 0040 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0040 0016 0016 0016 0040 0016 0040 0016 0040 0016 0040 0016 0600";

        irCodes.put(R.id.chanel_down, parseIrCode(chanelDownPatternString));


        /*power*/
        String powerPatternString = "0000 006D 0000 0022 0156 00AB 0016 0016 0016 0040 0016 0040 0016 0016 0016 0016 0016 0016 0016 0016 0016 0040 0016 0040 0016 0016 0016 0040 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0040 0016 0040 0016 0040 0016 0040 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0040 0016 0040 0016 0040 0016 0040 0016 0665";

        // This pattern ends in 0665 rather than 0600, so its last duration is 1637 * 26.295814 =
        // 43046.25, stored as 43046, where the other 006D keys end with 40390.
        irCodes.put(R.id.power, parseIrCode(powerPatternString));

        /*pad ok*/
        String padOkPatternString = "0000 0073 000B 0000 0020 0020 0020 0020 0040 0020 0020 0020 0020 0020 0020 0020 0020 0040 0040 0040 0040 0020 0020 0020 0020 09B7";

        // With 0073 this entry's carrier is 36044, while the other five keys get 38028.
        irCodes.put(R.id.pad_ok, parseIrCode(padOkPatternString));


        // Wired last, so every click finds a stored code.
        powerButton.setOnClickListener(this);
        volumeDownButton.setOnClickListener(this);
        volumeUpButton.setOnClickListener(this);
        channelUpButton.setOnClickListener(this);
        channelDownButton.setOnClickListener(this);

        okButton.setOnClickListener(this);

    }

    /*code parser*/
    protected String parseIrCode(String irCodeString) {
        // Stays the original spaced string if any token fails to parse, and sendIrCode then
        // rejects it.
        String output = irCodeString;
        try {
            String[] irCode = irCodeString.split(" ");
            List<String> irCodeList = new ArrayList<>(Arrays.asList(irCode));
            // Removes the first token, reads the second as the hex carrier, and removes the next
            // two; every later token is treated as a duration.
            irCodeList.remove(0);

            int frequency = Integer.parseInt(irCodeList.remove(0), 16);
            irCodeList.remove(0);
            irCodeList.remove(0);

            for (int i = 0; i < irCodeList.size(); i++) {
                int temp = Integer.parseInt(irCodeList.get(i), 16);
                // With 006D, 0016 (22) becomes 578, 0040 (64) becomes 1682 and 0156 (342) becomes 8993.
                irCodeList.set(i, Integer.toString((int) (temp * frequency * 0.241246)));
            }

            // For 006D this is 1000000 / (109 * 0.241246) = 38028.87, which becomes 38028; for
            // 0073 it becomes 36044.
            frequency = (int) (1000000 / (frequency * 0.241246));

            // The carrier is placed first because sendIrCode reads it from field 0.
            irCodeList.add(0, Integer.toString(frequency));
            output = "";

            // Every entry ends with a comma, for example 38028,578,1682, ; split discards the
            // trailing empty field.
            for (String outItem : irCodeList) {
                output += outItem;
                output += ",";
            }

        } catch (Exception e) {

        }

        return output;

    }

    /**
     * Parses field 0 as the carrier and each later field as a pattern value, then passes both to
     * the emitter.
     */
    private void sendIrCode(int resID) {

        try {
            if (irEmitter.hasIrEmitter()) {

                //splits the string to array and strips it to int array
                String[] irCodeSplit = String.valueOf(irCodes.get(resID)).split(",");
                // Length is the field count minus one, since field 0 is the carrier.
                int[] irCode = new int[irCodeSplit.length - 1];

                for (int i = 0; i < irCodeSplit.length - 1; i++) {
                    irCode[i] = Integer.parseInt(irCodeSplit[i + 1]);
                }

                int freq = Integer.parseInt(irCodeSplit[0]);
                irEmitter.transmit(freq, irCode);

            } else {
                Log.e("LOG", "not supported options");
                // Without an emitter the dialog is shown and nothing is transmitted.
                errorDialog.showNoIrDialog();
            }
        }
        catch (NullPointerException ne){
            // Both catch blocks show the dialog and the same long toast.
            errorDialog.showNoIrDialog();
            Toast.makeText(context,
                            getResources().getString(
                                            R.string.opps_something_went_wrong
                                    )
                    , Toast.LENGTH_LONG)
                    .show();
        }
        catch (Exception e) {
            // An id with no entry yields the string null through String.valueOf, so parseInt fails
            // here, as it does on an unconverted spaced string.
            errorDialog.showNoIrDialog();
            Toast.makeText(context,
                    getResources().getString(
                                    R.string.opps_something_went_wrong
                            )
                   , Toast.LENGTH_LONG)
                    .show();
        }
    }





    /**
     * Anything sendIrCode throws is swallowed, so the vibration below follows each press whatever
     * the outcome of the send.
     */
    public void pressKey(int id) {
        try {
            sendIrCode(id);

        } catch (Exception e) {
        }


        /*vibration support*/
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate for 100 milliseconds
        if(Build.VERSION.SDK_INT >= 26) {
            // Uses the VibrationEffect API on version 26 and later, and falls back to the plain
            // duration call below that.
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        }
        else {
            v.vibrate(100);
        }
    }



    @Override
    public void onClick(View view) {

        // Only the six key ids are dispatched; a click on any other view does nothing.
        int id = view.getId();
        if (id == R.id.power) {
            pressKey(R.id.power);
        } else if (id == R.id.voldown) {
            pressKey(R.id.voldown);
        } else if (id == R.id.volup) {
            pressKey(R.id.volup);
        }else if (id == R.id.chanel_up) {
            pressKey(R.id.chanel_up);
        }else if (id == R.id.chanel_down) {
            pressKey(R.id.chanel_down);
        }
        else if (id == R.id.pad_ok) {
            pressKey(R.id.pad_ok);
        }
    }
}
