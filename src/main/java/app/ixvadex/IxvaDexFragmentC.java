/*
 * Builds a six-button infrared remote screen, with every button's hex code string converted once
 * into "frequency,duration,..." text. On first view creation initViews hides top_layout, converts
 * the codes with buildIrCode and stores them in codeMap keyed by view id, and onCreateView then
 * creates the IrEmitter. Each click passes the button's id through onClick and pressKey to
 * sendCode, which parses the stored text and transmits it. Unlike the truncating variant,
 * durations here are rounded to the nearest microsecond while the frequency is still truncated. A
 * 100 ms vibration follows every press.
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

public class IxvaDexFragmentC extends Fragment implements View.OnClickListener
{

    /**
     * Set in onCreateView after initViews; sendCode asks it whether an emitter exists before each
     * transmission.
     */
    IrEmitter irTransmitter;
    View rootView;
    Context context;
    Button padOkButton;
    ImageView powerButton;
    ImageView volDownButton;
    ImageView volUpButton;
    ImageView chanelUpButton;
    ImageView chanelDownButton;
    /**
     * Maps each button view id to its converted code string; sendCode reads values back with
     * String.valueOf, so a missing id reads as "null" and fails parsing.
     */
    SparseArray codeMap;
    ConstraintLayout topLayout;
    NoIrDialogHelper dialogHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState){

        context = getActivity();

        // The view, listeners and codeMap are created only on the first call; later calls return
        // the cached view and just refresh context.
        if(rootView == null)
        {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            initViews();

            ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            irTransmitter = IrEmitter.create(context);
            // Failures while querying the emitter are swallowed so that rootView is still
            // returned.
            try {
                irTransmitter.hasIrEmitter();
                if (irTransmitter.hasIrEmitter()) {
                    ConsumerIrManager.CarrierFrequencyRange[] freqs
                            = irTransmitter.getCarrierFrequencies();
                    for (ConsumerIrManager.CarrierFrequencyRange range : freqs){
                        range.getMinFrequency();
                        range.getMaxFrequency();
                    }
                }
            } catch (Exception e) {
            }

        }
        return rootView;
    }

    private void initViews()
    {
        dialogHelper = new NoIrDialogHelper(getActivity());

        powerButton =  rootView.findViewById(R.id.power);
        volDownButton =  rootView.findViewById(R.id.voldown);
        volUpButton =  rootView.findViewById(R.id.volup);
        chanelUpButton =  rootView.findViewById(R.id.chanel_up);
        chanelDownButton =  rootView.findViewById(R.id.chanel_down);
        padOkButton =  rootView.findViewById(R.id.pad_ok);
        topLayout = rootView.findViewById(R.id.top_layout);
        topLayout.setVisibility(View.GONE);


        // Each conversion happens once here. Power carries the same multiplier 0048 as the others
        // but a longer duration list, which buildIrCode handles the same way because the token
        // count is not fixed.
        codeMap = new SparseArray();
        codeMap.put(R.id.voldown,buildIrCode("0000 0048 0000 001A 00E5 00E5 001C 0072 001C 0072 001C 0072 001C 0072 001C 0039 001C 0039 001C 0072 001C 0039 001C 0072 001C 0072 001C 0072 001C 0039 001C 0039 001C 0039 001C 0039 001C 0039 001C 0072 001C 0072 001C 0039 001C 0072 001C 0039 001C 0039 001C 0039 001C 0072 001C 020D"));
        codeMap.put(R.id.volup,buildIrCode("0000 0048 0000 001A 00E5 00E5 001C 0072 001C 0072 001C 0072 001C 0072 001C 0039 001C 0039 001C 0072 001C 0039 001C 0072 001C 0072 001C 0072 001C 0072 001C 0039 001C 0039 001C 0039 001C 0039 001C 0072 001C 0072 001C 0039 001C 0072 001C 0039 001C 0039 001C 0039 001C 0039 001C 020D"));
        codeMap.put(R.id.chanel_up,buildIrCode("0000 0048 0000 001A 00E5 00E5 001C 0072 001C 0072 001C 0072 001C 0072 001C 0039 001C 0039 001C 0072 001C 0039 001C 0072 001C 0072 001C 0039 001C 0072 001C 0039 001C 0039 001C 0039 001C 0039 001C 0072 001C 0072 001C 0039 001C 0072 001C 0039 001C 0039 001C 0072 001C 0039 001C 020D"));
        codeMap.put(R.id.chanel_down,buildIrCode("0000 0048 0000 001A 00E5 00E5 001C 0072 001C 0072 001C 0072 001C 0072 001C 0039 001C 0039 001C 0072 001C 0039 001C 0072 001C 0072 001C 0039 001C 0039 001C 0039 001C 0039 001C 0039 001C 0039 001C 0072 001C 0072 001C 0039 001C 0072 001C 0039 001C 0039 001C 0072 001C 0072 001C 020D"));
        codeMap.put(R.id.power,buildIrCode("0000 0048 0022 0002 0204 0101 001F 0061 001F 0061 001F 0061 001F 001F 001F 0061 001F 0061 001F 0061 001F 001F 001F 001F 001F 001F 001F 001F 001F 0061 001F 001F 001F 001F 001F 001F 001F 0061 001F 0061 001F 0061 001F 0061 001F 0061 001F 001F 001F 001F 001F 001F 001F 001F 001F 001F 001F 001F 001F 001F 001F 001F 001F 0061 001F 0061 001F 0061 001F 0061 001F 092F 0204 0080 001F 15BA"));
        codeMap.put(R.id.pad_ok,buildIrCode("0000 0048 0000 001A 00E5 00E5 001C 0072 001C 0072 001C 0072 001C 0072 001C 0072 001C 0072 001C 0072 001C 0072 001C 0039 001C 0072 001C 0039 001C 0039 001C 0039 001C 0039 001C 0039 001C 0039 001C 0039 001C 0039 001C 0039 001C 0039 001C 0072 001C 0039 001C 0072 001C 0072 001C 020D"));

        // The fragment is the one shared listener for all six buttons.
        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        chanelUpButton.setOnClickListener(this);
        chanelDownButton.setOnClickListener(this);
        padOkButton.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        // Branches compare the clicked view's id and forward that same id, which is the codeMap
        // key; other ids do nothing.
        int id = view.getId();

        if(id == R.id.power){
            pressKey(R.id.power);
        }
        else if(id == R.id.voldown){

            pressKey(R.id.voldown);
        }
        else if(id == R.id.volup){

            pressKey(R.id.volup);

        }
        else if(id == R.id.chanel_up){

            pressKey(R.id.chanel_up);

        }
        else if(id == R.id.chanel_down){

            pressKey(R.id.chanel_down);

        }
        else if(id == R.id.pad_ok){

            pressKey(R.id.pad_ok);

        }
    }

    private void sendCode(int key)
    {

        try {
            if (irTransmitter.hasIrEmitter()) {
                // Trailing comma from buildIrCode produces no empty token because split drops
                // trailing empty strings; token 0 becomes the frequency, the rest the pattern.
                String val[] =String.valueOf(codeMap.get(key)).split(",");
                // One fewer slot than tokens, since the first token is the frequency and not a
                // duration.
                int valuesInInt[] = new int[val.length-1];
                for (int i=0;i<valuesInInt.length;i++){valuesInInt[i]=Integer.parseInt(val[i+1]);}
                irTransmitter.transmit(Integer.parseInt(val[0]), valuesInInt);
            } else {
                Log.e("LOG", "not supported options");
                dialogHelper.showNoIrDialog();
            }
        }catch (NullPointerException e){
            // A NullPointerException shows the no-IR dialog and a long toast.
            dialogHelper.showNoIrDialog();
            Toast.makeText(context,getResources().getString(R.string.opps_something_went_wrong),Toast.LENGTH_LONG).show();
        }catch (Exception e){
            // Every other exception shows only the dialog, with no toast.
            dialogHelper.showNoIrDialog();
        }
    }

    // Converts a space-separated hex IR code into "frequency,duration,duration,..."
    protected String buildIrCode(String ircode)
    {
        // Returned as-is if any step before the reset throws, so bad or short input is stored
        // unchanged and fails later in sendCode.
        String irCodeVal=ircode;
        try {
            List<String> list = new ArrayList(Arrays.asList(ircode.split(" ")));
            // Token 0 is dropped, token 1 becomes the hex multiplier, and tokens 2 and 3 are
            // dropped, leaving only durations.
            list.remove(0);
            Integer patten = Integer.parseInt(list.remove(0), 16);
            list.remove(0);list.remove(0);
            // Declared before the loop so the durations and the frequency below use the same
            // factor.
            double freq = 0.241246;
            for (int i=0;i<list.size();i++)
            {
                Integer valHex = Integer.parseInt(list.get(i),16);
                // Durations are hex × (token2 × 0.241246) µs, e.g. "0010" = 16 with "0048" gives
                // "278". Four hex digits cannot overflow int here.
                list.set(i,Integer.toString((int)Math.round(valHex*patten*freq)));
            }

            // The frequency is truncated, not rounded: with 0048 (72) it is 1000000 / 17.369712 =
            // 57571.48 → 57571. A multiplier of 0000 makes the divisor 0.0, and the cast of the
            // resulting infinity gives Integer.MAX_VALUE.
            list.add(0,Integer.toString((int)(1000000/(patten*freq))));
            irCodeVal="";
            // Every value, including the last, is followed by a comma.
            for (String i:list)
            {  irCodeVal=irCodeVal+(i+",");}

        }catch (Exception e){
        }
        return irCodeVal;
    }

    public void pressKey(int key) {
        try {
            sendCode(key);
        }catch (Exception e){}
        // Vibration follows every press, because all exceptions from sending are caught before
        // reaching this line.
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate for 100 milliseconds
        if (Build.VERSION.SDK_INT >= 26) {
            // API 26 and later use VibrationEffect; older versions use the millisecond overload.
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(100);
        }
    }
}
