/*
 * Builds an infrared remote screen with power, volume, channel and OK buttons and sends a stored
 * IR pattern for whichever one is tapped. initViews converts each hex code once through
 * parseIrCode and stores the result in a SparseArray keyed by view id. onClick forwards to
 * pressButton, which calls sendCode to turn the stored string into a frequency and an int array
 * for the IrEmitter and then vibrates. All state lives in fields set during the first
 * onCreateView, and the emitter exists only after that method has run.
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

public class IxvaDexFragmentAlt10 extends Fragment implements View.OnClickListener {

    IrEmitter irTransmitter;
    Context context;

    ImageView volDownButton;
    ImageView volUpButton;
    ImageView chanelUpButton;
    ImageView chanelDownButton;
    ImageView powerButton;
    Button padOkButton;
    ConstraintLayout topLayout;

    /**
     * Maps each button's view id to the comma-separated string that parseIrCode produced for it.
     */
    SparseArray irCodes;

    NoIrDialogHelper errorNotifier;

    /**
     * Non-null after the first onCreateView, which stops the layout from being inflated and wired
     * again.
     */
    View rootView;

    private void initViews() {
        errorNotifier = new NoIrDialogHelper(getActivity());

        powerButton = rootView.findViewById(R.id.power);
        volDownButton = rootView.findViewById(R.id.voldown);
        volUpButton = rootView.findViewById(R.id.volup);
        chanelUpButton = rootView.findViewById(R.id.chanel_up);
        chanelDownButton = rootView.findViewById(R.id.chanel_down);
        padOkButton = rootView.findViewById(R.id.pad_ok);
        topLayout = rootView.findViewById(R.id.top_layout);
        // Hidden with GONE, so the top area takes no space in this screen.
        topLayout.setVisibility(View.GONE);

        irCodes = new SparseArray();
        // The four volume and channel codes are shorter than the power and OK codes; parseIrCode
        // handles any length, because it keeps every word after the first four.
        irCodes.put(R.id.voldown, parseIrCode("0000 006D 0000 000C 0022 0022 0044 0021 0022 0022 0022 0022 0022 0022 0022 0022 0022 0022 0022 0043 0044 0021 0022 0022 0022 0043 0022 0D56"));
        irCodes.put(R.id.volup, parseIrCode("0000 006D 0000 000C 0022 0022 0044 0021 0022 0022 0022 0022 0022 0022 0022 0022 0022 0022 0022 0043 0044 0021 0022 0022 0022 0022 0022 0D78"));
        irCodes.put(R.id.chanel_up, parseIrCode("0000 006D 0000 000C 0022 0022 0044 0021 0022 0022 0022 0022 0022 0022 0022 0022 0022 0043 0044 0021 0022 0022 0022 0022 0022 0022 0022 0D78"));
        irCodes.put(R.id.chanel_down, parseIrCode("0000 006D 0000 000C 0022 0022 0044 0021 0022 0022 0022 0022 0022 0022 0022 0022 0022 0043 0044 0021 0022 0022 0022 0022 0022 0043 0022 0D56"));
        irCodes.put(R.id.power, parseIrCode("0000 006E 0022 0002 0154 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0615 0154 0056 0015 0E3F"));
        irCodes.put(R.id.pad_ok, parseIrCode("0000 006E 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0615 0155 0055 0015 0E3F"));

        // All six buttons share this fragment as their listener, and onClick dispatches on the
        // clicked view's id.
        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        chanelUpButton.setOnClickListener(this);
        chanelDownButton.setOnClickListener(this);
        padOkButton.setOnClickListener(this);
    }

    /**
     * Rebuilds the numbers from the stored string: the first value goes to transmit as its own
     * argument and the remaining values fill the array. String.split discards the empty piece
     * after the trailing comma. A missing id becomes the text "null" through String.valueOf, whose
     * parse throws and lands in the generic catch.
     */
    private void sendCode(int id) {
        try {
            if (irTransmitter.hasIrEmitter()) {
                String strIrCode = String.valueOf(irCodes.get(id));
                String[] irCode = strIrCode.split(",");
                int[] intIrCode = new int[irCode.length - 1];
                for (int i = 0; i < intIrCode.length; i++) {
                    intIrCode[i] = Integer.parseInt(irCode[i + 1]);
                }
                irTransmitter.transmit(Integer.parseInt(irCode[0]), intIrCode);
            } else {
                Log.e("LOG", "not supported options");
                errorNotifier.showNoIrDialog();
            }
        } catch (NullPointerException e2) {
            errorNotifier.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            errorNotifier.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context is set on every call; everything inside the null check runs only the first time.
        context = getActivity();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            initViews();

            ConsumerIrManager manager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            irTransmitter = IrEmitter.create(context);
            try {
                // An exception from this first check is swallowed on its own, so the block below
                // still runs.
                irTransmitter.hasIrEmitter();
            } catch (Exception e) {
            }

            try {
                // Returns early without querying carrier ranges when no emitter is present.
                if (!irTransmitter.hasIrEmitter())
                    return rootView;

                ConsumerIrManager.CarrierFrequencyRange[] freqs = irTransmitter.getCarrierFrequencies();
                for (ConsumerIrManager.CarrierFrequencyRange range : freqs) {
                    int min = range.getMinFrequency();
                    int max = range.getMaxFrequency();
                }
            } catch (Exception e) {
            }

        }
        return rootView;
    }


    // Converts a Pronto hex code into "frequency,duration,duration,..." form;
    // returns the input unchanged if it cannot be parsed.
    protected String parseIrCode(String code) {
        try {
            String rawCode[] = code.split(" ");
            List<String> arr = new ArrayList<>(Arrays.asList(rawCode));
            // Drops the first, third and fourth words and parses the second as hex into irFreq;
            // the loop then scales every word that remains.
            arr.remove(0);
            int irFreq = Integer.parseInt(arr.remove(0), 16);
            arr.remove(0);
            arr.remove(0);
            // Scale of irFreq * 0.241246 per count. For example, at 006D 0022 is 34 and gives 894.
            for (int i = 0; i < arr.size(); i++)
                arr.set(i, Integer.toString((int) (Integer.parseInt(arr.get(i), 16) * irFreq * 0.241246)));
            // Placed at index 0 after scaling. For 006E, irFreq is 110, the product is 26.53706,
            // and 1000000 divided by it truncates to 37683.
            arr.add(0, Integer.toString((int) (1000000 / (irFreq * 0.241246))));

            String tempString = "";

            // Every value gets a trailing comma, the final one included.
            for (String s : arr) {
                tempString += s + ",";
            }
            return tempString;
        } catch (Exception ex) {

        }
        // A short or non-hex code falls through to here, and sendCode later fails to parse that
        // raw text.
        return code;
    }


    /**
     * The vibration runs even when sending fails, since sendCode handles its own errors.
     */
    public void pressButton(int id) {
        try
        {
            sendCode(id);
        }
        catch(Exception ex)
        {}
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Chooses the VibrationEffect API from Android O onward and the plain duration overload
        // before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            vibrator.vibrate(VibrationEffect.createOneShot(100,VibrationEffect.DEFAULT_AMPLITUDE));
        else
            vibrator.vibrate(100);
    }

    @Override
    public void onClick(View v) {
        // Only the six button ids trigger a send; each branch passes on the id it matched.
        int id = v.getId();
        if (id == R.id.power) {
            pressButton(R.id.power);
        } else if (id == R.id.voldown) {
            pressButton(R.id.voldown);

        } else if (id == R.id.volup) {
            pressButton(R.id.volup);

        } else if (id == R.id.chanel_up) {
            pressButton(R.id.chanel_up);

        } else if (id == R.id.chanel_down) {
            pressButton(R.id.chanel_down);

        } else if (id == R.id.pad_ok) {
            pressButton(R.id.pad_ok);

        }
    }

}
