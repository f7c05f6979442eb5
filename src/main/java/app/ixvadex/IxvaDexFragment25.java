/*
 * Drives a six-button infrared remote screen. The view is inflated once, and each button's Pronto
 * hex code is converted into a comma-separated carrier-and-durations string, stored in irCodes
 * under the button's view id. Clicks go from onClick to pressKey, which calls transmit to split
 * the stored string back into a carrier frequency and an int array for the IrEmitter, then
 * vibrates for 100 ms. setupViews needs rootView already inflated, and transmit needs
 * irTransmitter, which onCreateView creates only after setupViews. A missing emitter or a failed
 * parse ends in the no-IR dialog.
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

public class IxvaDexFragment25  extends Fragment
        implements View.OnClickListener {

    /**
     * Created in onCreateView after the listeners are attached; if it is null when a click
     * arrives, the call in transmit throws a NullPointerException that transmit catches, showing
     * the dialog and a toast.
     */
    IrEmitter irTransmitter;
    /**
     * Refreshed from getActivity() on every onCreateView call, even when rootView is reused; the
     * toast and the vibrator lookup both go through it.
     */
    Context context;
    /**
     * Cached across onCreateView calls so the layout is inflated and the six codes are parsed only
     * once per fragment instance.
     */
    View rootView;
    ImageView powerButton;
    ImageView volDownButton;
    ImageView volUpButton;
    ImageView chanelUpButton;
    ImageView chanelDownButton;
    Button padOkButton;
    NoIrDialogHelper errorReporter;
    /**
     * Raw SparseArray keyed by button view ids, holding the strings produced by parseIrCode;
     * transmit reads them back through String.valueOf.
     */
    SparseArray irCodes;
    ConstraintLayout topLayout;

    /**
     * Must run after rootView is inflated, because every lookup goes through
     * rootView.findViewById; the top layout is set to GONE, so it takes no space in the screen.
     */
    private void setupViews(){
        errorReporter = new NoIrDialogHelper(getActivity());

        powerButton = rootView.findViewById(R.id.power);
        volDownButton = rootView.findViewById(R.id.voldown);
        volUpButton = rootView.findViewById(R.id.volup);
        chanelUpButton = rootView.findViewById(R.id.chanel_up);
        chanelDownButton = rootView.findViewById(R.id.chanel_down);
        padOkButton = rootView.findViewById(R.id.pad_ok);
        topLayout = rootView.findViewById(R.id.top_layout);
        topLayout.setVisibility(View.GONE);

        // Each entry is keyed by the same view id that onClick passes to pressKey, so a button
        // without an entry here would reach transmit with a null value.
        irCodes = new SparseArray();
        irCodes.put(R.id.voldown, parseIrCode("0000 006D 0000 0024 0156 00AB 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 05FD 0156 0055 0015 04D8"));
        irCodes.put(R.id.volup, parseIrCode("0000 006D 0000 0024 0157 00AB 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 05FD 0157 0055 0015 04D8"));
        irCodes.put(R.id.chanel_up, parseIrCode("0000 006D 0022 0002 0156 00AC 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 05FE 0156 0055 0015 0E4F"));
        irCodes.put(R.id.chanel_down, parseIrCode("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 05FE 0156 0055 0015 0E4F"));
        irCodes.put(R.id.power, parseIrCode("0000 006D 0000 0024 0156 00AB 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 05FD 0156 0055 0015 04D8"));
        irCodes.put(R.id.pad_ok, parseIrCode("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 05FD 0156 0055 0015 0E4F"));

        // The fragment is the one listener for all six views; onClick tells them apart by id.
        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        chanelUpButton.setOnClickListener(this);
        chanelDownButton.setOnClickListener(this);
        padOkButton.setOnClickListener(this);

    }

    /**
     * Reverses parseIrCode's output: the first comma field is the carrier frequency and the rest
     * become the pattern array. Because the stored string ends with a comma and String.split drops
     * trailing empty strings, no empty field reaches parseInt. An id with no entry gives the text
     * "null", and a code that parseIrCode left unconverted still holds spaces, so both fail in
     * parseInt and land in the generic catch.
     */
    private void transmit(int KEY){
        try {
            if (irTransmitter.hasIrEmitter()) {
                String irCodeString = String.valueOf(irCodes.get(KEY));
                String[] irCode = irCodeString.split(",");
                int carrierFrequency = Integer.parseInt(irCode[0]);

                int[] irCodeArray = new int[irCode.length-1];
                for (int i=0; i<irCodeArray.length;i++) {
                    irCodeArray[i] = Integer.parseInt(irCode[i+1]);
                }


                irTransmitter.transmit(carrierFrequency, irCodeArray);
            }else {
                // Reached when the emitter reports no IR hardware; only the dialog is shown here,
                // without the toast.
                Log.e("LOG", "not supported options");
                errorReporter.showNoIrDialog();
            }
        }catch (NullPointerException e){
            // A null irTransmitter lands here; this branch and the generic one below both show the
            // dialog and the same toast.
            errorReporter.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }catch (Exception e){
            errorReporter.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        // Fragment views can be requested again while the instance lives on; the null check keeps
        // the first inflated view and its parsed codes.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            setupViews();

            ConsumerIrManager irManager = (ConsumerIrManager)context.getSystemService(Context.CONSUMER_IR_SERVICE);
            irTransmitter = IrEmitter.create(context);

            // Exceptions from these emitter probes are swallowed so the inflated view is still
            // returned.
            try {
                irTransmitter.hasIrEmitter();
            }catch (Exception e){
            }

            try {
                if (irTransmitter.hasIrEmitter()) {
                    ConsumerIrManager.CarrierFrequencyRange[] freqs = irTransmitter.getCarrierFrequencies();
                    for (ConsumerIrManager.CarrierFrequencyRange range : freqs) {
                        range.getMinFrequency();
                        range.getMaxFrequency();
                    }
                }
            }catch (Exception e){
            }
        }

        return rootView;
    }

    // Converts a Pronto hex code into "frequency,duration,duration,..."; on early failure the input is returned unchanged
    protected String parseIrCode(String strCode){
        double ONE_PERIOD = 0.241246;
        String strConverted = strCode;
        try {
            List<String> lstNew = new ArrayList(Arrays.asList(strCode.split(" ")));
            lstNew.remove(0); //remove format word
            int nIRFreq = Integer.parseInt(lstNew.remove(0), 16); //read frequency
            lstNew.remove(0); lstNew.remove(0); //remove burst pair counts

            // Every word after the header, including lead-in and final gap, is multiplied by the
            // carrier period, nIRFreq * ONE_PERIOD. At 006D, 0040 = 64 becomes 1682. Once and
            // repeat sections are not separated.
            for (int index = 0; index < lstNew.size(); index++)
                lstNew.set(index, Integer.toString((int) ((Integer.parseInt(lstNew.get(index), 16)) * nIRFreq * ONE_PERIOD)));
            // The carrier value is prepended after the loop, so it is not itself scaled; with 006D
            // (109) it is 1000000 / (109 * 0.241246), truncated to 38028.
            lstNew.add(0, Integer.toString((int) (1000000 / (nIRFreq * ONE_PERIOD))));

            // Reset only after all parsing has succeeded, so any exception above leaves the
            // original hex string as the result; every field, the last one included, is followed
            // by a comma.
            strConverted = "";
            for (String item : lstNew) {
                strConverted += item + ",";
            }
        }catch (Exception e){
        }
        return strConverted;
    }

    /**
     * The vibration runs after transmit returns whether or not the code was sent, since transmit
     * handles its own failures.
     */
    public void pressKey(int KEY){
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;

        transmit(KEY);

        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect exists only from API 26 (O); older devices use the overload that takes a
        // duration in milliseconds.
        if (currentapiVersion >= Build.VERSION_CODES.O){
            vibrator.vibrate(VibrationEffect.createOneShot(100,  VibrationEffect.DEFAULT_AMPLITUDE));
        } else{
            vibrator.vibrate(100);
        }

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.power){
            pressKey(R.id.power);
        } else if (viewId == R.id.voldown){
            pressKey(R.id.voldown);
        }else if (viewId == R.id.volup){
            pressKey(R.id.volup);
        }else if (viewId == R.id.chanel_up){
            pressKey(R.id.chanel_up);
        }else if (viewId == R.id.chanel_down){
            pressKey(R.id.chanel_down);
        }else if (viewId == R.id.pad_ok){
            pressKey(R.id.pad_ok);
        }


    }
}
