/*
 * Drives a six-key infrared remote screen: the layout is inflated once, the power, volume, channel
 * and OK views get this fragment as click listener, and each key's hex code string is converted
 * into a comma-separated "carrier, durations" string kept in irCodes under the view id. A click
 * goes onClick → pressKey → sendIrCode, which splits that string and hands the frequency and int
 * pattern to IrEmitter, then the phone vibrates. onCreateView must run first, since it creates
 * irCodes, irTransmitter and errorHandler, which sendIrCode reads.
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

public class IxvaDexFragment24 extends Fragment implements View.OnClickListener {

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
     * Raw SparseArray keyed by view id and holding buildIrFrame output; get returns Object, so
     * sendIrCode goes through String.valueOf.
     */
    SparseArray irCodes;
    IrEmitter irTransmitter;
    NoIrDialogHelper errorHandler;


    /**
     * Views, listeners and codes are built only on the first call; later calls on the same
     * instance return the cached rootView unchanged, while context is refreshed every time. Any
     * exception from the emitter queries is swallowed, so view creation still returns a view.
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
            try
            {
                irTransmitter.hasIrEmitter();
                if (irTransmitter.hasIrEmitter()) {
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
     * Needs rootView inflated first; each cast assumes the layout has these ids with these view
     * types, otherwise the exception escapes onCreateView.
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

        // Codes are converted once here rather than on each press; a string that fails to parse is
        // stored as given and only fails later, in sendIrCode.
        irCodes = new SparseArray();
        irCodes.put(R.id.voldown, buildIrFrame("0000 006D 0022 0002 0156 00AB 0016 0015 0016 003F 0016 0015 0015 0016 0015 0040 0015 0040 0015 0040 0015 0015 0016 003F 0016 0015 0016 003F 0016 003F 0016 003F 0016 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0016 0015 0016 0015 0015 0015 0016 003F 0016 0015 0016 0015 0015 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 0015 0016 003F 0016 05A5 0155 0055 0015 0E45"));
        irCodes.put(R.id.volup, buildIrFrame("0000 006D 0022 0002 0153 00AA 0016 0015 0015 0040 0015 0015 0016 0015 0016 003F 0016 003F 0016 003F 0016 0015 0016 003F 0016 0015 0015 0040 0015 0040 0015 0040 0015 0015 0016 003F 0016 003F 0016 003E 0016 0015 0016 0015 0015 0040 0015 0015 0016 0015 0016 003F 0016 0015 0015 0015 0016 003E 0016 003F 0016 0015 0016 003F 0016 003F 0016 0015 0015 0040 0015 0598 0153 0054 0016 0E2A"));
        irCodes.put(R.id.chanel_up, buildIrFrame("0000 006D 0022 0002 0156 00AB 0016 0015 0016 003F 0015 0016 0015 0015 0016 003F 0016 003F 0016 003F 0016 0015 0016 003F 0016 0015 0015 0040 0015 0040 0015 0040 0015 0015 0016 003F 0016 003F 0016 003F 0016 0015 0016 0015 0015 0015 0016 003F 0016 0015 0016 003F 0016 0015 0015 0015 0016 003F 0016 003F 0016 003F 0016 0015 0016 003F 0016 0015 0016 003F 0015 05A6 0156 0055 0015 0E48"));
        irCodes.put(R.id.chanel_down, buildIrFrame("0000 006D 0022 0002 0154 00AB 0015 0015 0016 003F 0016 0015 0016 0015 0015 0040 0015 0040 0015 0040 0015 0015 0016 003F 0016 0015 0016 003F 0016 003F 0016 003F 0016 0015 0015 0040 0015 0040 0015 0040 0015 0015 0016 003F 0016 003F 0016 0015 0016 0015 0015 0040 0015 0015 0016 0015 0016 003F 0016 0015 0015 0016 0015 0040 0015 0040 0015 0015 0016 003F 0016 059E 0154 0055 0016 0E36"));

        irCodes.put(R.id.power, buildIrFrame("0000 006D 0022 0002 0156 00AB 0016 0015 0016 003F 0016 0015 0015 0016 0015 003F 0016 003F 0016 003F 0016 0015 0016 003F 0016 0015 0016 003F 0016 003F 0016 003F 0016 0015 0015 0040 0015 0040 0015 0015 0016 003F 0016 003F 0016 003F 0016 0015 0016 0015 0015 0015 0016 0015 0016 003F 0016 0015 0015 0015 0016 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 05A3 0156 0055 0015 0E46"));
        irCodes.put(R.id.pad_ok, buildIrFrame("0000 006D 0022 0002 0156 00AC 0015 0015 0016 003F 0016 0015 0016 0015 0015 0040 0015 0040 0015 0040 0015 0015 0016 003F 0016 0015 0016 003F 0016 003F 0016 003F 0016 0015 0015 0040 0015 0040 0015 0015 0016 0015 0016 003F 0016 003F 0016 003F 0016 0015 0015 0040 0015 0015 0016 003F 0016 003F 0016 0015 0016 0015 0015 0016 0015 0040 0015 0015 0016 003F 0016 05A5 0155 0055 0015 0E43"));

        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        channelUpButton.setOnClickListener(this);
        channelDownButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }


    /**
     * Element 0 of the split is the carrier frequency and the rest the pattern in microseconds.
     * The trailing comma adds no empty element because String.split drops trailing empty strings,
     * so "38028,552,1656," gives frequency 38028 and pattern {552, 1656}.
     */
    private void sendIrCode(int buttonId)
    {try {
            if (irTransmitter.hasIrEmitter()) {
                // An id with no entry yields the text "null", and an unconverted code yields one
                // space-separated element; either way parseInt throws NumberFormatException and
                // the general catch shows the no-IR dialog.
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
            // Reached, for example, when irTransmitter is still null because onCreateView has not
            // run; only this branch adds a toast.
            errorHandler.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        } catch (Exception e) {

            errorHandler.showNoIrDialog();
        }
    }


    /**
     * Turns a space-separated hex string into what sendIrCode expects: frequency in Hz first, then
     * every word after the four header words scaled to microseconds. The two length words are
     * dropped, so both sequences go out back to back as one pattern. With the voldown string,
     * 0x0156 = 342 becomes 8993 and 0x00AB = 171 becomes 4496, truncated by the int cast.
     */
    protected String buildIrFrame(String irCode)
    {
        String irCommand = irCode;
        try {

            List <String> rawConversion = new ArrayList<String>(Arrays.asList(irCode.split(" ")));
            // Pronto header: format word, frequency word, then the two sequence lengths
            rawConversion.remove(0);
            // A zero here does not throw, because the arithmetic is in double: the frequency
            // becomes Integer.MAX_VALUE through the int cast and every duration 0.
            int irCodeFreq = Integer.parseInt(rawConversion.remove(0), 16);
            rawConversion.remove(0);
            rawConversion.remove(0);

            // Change sequence to microseconds
            for(int i = 0; i < rawConversion.size(); i++)
            {
                // Every count is scaled by the header's period, irCodeFreq * 0.241246. For
                // example, at 0x006D 0x0015 = 21 becomes 552.
                rawConversion.set(i, Integer.toString((int) (Integer.parseInt(rawConversion.get(i), 16) * irCodeFreq * 0.241246)));
            }
            // Put the carrier frequency at the beginning for the IR API
            rawConversion.add(0, Integer.toString((int) (1000000 / (irCodeFreq * 0.241246))));

            // Every value gets a trailing comma, the last one included, for example
            // "38028,552,1656,".
            irCommand = "";
            for(String s : rawConversion){
                irCommand += s + ",";
            }
        } catch (Exception e) { }
        // If parsing failed before the reset to "", this is still the unchanged input.
        return irCommand;
    }


   /**
    * Vibrates for 100 ms after every press, whether or not anything was sent. VibrationEffect
    * exists from API 26, so older versions use the plain duration overload; -1 is
    * VibrationEffect.DEFAULT_AMPLITUDE.
    */
   public void pressKey(int keyCode) {

        try {
            sendIrCode(keyCode);
        } catch (Exception e) {
        }
       Vibrator v = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
       if (Build.VERSION.SDK_INT >= 26) {
           v.vibrate(VibrationEffect.createOneShot(100, -1));
       } else {
           v.vibrate(100);
       }
    }

    /**
     * Each branch passes the id that also keys irCodes, so adding a key means an irCodes entry, a
     * listener in bindViews and a branch here; other ids are ignored.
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
