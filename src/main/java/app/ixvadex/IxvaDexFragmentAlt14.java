/*
 * Runs a six-button infrared remote screen that parses each button's Pronto hex code once into a
 * carrier-and-durations string and keys it by the button's view id. A click goes through onClick
 * and pressKey to transmit, which rebuilds the carrier frequency and the int pattern from that
 * string and sends them through the IrEmitter, after which the phone vibrates for 100 ms.
 * onCreateView inflates the view, calls setupViews, and only then creates irTransmitter, so
 * transmit relies on clicks arriving after onCreateView returns. Failures in transmit show the
 * no-IR dialog, and pressKey also swallows anything that still escapes.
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

public class IxvaDexFragmentAlt14  extends Fragment
        implements View.OnClickListener {

    /**
     * Left null until onCreateView creates it after setupViews; transmit depends on it and treats
     * a NullPointerException as missing IR hardware.
     */
    IrEmitter irTransmitter;
    /**
     * Set to getActivity() each time onCreateView runs; used for the vibrator lookup and the
     * toast.
     */
    Context context;
    /**
     * Kept across onCreateView calls so the codes below are parsed only the first time.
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
     * Raw SparseArray from button view id to the comma-separated string produced by parseIrCode.
     */
    SparseArray irCodes;
    ConstraintLayout topLayout;

    /**
     * Requires rootView to be set, as each findViewById call goes through it; hides the top layout
     * with GONE.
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

        // Keys must match the ids onClick passes to pressKey; a missing key becomes the string
        // "null" in transmit and fails to parse.
        irCodes = new SparseArray();
        irCodes.put(R.id.voldown, parseIrCode("0000 006D 0022 0002 0157 00AB 0016 0015 0015 0015 0016 003F 0016 003F 0016 003F 0016 0015 0016 0015 0015 0016 0015 0040 0015 0040 0015 0015 0016 0015 0016 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0016 0015 0016 003F 0016 0015 0015 0015 0016 0015 0016 0015 0015 0016 0015 003F 0016 003F 0016 0015 0016 003F 0016 003F 0016 003F 0016 05FA 0156 0055 0015 0E4A"));
        irCodes.put(R.id.volup, parseIrCode("0000 006D 0022 0002 0155 00AB 0016 0015 0016 0015 0015 0040 0015 0040 0015 0040 0015 0015 0016 0015 0016 0015 0015 0040 0015 0040 0015 0015 0016 0015 0016 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0016 003F 0016 0015 0016 003F 0016 0015 0016 0015 0015 0015 0016 0015 0016 003F 0016 0015 0015 0040 0015 0015 0016 003F 0016 003F 0016 003F 0016 05F7 0155 0055 0015 0E43"));
        irCodes.put(R.id.chanel_up, parseIrCode("0000 006D 0022 0002 0156 00AB 0016 0015 0016 0015 0015 0040 0015 0040 0015 0040 0015 0015 0016 0015 0016 0015 0015 0040 0015 0040 0015 0015 0016 0015 0016 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0016 0015 0016 0015 0015 0040 0015 0016 0015 0015 0016 0015 0016 0015 0015 0040 0015 0040 0015 0040 0015 0015 0016 003F 0016 003F 0016 003F 0016 05F8 0157 0055 0015 05F8"));
        irCodes.put(R.id.chanel_down, parseIrCode("0000 006D 0022 0002 0157 00AB 0016 0015 0015 0015 0016 003F 0016 003F 0016 003F 0016 0015 0016 0015 0015 0016 0015 0040 0015 0040 0015 0015 0016 0015 0016 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0016 003F 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0016 0015 003F 0016 0015 0016 003F 0016 003F 0016 003F 0016 05F9 0157 0055 0015 05F9"));
        irCodes.put(R.id.power, parseIrCode("0000 006D 0022 0002 0157 00AB 0015 0016 0015 0015 0016 003F 0016 003F 0016 003F 0016 0015 0016 0015 0015 0015 0016 003F 0016 003F 0016 0015 0016 0015 0015 0015 0016 003F 0016 003F 0016 003F 0016 0015 0016 003F 0016 0015 0015 0040 0015 0015 0016 0015 0016 0015 0016 0015 0015 0040 0015 0015 0016 003F 0016 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 05F9 0156 0055 0016 05F9"));
        irCodes.put(R.id.pad_ok, parseIrCode("0000 006D 0022 0002 0156 00AB 0016 0015 0016 0015 0015 0040 0015 0040 0015 0040 0015 0015 0016 0015 0016 0015 0016 003F 0015 0040 0015 0016 0015 0015 0016 0015 0016 003F 0016 003F 0016 003F 0016 0015 0015 0015 0016 003F 0016 0015 0016 003F 0016 0015 0015 0015 0016 0015 0016 003F 0016 003F 0016 0015 0015 0040 0015 0016 0015 003F 0016 003F 0016 003F 0016 05F8 0156 0055 0016 05F8"));


        // All six views share this fragment as their listener, and onClick separates them by view
        // id.
        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        chanelUpButton.setOnClickListener(this);
        chanelDownButton.setOnClickListener(this);
        padOkButton.setOnClickListener(this);

    }

    /**
     * Splits the stored string on commas, with field 0 as the carrier frequency and fields 1
     * onward as the pattern; the trailing comma from parseIrCode yields no empty field because
     * String.split drops trailing empty strings. An unconverted code still holds spaces, so
     * parseInt throws and the generic catch runs.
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
                // Taken when the emitter reports no IR hardware; shows only the dialog.
                Log.e("LOG", "not supported options");
                errorReporter.showNoIrDialog();
            }
        }catch (NullPointerException e){
            errorReporter.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }catch (Exception e){
            // Unlike the NullPointerException branch, parse failures show only the dialog here,
            // without a toast.
            errorReporter.showNoIrDialog();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        // The null check means a recreated view reuses the first inflation and its parsed codes.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            setupViews();

            ConsumerIrManager irManager = (ConsumerIrManager)context.getSystemService(Context.CONSUMER_IR_SERVICE);
            irTransmitter = IrEmitter.create(context);

            // One try block covers both probes, so an exception from the first call skips the
            // frequency-range loop while the view is still returned.
            try {
                irTransmitter.hasIrEmitter();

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

            // Every remaining word, lead-in and final gap included, is scaled by nIRFreq *
            // ONE_PERIOD. At 006D, 0015 = 21 becomes 552 and 00AB = 171 becomes 4496. Because the
            // pair counts were dropped, once and repeat sections go out as one sequence.
            for (int index = 0; index < lstNew.size(); index++)
                lstNew.set(index, Integer.toString((int) ((Integer.parseInt(lstNew.get(index), 16)) * nIRFreq * ONE_PERIOD)));
            // Added at index 0 after scaling so the carrier is not multiplied; the (int) cast
            // drops the fraction of 1000000 / (nIRFreq * ONE_PERIOD).
            lstNew.add(0, Integer.toString((int) (1000000 / (nIRFreq * ONE_PERIOD))));

            // Cleared only once every word has parsed, so an exception above returns strCode
            // unchanged; each field gets a trailing comma.
            strConverted = "";
            for (String item : lstNew) {
                strConverted += item + ",";
            }
        }catch (Exception e){
        }
        return strConverted;
    }

    /**
     * The extra try means an exception thrown from transmit's own catch handlers, such as from the
     * dialog or the toast, is swallowed and the vibration still runs.
     */
    public void pressKey(int KEY){
        try {
            transmit(KEY);
        } catch (Exception e) { }

        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect needs API 26 (O); earlier versions use the millisecond-duration
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(100,  VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(100);
        }

    }

    @Override
    public void onClick(View v) {
        // Known ids pass through unchanged as the irCodes key; any other view id is ignored.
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
