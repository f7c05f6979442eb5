/*
 * Drives a six-button infrared remote screen. On first view creation it inflates the shared remote
 * layout and hides its top_layout view. It also converts one hex code string per button with
 * buildIrCode and stores the result in codeMap under that button's view id. A click runs onClick →
 * pressKey → sendCode, which looks the string up by view id, splits it into a carrier frequency
 * and an int pattern, and hands both to the IrEmitter. If the emitter reports no IR hardware, or
 * anything fails, the no-IR dialog is shown, and pressKey vibrates for 100 ms after every press
 * either way.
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

public class IxvaDexFragmentA2 extends Fragment implements View.OnClickListener
{

    /**
     * Created in onCreateView right after initViews; sendCode dereferences it on every press, and
     * a NullPointerException there is caught and answered with the no-IR dialog.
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
     * Raw map from button view id to the comma-separated string built by buildIrCode.
     * String.valueOf in sendCode turns a missing key into the text "null", which then fails
     * integer parsing.
     */
    SparseArray codeMap;
    ConstraintLayout topLayout;
    NoIrDialogHelper dialogHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState){

        context = getActivity();

        // The cached view makes inflation, listener wiring and code conversion happen once per
        // fragment instance; context is still refreshed on every call.
        if(rootView == null)
        {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            initViews();

            ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            irTransmitter = IrEmitter.create(context);
            // Exceptions from the emitter queries are swallowed so that the inflated view is still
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


        // Each code string is converted once here. A string buildIrCode cannot parse is stored
        // unchanged and only fails later, when sendCode parses its first field.
        codeMap = new SparseArray();
        codeMap.put(R.id.voldown,buildIrCode("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 066B 0155 0055 0015 0E41"));
        codeMap.put(R.id.volup,buildIrCode("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 066B 0155 0055 0015 0E41"));
        codeMap.put(R.id.chanel_up,buildIrCode("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 066B 0155 0055 0015 0E41"));
        codeMap.put(R.id.chanel_down,buildIrCode("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 066B 0155 0055 0015 0E41"));
        codeMap.put(R.id.power,buildIrCode("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 066B 0155 0055 0015 0E41"));
        codeMap.put(R.id.pad_ok,buildIrCode("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 066B 0155 0055 0015 0E41"));

        // All six buttons share this fragment as listener; onClick tells them apart by view id.
        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        chanelUpButton.setOnClickListener(this);
        chanelDownButton.setOnClickListener(this);
        padOkButton.setOnClickListener(this);

    }
    @Override
    public void onClick(View view) {
        // Each branch passes its own view id, which is also its codeMap key; ids outside the six
        // branches do nothing.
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

    /**
     * Reverses buildIrCode. Splitting on commas drops the trailing empty field, so
     * "38028,420,420," yields three tokens: the first is parsed as the carrier frequency and the
     * other two as the pattern.
     */
    private void sendCode(int key)
    {

        try {
            if (irTransmitter.hasIrEmitter()) {
                String val[] =String.valueOf(codeMap.get(key)).split(",");
                // One slot smaller than the token count because token 0 is the frequency; input
                // without commas gives an empty pattern and then fails on parsing val[0].
                int valuesInInt[] = new int[val.length-1];
                for (int i=0;i<valuesInInt.length;i++){valuesInInt[i]=Integer.parseInt(val[i+1]);}
                irTransmitter.transmit(Integer.parseInt(val[0]), valuesInInt);
            } else {
                Log.e("LOG", "not supported options");
                dialogHelper.showNoIrDialog();
            }
        }catch (NullPointerException e){
            // Both catch blocks react alike, with the no-IR dialog followed by a long toast of the
            // generic error string.
            dialogHelper.showNoIrDialog();
            Toast.makeText(context,getResources().getString(R.string.opps_something_went_wrong),Toast.LENGTH_LONG).show();
        }catch (Exception e){
            dialogHelper.showNoIrDialog();
            Toast.makeText(context,getResources().getString(R.string.opps_something_went_wrong),Toast.LENGTH_LONG).show();
        }
    }

    // Converts a space-separated hex IR code into "frequency,duration,duration,..."
    protected String buildIrCode(String ircode)
    {
        // Starts as the input, so a failure before the reset below returns the original hex string
        // unchanged; for example, fewer than four tokens makes a remove call throw.
        String irCodeVal=ircode;
        try {
            List<String> list = new ArrayList(Arrays.asList(ircode.split(" ")));
            // Token 0 is dropped, token 1 becomes the hex multiplier patten, and tokens 2 and 3
            // are dropped, leaving only the duration tokens in their original order.
            list.remove(0);
            Integer patten = Integer.parseInt(list.remove(0), 16);
            list.remove(0);list.remove(0);
            for (int i=0;i<list.size();i++)
            {
                Integer valHex = Integer.parseInt(list.get(i),16);
                // Each remaining hex token is multiplied by patten * 0.241246, e.g. at 006D "0010"
                // = 16 gives "420". The largest four-digit token, 0xFFFF, gives 1723296, well
                // within int.
                list.set(i,Integer.toString((int) (valHex * patten * 0.241246)));
            }

            double freq = 0.241246;
            // Inserted at index 0 after the loop so it is not scaled with the durations. With 006D
            // (109) it is 1000000 / 26.295814 = 38028.87, truncated to 38028. A multiplier of 0000
            // makes the divisor 0.0, and the int cast turns the resulting infinity into
            // Integer.MAX_VALUE instead of throwing.
            list.add(0,Integer.toString((int)(1000000/(patten*freq))));
            irCodeVal="";
            // Builds "freq,d1,d2,...," with a trailing comma, e.g. "41451,385,385,".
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
        // Reached whether or not anything was transmitted, since sendCode catches its own
        // exceptions and the surrounding try swallows the rest.
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate for 100 milliseconds
        if (Build.VERSION.SDK_INT >= 26) {
            // API 26 and later take a VibrationEffect; older releases use the plain millisecond
            // overload below.
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(100);
        }
    }
}
