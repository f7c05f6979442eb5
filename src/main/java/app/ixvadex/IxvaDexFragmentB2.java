/*
 * Presents a six-button infrared remote screen whose button codes are built once, when the view is
 * first created. initViews hides the layout's top_layout view, runs each button's hex code string
 * through buildIrCode and stores the result in codeMap keyed by the button's view id. onCreateView
 * then creates the IrEmitter that sendCode checks on every press. A click goes onClick → pressKey
 * → sendCode, which rebuilds the frequency and int pattern from the stored string and transmits
 * it. pressKey then vibrates for 100 ms whether the send worked or not.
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

public class IxvaDexFragmentB2 extends Fragment implements View.OnClickListener
{

    /**
     * Assigned in onCreateView after initViews has filled codeMap; sendCode calls hasIrEmitter on
     * it before every transmission.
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
     * Holds the strings produced by buildIrCode, keyed by the six button view ids; values are read
     * back through String.valueOf in sendCode.
     */
    SparseArray codeMap;
    ConstraintLayout topLayout;
    NoIrDialogHelper dialogHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState){

        context = getActivity();

        // Later calls return the same view without re-running initViews, so codeMap and the
        // listeners are built only once; only context is updated again.
        if(rootView == null)
        {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            initViews();

            ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            irTransmitter = IrEmitter.create(context);
            try {
                irTransmitter.hasIrEmitter();
            }catch (Exception e){
            }

            // Any exception from the emitter queries is swallowed so view creation still completes
            // and returns rootView.
            try {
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


        // Conversion happens here, once. Five entries share the 006D multiplier, but pad_ok
        // carries 006B (107), so its frequency becomes 1000000 / 25.813322 = 38739.69, truncated
        // to 38739, and its durations are scaled by 25.813322.
        codeMap = new SparseArray();
        codeMap.put(R.id.voldown,buildIrCode("0000 006D 000C 0000 0022 0022 0022 0022 0044 0022 0022 0022 0022 0022 0022 0022 0022 0022 0022 0044 0044 0022 0022 0022 0022 0044 0022 0A40"));
        codeMap.put(R.id.volup,buildIrCode("0000 006D 000C 0000 0022 0022 0022 0022 0044 0022 0022 0022 0022 0022 0022 0022 0022 0022 0022 0044 0044 0022 0022 0022 0022 0022 0022 0A40"));
        codeMap.put(R.id.chanel_up,buildIrCode("0000 006D 000C 0000 0022 0022 0022 0022 0044 0022 0022 0022 0022 0022 0022 0022 0022 0044 0044 0022 0022 0022 0022 0022 0022 0022 0022 0A40"));
        codeMap.put(R.id.chanel_down,buildIrCode("0000 006D 000C 0000 0022 0022 0022 0022 0044 0022 0022 0022 0022 0022 0022 0022 0022 0044 0044 0022 0022 0022 0022 0022 0022 0044 0022 0A40"));
        codeMap.put(R.id.power,buildIrCode("0000 006D 000C 0000 0022 0022 0022 0022 0044 0022 0022 0022 0022 0022 0022 0022 0022 0022 0022 0022 0022 0044 0022 0022 0044 0022 0022 0A40"));
        codeMap.put(R.id.pad_ok,buildIrCode("0000 006B 0000 0013 0073 0073 0013 003A 0013 003A 0013 003A 0013 003A 0013 003A 0013 003A 0013 0061 0013 003A 0013 003A 0013 003A 0013 0061 0013 003A 0013 0061 0013 0061 0013 0061 0013 0061 0013 0098 0013 036D"));

        // The fragment itself is the single listener; onClick dispatches on the clicked view's id.
        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        chanelUpButton.setOnClickListener(this);
        chanelDownButton.setOnClickListener(this);
        padOkButton.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        // Unknown ids match no branch and are ignored; each matching branch forwards the id that
        // also keys codeMap.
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
                // split drops the trailing empty field left by buildIrCode's final comma, so every
                // token here is a number. Token 0 is the frequency and the rest form the pattern.
                String val[] =String.valueOf(codeMap.get(key)).split(",");
                // Length is token count minus one because the frequency is not part of the
                // pattern.
                int valuesInInt[] = new int[val.length-1];
                for (int i=0;i<valuesInInt.length;i++){valuesInInt[i]=Integer.parseInt(val[i+1]);}
                irTransmitter.transmit(Integer.parseInt(val[0]), valuesInInt);
            } else {
                // Without an emitter nothing is transmitted; the user sees the no-IR dialog and an
                // error is logged.
                dialogHelper.showNoIrDialog();
                Log.e("LOG", "not supported options");
            }
        }catch (NullPointerException e){
            // A NullPointerException and every other exception get the same response, the no-IR
            // dialog plus a long toast with the generic error text.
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
        // Keeps the input as the result until the reset below, so unparsable or too-short input
        // comes back unchanged and fails later in sendCode.
        String irCodeVal=ircode;
        try {
            List<String> list = new ArrayList(Arrays.asList(ircode.split(" ")));
            // Drops token 0, reads token 1 as the hex multiplier, and drops tokens 2 and 3, so the
            // loop sees only the durations.
            list.remove(0);
            Integer patten = Integer.parseInt(list.remove(0), 16);
            list.remove(0);list.remove(0);
            for (int i=0;i<list.size();i++)
            {
                Integer valHex = Integer.parseInt(list.get(i),16);
                // Each duration is hex × patten × 0.241246, e.g. at 006D "0020" = 32 gives "841".
                list.set(i,Integer.toString((int) (valHex * patten * 0.241246)));
            }

            double freq = 0.241246;
            // Added at the front after scaling, truncated like the durations: with 006D it is
            // 1000000 / 26.295814 = 38028.87 → 38028.
            list.add(0,Integer.toString((int)(1000000/(patten*freq))));
            irCodeVal="";
            // Appends a comma after every value, including the last; sendCode depends on split
            // discarding that trailing empty field.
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
        // Runs after every press, since neither sendCode nor the try around it lets an exception
        // through.
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate for 100 milliseconds
        if (Build.VERSION.SDK_INT >= 26) {
            // Devices on API 26 or newer use a one-shot VibrationEffect; older ones use the
            // millisecond overload.
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(100);
        }
    }
}
