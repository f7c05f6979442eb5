/*
 * Provides a second six-key infrared remote screen that works the same way but sends different
 * codes. onCreateView inflates the layout once and calls initViews, which converts six Pronto hex
 * codes with buildPattern into strings holding a frequency in hertz followed by durations in
 * microseconds. It stores them under the keys' view IDs. On a tap, onClick passes the ID to
 * pressKey, and transmitCode parses the stored string and sends it through IrEmitter. Failures
 * show the no-IR dialog, usually with a toast, and a 100 ms vibration follows every tap.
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
 * Same six-key remote as IxvaDexFragmentV1, but with its own set of IR codes.
 */
public class IxvaDexFragmentV2 extends Fragment implements View.OnClickListener {

    /**
     * Set up in onCreateView only when the view is first inflated; transmitCode checks it for an
     * emitter on each tap.
     */
    IrEmitter irTransmitter;
    NoIrDialogHelper alerter;
    Context context;
    ImageView volDownButton, volUpButton, powerButton, channelUpButton, channelDownButton;
    Button okButton;

    View rootView;
    /**
     * Raw SparseArray from view ID to pattern text; lookups return Object, which transmitCode
     * converts with String.valueOf.
     */
    SparseArray irCodes;

    ConstraintLayout topLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reassigned on every call, before the cache check, so later toasts and system-service
        // lookups use the activity from the most recent call.
        context = getActivity();

        // A reused fragment keeps its first view, so the codes and emitter are built only once per
        // instance.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            // initViews runs after rootView is set, because every findViewById inside it searches
            // that view.
            initViews();
            ConsumerIrManager consumerIrManager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);

            // ----------------------------------------------------------------------------------
            // IR Utils
            irTransmitter = IrEmitter.create(context);

            // An exception from the emitter queries is caught here, so onCreateView still returns
            // the inflated view.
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
     * Looks up the keys, hides the top layout, fills the code table, then attaches listeners. The
     * layout must supply ImageViews for five keys and a Button for OK, or the casts throw.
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
        // GONE means the top layout takes no space as well as not being drawn.
        topLayout.setVisibility(View.GONE);

        // Keys are the view IDs that onClick passes through pressKey to transmitCode.
        irCodes = new SparseArray<String>();

        // With frequency word 006D, this string starts 38028,8993,4496, from 1000000 / (109 *
        // 0.241246), 342 * 109 * 0.241246 and 171 * 109 * 0.241246, each truncated.
        irCodes.put(R.id.voldown, buildPattern("0000 006D 0022 0002 0156 00AB 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 0015 0016 003F 0016 0015 0015 0015 0016 0015 0016 0015 0016 0015 0015 0015 0016 003F 0016 0015 0016 003F 0016 0622 0157 0055 0015 0622"));

        // This is the one code here with frequency word 006E, so its string starts with 37683 Hz
        // rather than 38028, and every duration is scaled by 110 instead of 109, with 0155 giving
        // 9049.
        irCodes.put(R.id.volup, buildPattern("0000 006E 0022 0002 0155 00AB 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0015 " +
                "0016 0015 0016 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0015 0016 0015 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 0015 0016 0015 0015 0015 " +
                "0016 003F 0016 0015 0016 0015 0015 0015 0016 0015 0016 003F 0016 003F 0016 003F 0016 0620 0156 0055 0015 0620"));

        irCodes.put(R.id.chanel_up, buildPattern("0000 006D 0022 0002 0156 00AB 0015 0015 0016 0015 0016 0015 0015 0016 0015 0015 0016 0015 " +
                "0016 0015 0015 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 0015 " +
                "0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 0015 0015 0015 0016 0015 0016 0015 0015 " +
                "0015 0016 0015 0016 0015 0016 0015 0015 0040 0015 0040 0015 0040 0015 0622 0156 0055 " +
                "0016 0622"));

        irCodes.put(R.id.chanel_down, buildPattern("0000 006D 0022 0002 0157 00AB 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 " +
                "0015 0016 0015 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 " +
                "0015 0016 0015 0015 0015 0016 003F 0016 003F 0016 003F 0016 0015 0016 003F 0016 0015 0015 " +
                "0040 0015 0040 0015 0015 0016 0015 0016 0015 0015 0040 0015 0015 0016 003F 0016 " +
                "0621 0156 0055 0016 0621"));

        irCodes.put(R.id.power, buildPattern("0000 006D 0022 0002 0157 00AB 0015 0016 0015 0015 0016 0015 0016 0015 0015 0015 " +
                "0016 0015 0016 0015 0015 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 " +
                "0015 0016 0015 0015 0040 0015 0016 0015 003F 0016 0015 0016 0015 0016 0015 0015 " +
                "0015 0016 003F 0016 0015 0016 003F 0016 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 " +
                "0624 0156 0055 0016 0624"));

        irCodes.put(R.id.pad_ok, buildPattern("0000 006D 0022 0002 0156 00AB 0016 0015 0015 0016 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0016 0015 0016 003F 0016 0015 0015 0040 0015 0040 0015 0015 0016 003F 0016 0015 0016 003F 0016 0015 0016 003F 0016 0015 0015 0015 0016 003F 0016 0015 0016 003F 0016 0622 0156 0055 0016 0E43"));

        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        channelUpButton.setOnClickListener(this);
        channelDownButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    // Converts a Pronto hex code into "frequency,duration,duration,..." form
    protected String buildPattern(String input) {

        try {
            List<String> data = new ArrayList<>(Arrays.asList(input.split(" ")));
            // Removes the 0000 word, reads the frequency word, then removes both length words,
            // leaving only burst durations; the lengths are not used.
            data.remove(0);
            int frequency = Integer.parseInt(data.remove(0), 16);
            data.remove(0);
            data.remove(0);

            for (int i = 0; i < data.size(); i++) {
                // Words are multiplied by frequency * 0.241246, so at 0x006D 0x003F (63) becomes
                // 1656. Even 0xFFFF stays within int range.
                data.set(i, Integer.toString((int) (Integer.parseInt(data.get(i), 16) * frequency * 0.241246)));
            }
            // One million divided by the carrier period in microseconds (word times 0.241246)
            // gives hertz. It is added at the front after scaling, so the loop never converts it.
            data.add(0, Integer.toString((int) (1000000 / (frequency * 0.241246))));
            input = "";

            // Each value gets a comma after it, including the last; String.split ignores the
            // trailing empty piece when the string is read back.
            for (String toAdd : data) {
                input += toAdd + ",";
            }

        }
        catch (Exception e) {
        }

        // If parsing threw before input was reset, this is the original hex text, which
        // transmitCode cannot parse, so it shows the error dialog.
        return input;

    }

    /**
     * Rebuilds the frequency and the duration array from the stored text and sends them. An ID
     * with no entry becomes the text "null", and the parse failure goes to the outer catch.
     */
    private void transmitCode(int name_of_button) {


        try {
            if (irTransmitter.hasIrEmitter()) {

                String code = String.valueOf(irCodes.get(name_of_button));
                String[] irDataString = code.split(",");
                // Sized one less than the pieces, because piece 0 holds the frequency and is read
                // separately.
                int[] irData = new int[irDataString.length - 1];
                for (int i = 0; i < irDataString.length - 1; i++) {
                    irData[i] = Integer.parseInt(irDataString[i + 1]);

                }
                int freq = Integer.parseInt(irDataString[0]);


                try {
                    // A send failure of any type gives the dialog and then a toast.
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
                // No toast on this path; only the log entry and the dialog.
                Log.e("LOG", "not supported options");

                alerter.showNoIrDialog();
            }
        }
        catch (NullPointerException mNPE) {
            // Covers parse errors from the lookup and split, with the same dialog and toast as a
            // failed send.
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
     * Plain if/else on the ID avoids a switch on resource IDs, and the annotation suppresses that
     * lint check. IDs outside the six keys do nothing.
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
     * Vibration follows every call, whether or not the send worked. Exceptions inside
     * transmitCode's try blocks are already caught there, so this catch only sees ones raised
     * inside its handlers.
     */
    public void pressKey(int whichKey) {
        try {
            transmitCode(whichKey);

        }
        catch (Exception e) {

        }

        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // VibrationEffect exists from API 26. Below that, the millisecond overload gives the same
        // 100 ms pulse.
        if (Build.VERSION.SDK_INT >= 26) {
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        }
        else {
            v.vibrate(100);
        }

    }

}
