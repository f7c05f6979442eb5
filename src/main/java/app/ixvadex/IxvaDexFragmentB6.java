/*
 * Shows a six-key infrared remote screen and transmits a fixed code per key, using a code table
 * built on carrier word 007F. On first inflation, setupViews binds the keys and converts each code
 * with parseRawCode into a carrier-plus-timings string kept in irCodes by view id; onCreateView
 * then creates the emitter. A tap runs onClick, then pressKey, then sendCode, which parses and
 * transmits the stored string; pressKey then vibrates.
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

public class IxvaDexFragmentB6 extends Fragment implements View.OnClickListener {
    NoIrDialogHelper errorNotifier;
    IrEmitter irTransmitter;
    ConstraintLayout topLayout;
    /**
     * View id to converted code string; written only in setupViews, so each lookup in sendCode
     * sees one of the six entries made there.
     */
    SparseArray irCodes;
    /**
     * Non-null after the first onCreateView, which makes later calls skip inflation and setup.
     */
    View rootView;

    ImageView  powerView, volUpView, volDownView, channelUpView, channelDownView;
    Button okButton;

    Context context;


    /**
     * Uses rootView, so it may only run after inflation; errorNotifier is bound to the activity
     * current at that moment.
     */
    private void setupViews(){
        errorNotifier = new NoIrDialogHelper(getActivity());

        powerView = rootView.findViewById(R.id.power);
        volDownView = rootView.findViewById(R.id.voldown);
        volUpView = rootView.findViewById(R.id.volup);
        channelUpView = rootView.findViewById(R.id.chanel_up);
        channelDownView = rootView.findViewById(R.id.chanel_down);
        /*Control*/
        okButton = rootView.findViewById(R.id.pad_ok);


        /*main layout*/
        topLayout = rootView.findViewById(R.id.top_layout);
        topLayout.setVisibility(View.GONE);

        // parseRawCode discards the third and fourth words of each string, so only the carrier
        // word 007F and the listed timing words shape the result.
        irCodes = new SparseArray();
        irCodes.put(R.id.voldown, parseRawCode("0000 007F 0000 0011 000A 0044 000A 0044 000A 0044 000A 001D 000A 001D 000A 001D 000A 0044 000A 001D 000A 001D 000A 0044 000A 001D 000A 0044 000A 001D 000A 0044 000A 001D 000A 001D 000A 030E"));
        irCodes.put(R.id.volup, parseRawCode("0000 007F 0000 0011 000A 0044 000A 0044 000A 0044 000A 001D 000A 001D 000A 001D 000A 0044 000A 001D 000A 001D 000A 0044 000A 001D 000A 001D 000A 001D 000A 0044 000A 001D 000A 001D 000A 030E"));
        irCodes.put(R.id.chanel_up, parseRawCode("0000 007F 0000 0011 000A 0044 000A 0044 000A 0044 000A 001D 000A 001D 000A 001D 000A 0044 000A 001D 000A 001D 000A 0044 000A 001D 000A 0044 000A 001D 000A 001D 000A 001D 000A 001D 000A 030E"));
        irCodes.put(R.id.chanel_down, parseRawCode("0000 007F 0000 0011 000A 0044 000A 0044 000A 0044 000A 001D 000A 001D 000A 001D 000A 0044 000A 001D 000A 001D 000A 0044 000A 001D 000A 001D 000A 0044 000A 001D 000A 001D 000A 001D 000A 030E"));
        irCodes.put(R.id.power, parseRawCode("0000 007F 0000 0011 000A 0044 000A 0044 000A 0044 000A 001D 000A 001D 000A 001D 000A 0044 000A 001D 000A 001D 000A 0044 000A 001D 000A 001D 000A 001D 000A 001D 000A 001D 000A 001D 000A 030E"));
        irCodes.put(R.id.pad_ok, parseRawCode("0000 007F 0000 0011 000A 0044 000A 0044 000A 0044 000A 001D 000A 001D 000A 001D 000A 0044 000A 001D 000A 0044 000A 001D 000A 0044 000A 001D 000A 0044 000A 0044 000A 001D 000A 001D 000A 030E"));


        /*button listener*/
        powerView.setOnClickListener(this);
        volDownView.setOnClickListener(this);
        volUpView.setOnClickListener(this);
        channelUpView.setOnClickListener(this);
        channelDownView.setOnClickListener(this);
        /*Control*/
        okButton.setOnClickListener(this);

    }

    /**
     * The no-emitter branch shows only the dialog; the catch blocks show the dialog and add a
     * toast.
     */
    private void sendCode(int id){
        try {
            if (irTransmitter.hasIrEmitter()) {
                // For every key, element 0 of the split is the carrier, 32638 here, and the rest
                // are timings; the trailing comma adds no empty element. Text that parseRawCode
                // returned unchanged has no commas, so parseInt on it throws and the catch below
                // runs.
                final String[] splitString = String.valueOf(irCodes.get(id)).split(",");
                int[] irPattern_ = new int[splitString.length - 1];
                for (int i = 0; i < irPattern_.length; i++) {
                    irPattern_[i] = Integer.parseInt(splitString[i + 1]);
                }
                irTransmitter.transmit(Integer.parseInt(splitString[0]), irPattern_);
            } else {
                Log.e("LOG", "not supported options");
                //no ir
                errorNotifier.showNoIrDialog();
            }
        }catch (NullPointerException e){
            //no ir
            errorNotifier.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }catch (Exception e){
            //no ir
            errorNotifier.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            setupViews();
            ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            // Created only after setupViews, which does not use it; listeners fire only once the
            // returned view is shown, by which time it is set.
            irTransmitter = IrEmitter.create(context);

            // Failures while querying the emitter are swallowed so inflation still returns the
            // view.
            try {
                irTransmitter.hasIrEmitter();
                //supports
                if (irTransmitter.hasIrEmitter()) {
                    for (ConsumerIrManager.CarrierFrequencyRange freq : irTransmitter.getCarrierFrequencies()) {
                        freq.getMinFrequency();
                        freq.getMaxFrequency();
                    }
                }

            } catch (Exception ex) {
            }
        }

        return rootView;
    }



    /**
     * Turns a space-separated hex code into "carrier,t1,t2,...,". Word 1 is dropped, word 2 sets
     * the period as word × 0.241246, and words 3 and 4 are dropped; each remaining word is
     * multiplied by the period. On any exception the input is returned as is.
     */
    protected String parseRawCode(String string) {
        try {
            List<String> list = new ArrayList<>(Arrays.asList(string.split(" ")));
            list.remove(0);
            int frequencyCode = Integer.parseInt(list.remove(0), 16);
            list.remove(0);
            list.remove(0);
            for (int x = 0; x < list.size(); x++) {
                // Each count is scaled by the carrier period in microseconds. Here 000A (10)
                // becomes 306, 0044 (68) becomes 2083 and 030E (782) becomes 23959.
                list.set(x, Integer.toString((int) (Integer.parseInt(list.get(x), 16) * frequencyCode * 0.241246)));
            }
            // The carrier, 1000000 divided by the period, is prepended: 007F (127) gives a period
            // of 30.638 and a carrier of 32638. A zero carrier word gives infinity here, which the
            // cast turns into Integer.MAX_VALUE.
            list.add(0, Integer.toString((int) (1000000 / (frequencyCode * 0.241246))));
            String irFormat = "";
            for (String s : list) {
                irFormat += s + ",";
            }
            return irFormat;
        } catch (Exception e) {
            return string;
        }
    }

    /**
     * The vibration runs after sendCode on every press, success or not.
     */
    public void pressKey(int id){
        try {
            sendCode(id);
        }catch (Exception e){

        }

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The VibrationEffect overload exists from API 26; earlier devices take a bare duration.
        if(Build.VERSION.SDK_INT>=26){
            vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        }else{
            vibrator.vibrate(100);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the six wired key ids lead to a press; the id is handed on as the irCodes key.
        int id = view.getId();

        if(id == R.id.power){
            pressKey(R.id.power);

        }else if(id == R.id.voldown){
            pressKey(R.id.voldown);

        }else if(id == R.id.volup){
            pressKey(R.id.volup);

        }else if(id == R.id.chanel_up){
            pressKey(R.id.chanel_up);

        }else if(id == R.id.chanel_down){
            pressKey(R.id.chanel_down);

        }else if(id == R.id.pad_ok){
            pressKey(R.id.pad_ok);

        }

    }
}
