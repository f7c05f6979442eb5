/*
 * Runs a six-key infrared remote screen. The fragment inflates the remote layout once and builds a
 * table that maps each key's view ID to a pattern string. It sends the matching pattern through
 * IrEmitter when a key is tapped. buildPattern turns each Pronto hex code into comma-joined text:
 * the carrier frequency in hertz first, then on/off durations in microseconds, which transmitCode
 * splits back into numbers just before sending. A tap runs onClick, then pressKey, then
 * transmitCode, and it always ends in a 100 ms vibration, whether or not anything was sent.
 */
package app.ixvadex;

import android.annotation.SuppressLint;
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
 * The fragment registers itself as the click listener of all six keys, so one onClick handles
 * every tap.
 */
public class IxvaDexFragmentV1 extends Fragment implements View.OnClickListener {

    /**
     * Created on first inflation in onCreateView, after initViews has run, and read by
     * transmitCode on every tap.
     */
    IrEmitter irTransmitter;
    NoIrDialogHelper alerter;
    Context context;
    ImageView volDownButton, volUpButton, powerButton, channelUpButton, channelDownButton;
    Button okButton;

    View rootView;
    /**
     * A raw SparseArray keyed by each key's view ID, holding strings from buildPattern. Because it
     * is raw, get returns Object, and transmitCode turns that back into text with String.valueOf.
     */
    SparseArray irCodes;

    ConstraintLayout topLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Context is taken from the activity on every call, even when the cached view is reused,
        // so the toasts, vibrator and service lookups use the activity from the latest call.
        context = getActivity();

        // The view, the code table and the emitter are built once per fragment instance; later
        // calls return the same rootView without rebuilding anything.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            // rootView must be assigned before this call, since initViews finds every key inside
            // it.
            initViews();
            ConsumerIrManager consumerIrManager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);

            // ----------------------------------------------------------------------------------
            // IR Utils
            irTransmitter = IrEmitter.create(context);

            // An exception from querying the emitter is caught here, so the view is still
            // returned.
            try{
                boolean supported = irTransmitter.hasIrEmitter();

                if (irTransmitter.hasIrEmitter()) {
                    for (ConsumerIrManager.CarrierFrequencyRange range : irTransmitter.getCarrierFrequencies()) {
                        range.getMinFrequency();
                        range.getMaxFrequency();
                    }
                }

            }catch(Exception e){
            }
            // ----------------------------------------------------------------------------------
        }
        return rootView;
    }

    /**
     * Binds the six keys, hides the top layout and fills the code table, and only then attaches
     * the listeners. The casts must match the layout, with five ImageViews and one Button for OK,
     * or a ClassCastException is thrown here.
     */
    private void initViews() {

       alerter = new NoIrDialogHelper(getActivity());

        powerButton = (ImageView)  rootView.findViewById(R.id.power);
        volDownButton = (ImageView)  rootView.findViewById(R.id.voldown);
        volUpButton = (ImageView)  rootView.findViewById(R.id.volup);
        channelUpButton = (ImageView)  rootView.findViewById(R.id.chanel_up);
        channelDownButton = (ImageView)  rootView.findViewById(R.id.chanel_down);
        okButton = (Button)  rootView.findViewById(R.id.pad_ok);

        topLayout = rootView.findViewById(R.id.top_layout);
        // GONE keeps the top layout out of measurement as well as drawing, so it takes no space.
        topLayout.setVisibility(View.GONE);

        // Each key is the same view ID that onClick later hands to pressKey, so a lookup only
        // finds a code when the two match.
        irCodes = new SparseArray<String>();

        // Every code here begins 0000 006D, so each stored string starts with 38028, which is
        // 1000000 / (109 * 0.241246) truncated, before the durations.
        irCodes.put(R.id.voldown, buildPattern("0000 006D 0022 0002 0154 00AA 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 " +
                "0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 " +
                "0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 " +
                "0015 0040 0015 0608 0154 0055 0015 0E50"));
        irCodes.put(R.id.volup, buildPattern("0000 006D 0022 0002 0154 00AA 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 " +
                "0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 " +
                "0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0608 0154 0055 " +
                "0015 0E50"));

        irCodes.put(R.id.chanel_up, buildPattern("0000 006D 0022 0002 0154 00AA 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 " +
                "0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 " +
                "0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 " +
                "0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0607 0154 0055 " +
                "0015 0E50"));

        irCodes.put(R.id.chanel_down, buildPattern("0000 006D 0022 0002 0154 00AA 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 " +
                "0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 " +
                "0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 " +
                "0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0607 0154 0055 " +
                "0015 0E50"));

        irCodes.put(R.id.power, buildPattern("0000 006D 0022 0002 0154 00AA 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0608 0154 0055 0015 0E50"));

        // The OK code's lead words are 0155 instead of 0154, so its first duration is 341 * 109 *
        // 0.241246 = 8966 rather than 8940.
        irCodes.put(R.id.pad_ok, buildPattern("0000 006D 0022 0002 0155 00AA 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0607 0155 0055 0015 0E50"));

        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        channelUpButton.setOnClickListener(this);
        channelDownButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    // Converts a Pronto hex code into "frequency,duration,duration,..." form
    protected String buildPattern(String input) {

        // If parsing throws before input is reset, input is returned unchanged as the
        // space-separated hex text. transmitCode then fails to parse it and shows the error
        // dialog.
        try {
            List<String> data = new ArrayList<>(Arrays.asList(input.split(" ")));
            // Drops the leading 0000 word, reads the frequency word, then drops the two
            // sequence-length words, which are discarded; the loop converts however many words
            // follow.
            data.remove(0);
            int frequency = Integer.parseInt(data.remove(0), 16);
            data.remove(0);
            data.remove(0);

            for (int i = 0; i < data.size(); i++) {
                // Each remaining word is multiplied by frequency * 0.241246, so at 0x006D 0x0015
                // (21) becomes 552. The largest word, 0xFFFF, gives 1,723,296, well within int
                // range.
                data.set(i, Integer.toString((int) (Integer.parseInt(data.get(i), 16) * frequency * 0.241246)));
            }
            // Frequency word times 0.241246 is the carrier period in microseconds, so one million
            // divided by it gives hertz. The value is inserted at index 0 after the loop, so the
            // loop never scales it.
            data.add(0, Integer.toString((int) (1000000 / (frequency * 0.241246))));
            input = "";

            // Every value, the last one included, gets a trailing comma, as in
            // 38028,8940,4470,...,. String.split drops the trailing empty piece, so transmitCode
            // sees no blank entry.
            for (String toAdd : data) {
                input += toAdd + ",";
            }

        }
        catch (Exception e) {
        }

        return input;

    }

    /**
     * Looks up the key's text, splits it at commas, takes piece 0 as the frequency and the rest as
     * the pattern, then transmits. A key with no entry yields the text "null", which fails to
     * parse and reaches the outer catch.
     */
    private void transmitCode(int name_of_button) {


        try {
            if (irTransmitter.hasIrEmitter()) {

                String code = String.valueOf(irCodes.get(name_of_button));
                String[] irDataString = code.split(",");
                // One slot fewer than the pieces, because piece 0 is the frequency; irData[i]
                // comes from piece i + 1.
                int[] irData = new int[irDataString.length - 1];
                for (int i = 0; i < irDataString.length - 1; i++) {
                    irData[i] = Integer.parseInt(irDataString[i + 1]);

                }
                int freq = Integer.parseInt(irDataString[0]);


                try {
                    // Errors from the send itself are handled here; both catches show the dialog,
                    // then a toast.
                    irTransmitter.transmit(freq, irData);
                }
                catch (NullPointerException mNPE) {

                    alerter.showNoIrDialog();
                    Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();

                }
                catch (Exception e) {
                    // Notify the user.

                    alerter.showNoIrDialog();
                    Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();

                }
            } else {
                // With no emitter, only the dialog is shown, without a toast.
                Log.e("LOG", "not supported options");

                alerter.showNoIrDialog();
            }
        }
        catch (NullPointerException mNPE) {
            // Reached by parse failures in the lookup and split above; it gives the same dialog
            // and toast as a failed send.
            alerter.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }
        catch (Exception e) {
            // Notify the user.
            alerter.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The chain compares IDs with if/else, which works whether or not R.id values are compile-time
     * constants; the annotation silences the lint check about that. A view with any other ID is
     * ignored.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == R.id.power) {
            pressKey(R.id.power);
        }
        else if (id == R.id.voldown) {
            pressKey(R.id.voldown);
        }
        else if (id == R.id.volup) {
            pressKey(R.id.volup);
        }
        else if (id == R.id.chanel_up) {
            pressKey(R.id.chanel_up);
        }
        else if (id == R.id.chanel_down) {
            pressKey(R.id.chanel_down);
        }
        else if (id == R.id.pad_ok) {
            pressKey(R.id.pad_ok);

        }
    }

    /**
     * Sends, then vibrates for 100 ms even when sending failed or no emitter exists. transmitCode
     * catches everything inside its own try blocks, so this catch only gets exceptions thrown from
     * its error handlers.
     */
    public void pressKey(int whichKey) {
        try {
            transmitCode(whichKey);

        }
        catch (Exception e) {

        }

        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // API 26 and later take a VibrationEffect, and older versions use the millisecond
        // overload; both give 100 ms.
        if (Build.VERSION.SDK_INT >= 26) {
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        }
        else {
            v.vibrate(100);
        }

    }

}
