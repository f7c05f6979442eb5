/*
 * Shows a six-button infrared remote screen and sends a fixed IR pattern when one of those buttons
 * is tapped. initViews fills a SparseArray that maps each button's view id to a string made by
 * parseIrCode, a comma-joined list of decimal numbers. A tap runs onClick, then pressButton, then
 * sendCode, which splits that string back into ints and hands them to the IrEmitter; pressButton
 * then vibrates. The view, codes and emitter are built once in onCreateView and kept in fields,
 * and sendCode relies on irTransmitter, which onCreateView creates right after initViews.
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

public class IxvaDexFragment17 extends Fragment implements View.OnClickListener {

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
     * Keys are button view ids; values are the Strings returned by parseIrCode, which sendCode
     * reads back and re-parses on each tap.
     */
    SparseArray irCodes;

    NoIrDialogHelper errorNotifier;

    /**
     * Kept between onCreateView calls so the layout is inflated and wired only once per fragment
     * instance.
     */
    View rootView;

    /**
     * Needs rootView already inflated, and dereferences every lookup below, so the layout must
     * contain all seven ids.
     */
    private void initViews() {
        errorNotifier = new NoIrDialogHelper(getActivity());

        powerButton = rootView.findViewById(R.id.power);
        volDownButton = rootView.findViewById(R.id.voldown);
        volUpButton = rootView.findViewById(R.id.volup);
        chanelUpButton = rootView.findViewById(R.id.chanel_up);
        chanelDownButton = rootView.findViewById(R.id.chanel_down);
        padOkButton = rootView.findViewById(R.id.pad_ok);
        topLayout = rootView.findViewById(R.id.top_layout);
        // GONE hides the top area and also removes it from layout measurement, unlike INVISIBLE.
        topLayout.setVisibility(View.GONE);

        // Each code is converted once here, so a tap only has to split and parse the prepared
        // string.
        irCodes = new SparseArray();
        irCodes.put(R.id.voldown, parseIrCode("0000 006D 0022 0002 0157 00AB 0015 0015 0016 0015 0016 0015 0015 0016 0015 0015 0016 003F 0016 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 0015 0015 0040 0015 0015 0016 003F 0016 0015 0016 003F 0016 003F 0016 003F 0016 0015 0015 0040 0015 0015 0016 0015 0016 003F 0016 0015 0015 0015 0016 0015 0016 003F 0016 0015 0016 003F 0015 05FA 0156 0055 0016 05FA"));
        irCodes.put(R.id.volup, parseIrCode("0000 006D 0022 0002 0156 00AB 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 003F 0016 0015 0016 003F 0016 003F 0016 003F 0016 003F 0015 0040 0015 0040 0015 0016 0015 0040 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0015 0016 003F 0016 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 0015 0015 0040 0015 05F8 0155 0054 0016 0E40"));
        irCodes.put(R.id.chanel_up, parseIrCode("0000 006D 0022 0002 0156 00AB 0016 0015 0016 0015 0015 0016 0015 0015 0016 0015 0016 003F 0016 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0016 003F 0016 0015 0016 003F 0016 003F 0016 0015 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0016 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 05F8 0156 0055 0016 0E45"));
        irCodes.put(R.id.chanel_down, parseIrCode("0000 006D 0022 0002 0156 00AB 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 003F 0016 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0016 003F 0016 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 0015 0015 0015 0016 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0040 0015 0040 0015 0040 0015 05F8 0155 0055 0016 05F8"));
        irCodes.put(R.id.power, parseIrCode("0000 006D 0022 0002 0156 00AB 0015 0016 0015 0015 0016 0015 0016 0015 0015 0015 0016 003F 0016 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 0015 0015 0040 0015 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 0015 0016 003F 0016 0015 0015 0015 0016 0015 0016 0015 0015 0016 0015 0015 0016 003F 0016 0015 0016 003F 0016 05F7 0155 0055 0016 05F7"));
        irCodes.put(R.id.pad_ok, parseIrCode("0000 006D 0022 0002 0156 00AC 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 003F 0016 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0016 003F 0016 0015 0016 003F 0016 0015 0015 0040 0015 0015 0016 003F 0016 0015 0016 003F 0016 0015 0016 0015 0015 0040 0015 0015 0016 003F 0016 0015 0016 003F 0016 0015 0015 0040 0015 05FA 0156 0055 0016 05FA"));


        // A single listener, this fragment, serves all six buttons; onClick tells them apart by
        // view id.
        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        chanelUpButton.setOnClickListener(this);
        chanelDownButton.setOnClickListener(this);
        padOkButton.setOnClickListener(this);
    }


    /**
     * Element 0 of the stored string becomes transmit's first argument and the rest form the int
     * array. The trailing comma from parseIrCode adds no empty element because String.split drops
     * trailing empty strings. An id with no entry gives the text "null" from String.valueOf, and a
     * code that parseIrCode returned unchanged still holds spaces; both make Integer.parseInt
     * throw NumberFormatException, which the generic catch handles.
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
        } catch (Exception ex) {
            errorNotifier.showNoIrDialog();
        }
    }


    /**
     * context is refreshed on every call, but inflation, initViews and emitter creation happen
     * only while rootView is null, so later calls return the same hierarchy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            initViews();

            ConsumerIrManager manager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            irTransmitter = IrEmitter.create(context);
            try {
                irTransmitter.hasIrEmitter();
                // Without an emitter the carrier ranges are never queried; any exception from
                // these calls is swallowed and rootView is still returned.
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
            // Four words are removed from the front; the second is read as hex into irFreq. Each
            // remove(0) shifts the list, so index 0 always holds the next word.
            arr.remove(0);
            int irFreq = Integer.parseInt(arr.remove(0), 16);
            arr.remove(0);
            arr.remove(0);
            // Each count is scaled by the period from the frequency word, irFreq * 0.241246. At
            // 006D, 0015 is 21 and gives 552, and 00AB is 171 and gives 4496. FFFF gives
            // 1,723,296, which still fits in an int.
            for (int i = 0; i < arr.size(); i++)
                arr.set(i, Integer.toString((int) (Integer.parseInt(arr.get(i), 16) * irFreq * 0.241246)));
            // Inserted only after the loop so the frequency is not scaled like the durations. At
            // 006D, irFreq is 109, the product is 26.295814, and 1000000 divided by it truncates
            // to 38028.
            arr.add(0, Integer.toString((int) (1000000 / (irFreq * 0.241246))));

            String tempString = "";

            // Appends a comma after every value, the last included; sendCode's split ignores that
            // final one.
            for (String s : arr) {
                tempString += s + ",";
            }
            return tempString;
        } catch (Exception ex) {

        }
        // Reached when the code has fewer than four words or a word that is not hex; the raw input
        // is then stored and later fails in sendCode.
        return code;
    }


    /**
     * Vibrates for 100 ms after every tap, whether the code was sent or a dialog was shown,
     * because sendCode catches its own failures.
     */
    public void pressButton(int id) {
        try
        {
            sendCode(id);
        }
        catch(Exception ex)
        {}
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect.createOneShot exists from API 26 (O); older releases use the
        // vibrate(long) overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            vibrator.vibrate(VibrationEffect.createOneShot(100,VibrationEffect.DEFAULT_AMPLITUDE));
        else
            vibrator.vibrate(100);
    }

    @Override
    public void onClick(View v) {
        // Each branch passes on the id it matched, so the same value picks the button and keys
        // irCodes; clicks from any other view do nothing.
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
