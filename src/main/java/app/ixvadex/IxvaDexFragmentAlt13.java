/*
 * Shows a six-key infrared remote: on first view creation the power, volume, channel and OK views
 * are bound to this fragment and every key's hex code is converted to a "carrier, durations"
 * string stored by view id. Pressing a key runs pressKey, which sends that key's string through
 * sendIrCode to IrEmitter and then vibrates. sendIrCode depends on irCodes, irTransmitter and
 * errorHandler, all of which onCreateView sets up.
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

import app.ir.IrEmitter;
import app.ir.NoIrDialogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IxvaDexFragmentAlt13 extends Fragment implements View.OnClickListener {

    View rootView;
    ImageView powerButton;
    ImageView volUpButton;
    ImageView volDownButton;
    ImageView channelUpButton;
    ImageView channelDownButton;
    ConstraintLayout topLayout;
    Button okButton;
    Context context;
    /**
     * Holds buildIrFrame strings keyed by view id; being a raw SparseArray, its values come back
     * as Object.
     */
    SparseArray irCodes;
    IrEmitter irTransmitter;
    NoIrDialogHelper errorHandler;


    /**
     * rootView is cached, so inflation, binding and code conversion happen once per instance;
     * context is reassigned on every call. The emitter queries sit in try blocks whose exceptions
     * are dropped, so a failing emitter never stops the view from being returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getActivity();
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            bindViews();

            ConsumerIrManager irManager = (ConsumerIrManager) context.getSystemService(context.CONSUMER_IR_SERVICE);

            irTransmitter = IrEmitter.create(context);
            try {
                irTransmitter.hasIrEmitter();
            }catch (Exception e){
            }



            try
            {if (irTransmitter.hasIrEmitter()) {
                ConsumerIrManager.CarrierFrequencyRange[] freqs = irTransmitter.getCarrierFrequencies();
                for (ConsumerIrManager.CarrierFrequencyRange freq: freqs){
                    freq.getMinFrequency();
                    freq.getMaxFrequency();
                }
            }}catch (Exception e){}
        }


        return rootView;
    }

    /**
     * Assumes rootView is already inflated and that the layout holds each id with the cast type; a
     * mismatch throws out of onCreateView.
     */
    private void bindViews() {

        errorHandler = new NoIrDialogHelper(getActivity());
        powerButton = (ImageView) rootView.findViewById(R.id.power);
        volDownButton = (ImageView) rootView.findViewById(R.id.voldown);
        volUpButton = (ImageView) rootView.findViewById(R.id.volup);
        channelUpButton = (ImageView) rootView.findViewById(R.id.chanel_up);
        channelDownButton = (ImageView) rootView.findViewById(R.id.chanel_down);
        okButton = (Button) rootView.findViewById(R.id.pad_ok);
        topLayout = (ConstraintLayout) rootView.findViewById(R.id.top_layout);
        topLayout.setVisibility(View.GONE);




        // Building every code here means a press only splits and parses; a code that buildIrFrame
        // cannot convert stays in its raw form and fails at press time.
        irCodes = new SparseArray();
        irCodes.put(R.id.voldown, buildIrFrame("0000 006D 0022 0002 0156 00AC 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 0626 0156 0055 0015 0E4A"));
        irCodes.put(R.id.volup, buildIrFrame("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0626 0156 0055 0015 0E4A"));
        irCodes.put(R.id.chanel_up, buildIrFrame("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 0625 0155 0055 0015 0E4A"));
        irCodes.put(R.id.chanel_down, buildIrFrame("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 0625 0155 0055 0015 0E4A"));

        irCodes.put(R.id.power, buildIrFrame("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0625 0156 0055 0015 0E4A"));
        irCodes.put(R.id.pad_ok, buildIrFrame("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 0015 0015 003F 0015 0015 0015 003F 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 0626 0155 0055 0015 0E4A"));

        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        channelUpButton.setOnClickListener(this);
        channelDownButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    /**
     * Splitting on commas gives the carrier frequency first and the microsecond pattern after it;
     * the final comma from buildIrFrame produces no empty element, since String.split removes
     * trailing empty strings. Both catches show the no-IR dialog and a toast.
     */
    private void sendIrCode(int buttonId)
    {try {
        if (irTransmitter.hasIrEmitter()) {
            // For an id without an entry this becomes the text "null", and for a raw code one
            // space-separated element; parseInt then throws NumberFormatException, landing in the
            // second catch.
            String[] pattern = String.valueOf(irCodes.get(buttonId)).split(",");
            int[] finalPattern = new int[pattern.length - 1];
            for (int i = 0; i < finalPattern.length; i++) {
                finalPattern[i] = Integer.parseInt(pattern[i + 1]);
            }
            irTransmitter.transmit(Integer.parseInt(pattern[0]), finalPattern);
        } else {
            Log.e("LOG", "not supported options");
            errorHandler.showNoIrDialog();
        }
    } catch (NullPointerException e) {
        // Arises, for example, if irTransmitter was never created because onCreateView has not
        // run.
        errorHandler.showNoIrDialog();
        Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
    } catch (Exception e) {
        errorHandler.showNoIrDialog();
        Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
    }
    }


    /**
     * Produces the frequency in Hz followed by each word after the header converted to
     * microseconds, all comma-terminated. The two length words are removed without use, so both
     * sequences form one continuous pattern. For the voldown string, 0x00AC = 172 gives 4522, and
     * 0x0626 = 1574 gives 41389, after int truncation.
     */
    protected String buildIrFrame(String irCode)
    {
        String irCommand = irCode;
        try {

            List <String> rawConversion = new ArrayList<String>(Arrays.asList(irCode.split(" ")));
            // Pronto header: format word, frequency word, then the two sequence lengths
            rawConversion.remove(0);
            // Every value below depends on this word; a zero does not throw, because the double
            // division gives infinity, cast to Integer.MAX_VALUE, and all durations come out 0.
            int irCodeFreq = Integer.parseInt(rawConversion.remove(0), 16);
            rawConversion.remove(0);
            rawConversion.remove(0);

            // Change sequence to microseconds
            for(int i = 0; i < rawConversion.size(); i++)
            {
                // Each count is multiplied by the period derived from the header frequency,
                // irCodeFreq * 0.241246. For example, at 0x006D 0x003F = 63 becomes 1656.
                rawConversion.set(i, Integer.toString((int) (Integer.parseInt(rawConversion.get(i), 16) * irCodeFreq * 0.241246)));
            }
            // Put the carrier frequency at the beginning for the IR API
            rawConversion.add(0, Integer.toString((int) (1000000 / (irCodeFreq * 0.241246))));

            // Each value is appended with a comma, giving for example "38028,552,1656,".
            irCommand = "";
            for(String s : rawConversion){
                irCommand += s + ",";
            }
        } catch (Exception e) { }
        // Any exception before the reset leaves the original input string here.
        return irCommand;
    }


    /**
     * The vibration runs after sendIrCode however the send ended; sendIrCode handles its own
     * exceptions, so none is caught here. VibrationEffect needs API 26, so earlier versions use
     * the duration-only call; -1 is VibrationEffect.DEFAULT_AMPLITUDE.
     */
    public void pressKey(int keyCode) {
        final int version = Build.VERSION.SDK_INT;
        sendIrCode(keyCode);
        Vibrator v = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
        if (version >= 26) {
            v.vibrate(VibrationEffect.createOneShot(100, -1));
        } else {
            v.vibrate(100);
        }
    }

    /**
     * The id passed on is the same key irCodes uses, so a new key needs a matching irCodes entry,
     * a listener in bindViews and a branch here; any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        int buttonId = v.getId();
        if (buttonId == R.id.power) {
            pressKey(R.id.power);
        } else if (buttonId == R.id.voldown) {
            pressKey(R.id.voldown);
        } else if (buttonId == R.id.volup) {
            pressKey(R.id.volup);
        } else if (buttonId == R.id.chanel_up) {
            pressKey(R.id.chanel_up);
        } else if (buttonId == R.id.chanel_down) {
            pressKey(R.id.chanel_down);
        } else if (buttonId == R.id.pad_ok) {
            pressKey(R.id.pad_ok);
        }
    }
}
