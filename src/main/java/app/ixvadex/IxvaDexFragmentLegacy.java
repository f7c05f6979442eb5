/*
 * Presents an infrared remote with six keys, each sending one fixed code through an IrEmitter.
 * onCreateView inflates the layout only once. initViews then converts each Pronto-style hex string
 * with parseIrCode into a comma-separated "frequency,duration,..." string, stores it in irCodes by
 * view id, and registers this fragment for clicks. A click flows through onClick, pressKey and
 * sendIrCode, which parses the stored string back into numbers and transmits them. When there is
 * no emitter or a step fails, it shows a no-IR dialog and a toast. Every press ends with a 100 ms
 * vibration.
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

/**
 * One onClick serves every key, because the fragment registers itself as each key's listener.
 */
public class IxvaDexFragmentLegacy extends Fragment implements View.OnClickListener {

    /**
     * Holds the host activity, refreshed on each onCreateView call, for the toast and the vibrator
     * lookup.
     */
    Context context;
    /**
     * Untyped SparseArray mapping a key's view id to the converted code string.
     */
    SparseArray irCodes;
    View rootView;
    NoIrDialogHelper errorHelper;
    ImageView powerButton, volDownButton, volUpButton, channelUpButton, channelDownButton;
    Button okButton;
    IrEmitter irTransmitter;
    ConstraintLayout topLayout;

    /**
     * Depends on rootView being inflated first, since all findViewById calls search it.
     */
    private void initViews() {

        errorHelper = new NoIrDialogHelper(getActivity());

        powerButton = rootView.findViewById(R.id.power);
        volDownButton = rootView.findViewById(R.id.voldown);
        volUpButton = rootView.findViewById(R.id.volup);
        channelUpButton = rootView.findViewById(R.id.chanel_up);
        channelDownButton = rootView.findViewById(R.id.chanel_down);
        okButton = rootView.findViewById(R.id.pad_ok);

        // Made GONE so this region of the layout is neither drawn nor given space.
        topLayout = rootView.findViewById(R.id.top_layout);
        topLayout.setVisibility(View.GONE);


        String powerCode = "0000 006D 0022 0002 0157 00AB 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 05DA 0157 0055 0015 0E3E";
        String volUpCode = "0000 006D 0022 0002 0157 00AB 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 05DA 0157 0055 0015 0E3F";
        String volDownCode = "0000 006D 0022 0002 0157 00AB 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 05DA 0157 0055 0015 0E3E";
        String channelUpCode = "0000 006D 0022 0002 0157 00AB 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 05DA 0157 0055 0015 0E3F";
        String channelDownCode = "0000 006D 0022 0002 0157 00AB 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 05DA 0157 0055 0015 0E40";
        String okCode = "0000 006D 0022 0002 0157 00AB 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 05DA 0157 0055 0015 0E3F";


        // Keys match the ids that onClick forwards, which lets sendIrCode fetch a code by the
        // clicked view's id.
        irCodes = new SparseArray();
        irCodes.put(R.id.voldown, parseIrCode(volDownCode));
        irCodes.put(R.id.volup, parseIrCode(volUpCode));
        irCodes.put(R.id.chanel_up, parseIrCode(channelUpCode));
        irCodes.put(R.id.chanel_down, parseIrCode(channelDownCode));
        irCodes.put(R.id.power, parseIrCode(powerCode));
        irCodes.put(R.id.pad_ok, parseIrCode(okCode));


        // Listeners exist before onCreateView creates irTransmitter, and sendIrCode's catch
        // branches cover a null emitter.
        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        channelUpButton.setOnClickListener(this);
        channelDownButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

    }

    private void sendIrCode(int codeSpeciefier) {

        try {


            if (irTransmitter.hasIrEmitter()) {
                // A missing entry gives null, which String.valueOf renders as "null". parseInt
                // then fails, and the general catch takes over.
                String result = String.valueOf(irCodes.get(codeSpeciefier));
                // Trailing empty strings are discarded by split, so "38028,552," gives two entries
                // and one pattern value.
                String[] triplets = result.split(",");
                int[] pattern = new int[triplets.length - 1];

                for (int i = 0; i < triplets.length - 1; i++)
                    pattern[i] = Integer.parseInt(triplets[i + 1]);

                // Index 0 holds the frequency. An unconverted input has no commas, which leaves an
                // empty pattern and makes parseInt of the whole string throw.
                irTransmitter.transmit(Integer.parseInt(triplets[0]), pattern);
            } else {
                Log.e("LOG", "not supported options");
                errorHelper.showNoIrDialog();
            }

        } catch (NullPointerException npe) {
            errorHelper.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            errorHelper.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // After the first call, the stored rootView is returned as is, so initViews and the
        // emitter setup run once per instance.
        if (rootView == null) {
            rootView = inflater.inflate (R.layout.ir_remote_view_layout, container, false);

            initViews();

            ConsumerIrManager irManager = ((ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE));
            // Must be assigned before any key press, because sendIrCode calls it directly.
            irTransmitter = IrEmitter.create(context);

            // Exceptions from the emitter queries are ignored, so view creation always reaches the
            // return.
            try {
                irTransmitter.hasIrEmitter();
                if (irTransmitter.hasIrEmitter ()) {
                    ConsumerIrManager.CarrierFrequencyRange[] frequencyRanges = irTransmitter.getCarrierFrequencies ();
                    for (ConsumerIrManager.CarrierFrequencyRange frequencyRange : frequencyRanges) {
                        frequencyRange.getMinFrequency ();
                        frequencyRange.getMaxFrequency ();
                    }
                }
            } catch (Exception e) {

            }
        }
        return rootView;
    }

    // Converts a Pronto hex code into "frequency,duration,duration,..."; returns the input if it cannot be parsed
    protected String parseIrCode(String code) {
        String result = code;
        try {
            // An ArrayList is needed because the list from Arrays.asList is fixed-size and rejects
            // remove.
            List<String> irCodes = new ArrayList<String>(Arrays.asList(code.split(" ")));
            irCodes.remove(0);
            // The hex word after the dropped first word is the carrier word: "006D" is 109.
            int carrierFreq = Integer.parseInt(irCodes.remove(0), 16);

            // Words three and four are discarded, leaving only duration words for the loop.
            irCodes.remove(0);
            irCodes.remove(0);

            // Every duration word is scaled by the carrier period, carrierFreq * 0.241246.
            // For example, at 0x6D 0x15 (21) becomes 552.
            for (int i = 0; i < irCodes.size(); i++) {
                int seconds = Integer.parseInt(irCodes.get(i), 16);
                irCodes.set(i, Integer.toString((int) (seconds * carrierFreq * 0.241246)));
            }

            // Frequency equals one million over the period, which is 109 * 0.241246, about 26.296,
            // giving 38028 after truncation. It is inserted at index 0, where sendIrCode reads it.
            irCodes.add(0, Integer.toString((int) (1000000 / (carrierFreq * 0.241246))));

            // Reached only if every word parsed. Otherwise the input is returned unchanged. The
            // output ends in a comma, as in "38028,...,552,".
            result = "";
            for (String s : irCodes)
                result += s + ",";

        } catch (Exception e) {

        }

        return result;
    }

    /**
     * Errors from sendIrCode are absorbed, so feedback vibration always follows a press.
     */
    public void pressKey(int button) {

        try {
            sendIrCode(button);
        } catch (Exception e) {

        }

        // Vibrates for 100 ms on every version, using VibrationEffect from API 26 and the long
        // overload on older versions.
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        else
            v.vibrate(100);

    }


    @Override
    public void onClick(View view) {
        // The clicked id doubles as the irCodes key. Views not listed here are ignored.
        switch (view.getId()) {
            case R.id.power:
                pressKey(R.id.power);
                break;
            case R.id.voldown:
                pressKey(R.id.voldown);
                break;
            case R.id.volup:
                pressKey(R.id.volup);
                break;
            case R.id.chanel_up:
                pressKey(R.id.chanel_up);
                break;
            case R.id.chanel_down:
                pressKey(R.id.chanel_down);
                break;
            case R.id.pad_ok:
                pressKey(R.id.pad_ok);
                break;
        }
    }
}
