/*
 * Shows a six-key infrared remote and sends a fixed code for each key when it is clicked.
 * initViews fills a SparseArray that maps each view id to a comma-separated string, which
 * parseIrCode derives from a space-separated hex pattern. onClick hands the clicked id to
 * pressKey, which calls sendIrCode to split that string into a carrier value and an int pattern
 * for the IrEmitter, then vibrates. The emitter is created in onCreateView right after initViews,
 * and it is read only when a key is clicked. Send failures show the no-IR dialog and a toast
 * instead of propagating.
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
 * Keeps its views, code table and emitter in package-private fields that live as long as the
 * fragment instance, so a reused rootView still has working listeners.
 */
public class IxvaDexFragmentA3 extends Fragment
        implements View.OnClickListener {
    Button okButton;
    ImageView powerButton, volumeUpButton, volumeDownButton, channelUpButton, channelDownButton;

    /**
     * Stays non-null after the first onCreateView, and later calls return it unchanged.
     */
    View rootView;
    IrEmitter irEmitter;

    /**
     * A raw SparseArray keyed by view id, whose values are parseIrCode strings; sendIrCode reads
     * them back through String.valueOf.
     */
    SparseArray irCodes;
    NoIrDialogHelper errorDialog;
    /**
     * Reassigned from getActivity on every onCreateView, and used for system services and toasts.
     */
    Context context;
    ConstraintLayout topLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getActivity();
        // Inflation, the code table, the listeners and the emitter are set up only on the first
        // call; later calls return the cached view with all of these still attached.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            initViews();
            ConsumerIrManager irManager = (ConsumerIrManager) context.
                    getSystemService(Context.CONSUMER_IR_SERVICE);
            // Created after initViews has filled irCodes, so the table exists before any click can
            // reach sendIrCode.
            irEmitter = IrEmitter.create(context);

            // Any exception from querying the emitter is swallowed, so the view is still returned.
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
     * Must run after rootView is inflated, because every lookup goes through it; it hides the top
     * layout, fills irCodes, and wires the six listeners last.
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
        String volDownPatternString = "0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 05EB 0155 0055 0015 0E3F";

        // Each entry is stored already converted, so parsing happens once here and not on every
        // press.
        irCodes.put(R.id.voldown, parseIrCode(volDownPatternString));


        /*volume up*/
        String volUpPatternString = "0000 006D 0022 0002 0154 00AB 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 05EB 0154 0055 0015 0E40";

        irCodes.put(R.id.volup, parseIrCode(volUpPatternString));



        /*channel up*/
        String chanelUpPatternString = "0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 05EA 0155 0055 0015 0E40";

        irCodes.put(R.id.chanel_up, parseIrCode(chanelUpPatternString));



        /*channel down*/
        String chanelDownPatternString = "0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 05EB 0155 0055 0015 0E3F";

        irCodes.put(R.id.chanel_down, parseIrCode(chanelDownPatternString));


        /*power*/
        String powerPatternString = "0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 05EA 0155 0055 0015 0E40";

        irCodes.put(R.id.power, parseIrCode(powerPatternString));

        /*pad ok*/
        String padOkPatternString = "0000 006D 0022 0002 0154 00AB 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 05EB 0154 0056 0015 0E40";

        irCodes.put(R.id.pad_ok, parseIrCode(padOkPatternString));



        // Listeners are attached after the table is complete, so a click always finds its id's
        // entry.
        powerButton.setOnClickListener(this);
        volumeDownButton.setOnClickListener(this);
        volumeUpButton.setOnClickListener(this);
        channelUpButton.setOnClickListener(this);
        channelDownButton.setOnClickListener(this);

        okButton.setOnClickListener(this);



    }

    /*code parser*/
    protected String parseIrCode(String irCodeString) {
        // Starts as the input, so a failure anywhere below returns the unconverted spaced string;
        // sendIrCode then fails to parse it and reports the error.
        String output = irCodeString;
        try {
            String[] irCode = irCodeString.split(" ");
            List<String> irCodeList = new ArrayList<>(Arrays.asList(irCode));
            // Token one is discarded, token two is parsed as hex into the carrier value, and
            // tokens three and four are discarded; only the rest are durations.
            irCodeList.remove(0);

            int frequency = Integer.parseInt(irCodeList.remove(0), 16);
            irCodeList.remove(0);
            irCodeList.remove(0);

            for (int i = 0; i < irCodeList.size(); i++) {
                int temp = Integer.parseInt(irCodeList.get(i), 16);
                // Each duration is scaled by frequency * 0.241246. At 006D, 0015 (21) becomes 552,
                // 0040 (64) becomes 1682 and 0155 (341) becomes 8966.
                irCodeList.set(i, Integer.toString((int) (temp * frequency * 0.241246)));
            }

            // The factor that scales durations is inverted here: 006D gives 1000000 / (109 *
            // 0.241246) = 38028.87, truncated to 38028.
            frequency = (int) (1000000 / (frequency * 0.241246));

            // The carrier goes first, which is the position sendIrCode reads it from.
            irCodeList.add(0, Integer.toString(frequency));
            output = "";

            // Every value, including the last, gets a trailing comma; 006D followed by 0015 0040
            // yields 38028,552,1682, and the empty last field is dropped when split runs.
            for (String outItem : irCodeList) {
                output += outItem;
                output += ",";
            }

        } catch (Exception e) {

        }

        return output;

    }

    /**
     * Turns a stored string back into numbers: field 0 is the carrier, and the remaining fields
     * form the pattern.
     */
    private void sendIrCode(int resID) {

        try {
            if (irEmitter.hasIrEmitter()) {

                //splits the string to array and strips it to int array
                String[] irCodeSplit = String.valueOf(irCodes.get(resID)).split(",");
                // The pattern is one shorter than the split; for 38028,552,1682 it holds 552 and
                // 1682.
                int[] irCode = new int[irCodeSplit.length - 1];

                for (int i = 0; i < irCodeSplit.length - 1; i++) {
                    irCode[i] = Integer.parseInt(irCodeSplit[i + 1]);
                }

                int freq = Integer.parseInt(irCodeSplit[0]);
                irEmitter.transmit(freq, irCode);

            } else {
                Log.e("LOG", "not supported options");
                // Without an emitter nothing is transmitted and the user only sees the dialog.
                errorDialog.showNoIrDialog();
            }
        }
        catch (NullPointerException ne){
            // Both handlers do the same thing: show the no-IR dialog and a long toast with the
            // same message.
            errorDialog.showNoIrDialog();
            Toast.makeText(context,
                            getResources().getString(
                                            R.string.opps_something_went_wrong
                                    )
                    , Toast.LENGTH_LONG)
                    .show();
        }
        catch (Exception e) {
            // An id missing from irCodes makes String.valueOf return the string null, and a failed
            // conversion leaves spaces in the string, so parseInt throws in both cases and ends up
            // here.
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
     * sendIrCode already reports its own failures; anything it still throws is swallowed here, so
     * the vibration still runs whether or not a code was sent.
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
            // VibrationEffect exists from API 26 on; older devices use the plain duration overload
            // below.
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        }
        else {
            v.vibrate(100);
        }
    }



    @Override
    public void onClick(View view) {

        // Each branch passes on the id it matched; clicks on any other view do nothing.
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
