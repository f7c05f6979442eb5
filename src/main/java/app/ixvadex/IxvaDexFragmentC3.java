/*
 * Shows a six-key infrared remote screen and transmits a fixed code per key, all at carrier word
 * 006D. On first inflation, setupViews binds the keys and stores each code, converted by
 * parseRawCode into a comma-separated carrier-and-timings string, in irCodes by view id;
 * onCreateView then creates the emitter. Taps pass from onClick through pressKey to sendCode,
 * which parses and sends the stored string, and pressKey vibrates afterwards.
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

public class IxvaDexFragmentC3 extends Fragment implements View.OnClickListener {
    NoIrDialogHelper errorNotifier;
    IrEmitter irTransmitter;
    ConstraintLayout topLayout;
    /**
     * Written only in setupViews; sendCode reads it by the clicked view id.
     */
    SparseArray irCodes;
    /**
     * Once set, later onCreateView calls reuse it and skip inflation, setup and emitter creation.
     */
    View rootView;

    ImageView  powerView, volUpView, volDownView, channelUpView, channelDownView;
    Button okButton;

    Context context;


    /**
     * Must follow inflation, since all lookups go through rootView.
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

        // The pad_ok string has different third and fourth words from the other five, but
        // parseRawCode discards those, so all six convert the same way.
        irCodes = new SparseArray();
        irCodes.put(R.id.voldown, parseRawCode("0000 006D 0000 000C 0022 0022 0022 0022 0043 0023 0021 0022 0022 0022 0022 0023 0022 0022 0022 0044 0043 0023 0021 0022 0022 0045 0021 0DA8"));
        irCodes.put(R.id.volup, parseRawCode("0000 006D 0000 000C 0022 0022 0022 0023 0043 0022 0022 0022 0022 0023 0022 0022 0021 0023 0021 0045 0043 0022 0022 0023 0022 0023 0021 0DCB"));
        irCodes.put(R.id.chanel_up, parseRawCode("0000 006D 0000 000C 0022 0023 0021 0023 0043 0023 0022 0023 0022 0022 0021 0023 0021 0045 0043 0022 0022 0023 0022 0023 0022 0022 0021 0DCC"));
        irCodes.put(R.id.chanel_down, parseRawCode("0000 006D 0000 000C 0022 0022 0043 0023 0021 0023 0021 0022 0022 0022 0022 0022 0022 0044 0043 0023 0021 0023 0021 0022 0022 0045 0021 0DA9"));
        irCodes.put(R.id.power, parseRawCode("0000 006D 0000 000C 0022 0022 0022 0022 0043 0022 0022 0023 0022 0022 0021 0023 0021 0023 0021 0022 0022 0045 0021 0022 0044 0022 0021 0DCC"));
        irCodes.put(R.id.pad_ok, parseRawCode("0000 006D 0022 0002 0157 00AB 0015 0015 0016 0015 0016 0015 0015 0015 0016 003F 0016 0015 0016 003F 0016 0015 0016 003F 0016 003F 0016 003F 0015 0040 0015 0016 0015 0040 0015 0015 0016 003F 0016 0015 0016 003F 0016 003F 0016 003F 0016 0015 0015 0040 0015 0015 0016 0015 0016 003F 0016 0015 0015 0015 0016 0015 0016 003F 0016 0015 0015 0040 0015 0040 0015 05FA 0156 0055 0016 05FA"));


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
     * Only the no-emitter branch skips the toast; every exception path shows both the dialog and
     * the toast, so sendCode never throws to pressKey.
     */
    private void sendCode(int id){
        try {
            if (irTransmitter.hasIrEmitter()) {
                // For every key the entry begins with 38028, the carrier, followed by the timings.
                // A key id missing from irCodes gives null, which String.valueOf turns into
                // "null", and parseInt on it throws into the catch below.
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

        // First call only: inflate, wire the keys, then create the emitter, which setupViews does
        // not need.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            setupViews();
            ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            irTransmitter = IrEmitter.create(context);

            // Exceptions from the emitter query are swallowed so the view is still returned.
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
     * Parses a space-separated hex code: word 2 gives the period as word × 0.241246, words 1, 3
     * and 4 are dropped, and the rest become timings; the result is "carrier,t1,...,". Any
     * exception returns the input untouched.
     */
    protected String parseRawCode(String string) {
        try {
            List<String> list = new ArrayList<>(Arrays.asList(string.split(" ")));
            list.remove(0);
            int frequencyCode = Integer.parseInt(list.remove(0), 16);
            list.remove(0);
            list.remove(0);
            for (int x = 0; x < list.size(); x++) {
                // Each hex word times frequencyCode * 0.241246: at 006D 0022 (34) becomes 894,
                // 0043 (67) becomes 1761 and 0DA8 (3496) becomes 91930.
                list.set(x, Integer.toString((int) (Integer.parseInt(list.get(x), 16) * frequencyCode * 0.241246)));
            }
            // At 006D the period is 26.296, so the carrier is 38028. Fewer than four words would
            // have thrown earlier, at a remove.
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
     * Vibrates for 100 ms after every send attempt, whether it succeeded or not.
     */
    public void pressKey(int id){
        try {
            sendCode(id);
        }catch (Exception e){

        }

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Picks the VibrationEffect overload from API 26 on; older devices use the duration-only
        // call.
        if(Build.VERSION.SDK_INT>=26){
            vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        }else{
            vibrator.vibrate(100);
        }
    }

    @Override
    public void onClick(View view) {
        // Ids of views other than the six keys fall through every branch and do nothing.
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
