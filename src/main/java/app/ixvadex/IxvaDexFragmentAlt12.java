/*
 * Presents the six-key infrared remote layout as a fragment and transmits a fixed pattern per key,
 * using its own set of hex code strings. initViews runs once from onCreateView. It hides the top
 * layout, converts every code with parseIrCode into a frequency-first comma-separated string keyed
 * by view id, and makes the fragment the click listener for all keys. onClick forwards the view id
 * to pressKey, which calls sendIrCommand inside its own try block and then vibrates for 100 ms.
 * Only a NullPointerException while sending adds a toast to the no-IR dialog; other exceptions
 * show just the dialog.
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

/**
 * Fragment with the basic IR remote keys (power, volume, channel, OK).
 */
public class IxvaDexFragmentAlt12 extends Fragment implements View.OnClickListener {

    /**
     * Reassigned on every onCreateView call, while the views and emitter below are built only once.
     */
    Context context;
    /**
     * Once set, onCreateView returns this view again without repeating initViews or the emitter
     * setup.
     */
    View rootView;
    /**
     * Assigned in onCreateView after initViews, so it is null before the first view has been
     * built; sendIrCommand's NullPointerException branch covers that case.
     */
    IrEmitter irEmitter;
    /**
     * Maps each key's view id to the converted string from parseIrCode; the ids match those
     * onClick sends to pressKey.
     */
    SparseArray irCodes;
    /**
     * Shows the no-IR dialog whenever sending fails or the device reports no emitter.
     */
    NoIrDialogHelper feedback;
    ConstraintLayout topLayout;
    ImageView powerButton;
    ImageView volDownButton;
    ImageView volUpButton;
    Button padOkButton;
    ImageView channelUpButton;
    ImageView channelDownButton;

    private void initViews(){
        feedback = new NoIrDialogHelper(getActivity());
        powerButton = rootView.findViewById(R.id.power);
        volDownButton = rootView.findViewById(R.id.voldown);
        volUpButton = rootView.findViewById(R.id.volup);
        channelUpButton = rootView.findViewById(R.id.chanel_up);
        channelDownButton = rootView.findViewById(R.id.chanel_down);
        padOkButton = rootView.findViewById(R.id.pad_ok);
        topLayout = rootView.findViewById(R.id.top_layout);
        // The top layout is hidden for this screen.
        topLayout.setVisibility(View.GONE);

        // Each code is converted once here, so pressing a key only splits an already decimal
        // string.
        irCodes = new SparseArray();
        irCodes.put(R.id.voldown, parseIrCode("0000 006D 002C 0002 0157 00AB 0017 0013 0017 003D 0017 0013 0017 003D 0017 003D 0016 0014 0016 0013 0017 0013 0017 003D 0017 0013 0017 0013 0017 0013 0017 0013 0017 003D 0017 0013 0017 003D 0017 0013 0017 0013 0016 003D 0017 003D 0017 003D 0017 0013 0017 003D 0017 003D 0017 003D 0016 003D 0017 003D 0017 0013 0017 003D 0017 003D 0017 003D 0017 0013 0017 0013 0017 0013 0016 0014 0016 003D 0017 0013 0017 0013 0017 0013 0017 003D 0017 003D 0017 003D 0017 0369 0156 00AC 0017 0E1D"));
        irCodes.put(R.id.volup, parseIrCode("0000 006D 002C 0002 0157 00AB 0017 0013 0017 003D 0017 0013 0017 003D 0017 003D 0016 0013 0017 0013 0017 0013 0017 003D 0017 0013 0017 0013 0017 0013 0017 0013 0017 003D 0017 0013 0017 003D 0017 0013 0016 0014 0016 003D 0017 003D 0017 003D 0017 0013 0017 003D 0017 003D 0017 003D 0016 003D 0017 0013 0017 0013 0017 003D 0017 0013 0017 0013 0017 0013 0017 0013 0017 0013 0017 003D 0017 003D 0016 0013 0017 003D 0017 003D 0017 003D 0017 003D 0017 003D 0017 0369 0157 00AC 0017 0E1B"));
        irCodes.put(R.id.chanel_up, parseIrCode("0000 006D 002C 0002 0156 00AC 0017 0013 0017 003D 0017 0013 0017 003D 0016 003D 0017 0013 0017 0013 0017 0013 0017 003D 0017 0013 0017 0013 0017 0013 0017 0013 0017 003D 0017 0013 0016 003D 0017 0013 0017 0013 0017 003D 0017 003D 0017 003D 0017 0013 0017 003D 0017 003D 0016 003D 0017 003D 0017 003D 0017 003D 0017 0013 0017 003D 0017 003D 0016 0013 0017 0013 0017 0013 0017 0013 0017 0013 0017 003D 0017 0013 0017 0013 0017 003D 0017 003D 0017 003D 0016 036B 0156 00AC 0017 0E1C"));
        irCodes.put(R.id.chanel_down, parseIrCode("0000 006D 002C 0002 0156 00AC 0017 0013 0017 003D 0017 0013 0016 003D 0017 003D 0017 0013 0017 0013 0017 0013 0017 003D 0017 0013 0017 0013 0017 0013 0017 0013 0017 003D 0016 0014 0016 003D 0017 0013 0017 0013 0017 003D 0017 003D 0017 003D 0017 0013 0017 003D 0016 003D 0017 003D 0017 003D 0017 003D 0017 0013 0017 0013 0017 003D 0017 0013 0017 0013 0016 0014 0016 0013 0017 0013 0017 003D 0017 003D 0017 0013 0017 003D 0017 003D 0017 003D 0016 003D 0017 036B 0157 00AB 0017 0E1D"));
        irCodes.put(R.id.power, parseIrCode("0000 006E 002C 0002 0155 00AA 0017 0013 0017 003D 0017 0013 0017 003D 0017 003D 0017 0013 0017 0013 0017 0013 0016 003D 0017 0013 0017 0013 0017 0013 0017 0013 0017 003D 0017 0013 0017 003D 0017 0013 0017 0013 0017 003D 0016 003D 0017 003D 0017 0013 0017 003D 0017 003D 0017 003D 0017 003D 0016 0014 0016 003D 0017 0013 0017 003D 0017 0013 0017 0013 0017 0013 0017 0013 0017 003D 0017 0013 0017 003D 0016 0014 0016 003D 0017 003D 0017 003D 0017 003D 0017 0365 0155 00AB 0017 0E0C"));
        irCodes.put(R.id.pad_ok, parseIrCode("0000 006E 0000 0011 0013 003C 0014 003C 0014 003C 0014 0014 0014 0014 0014 0014 0014 003C 0014 0014 0014 0015 0014 0015 0013 003C 0014 0014 0014 0015 0014 0015 0014 0014 0014 0014 0014 0305"));
        // All six keys share this fragment's onClick.
        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        channelUpButton.setOnClickListener(this);
        channelDownButton.setOnClickListener(this);
        padOkButton.setOnClickListener(this);
    }

    /**
     * Splits the stored string at commas, parses the first value as carrier frequency and the rest
     * as durations, and hands them to the emitter. If the id has no entry, String.valueOf gives
     * "null"; if parseIrCode failed, the string has no commas. Either way Integer.parseInt throws
     * and the general branch shows the dialog.
     */
    private void sendIrCommand(int text){

        try {
            if(irEmitter.hasIrEmitter()){
                int freq;
                String tmpStr = String.valueOf(irCodes.get(text));
                String[] pattern = tmpStr.split(",");
                // split drops the empty string after the trailing comma, so this length minus one
                // equals the duration count; "38028,604,604," splits into three parts and gives
                // two durations.
                int[] intArray = new int[pattern.length-1];
                for(int i=0; i<intArray.length;i++ ) {
                    intArray[i] = Integer.parseInt(pattern[i+1]);
                }
                freq = Integer.parseInt(pattern[0]);
                irEmitter.transmit(freq,intArray);
            }else{
                Log.e("LOG", "not supported options");
                feedback.showNoIrDialog();
            }
        }catch (NullPointerException e){
            feedback.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong),Toast.LENGTH_LONG).show();
        }catch (Exception e){
            feedback.showNoIrDialog();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // The guard keeps the view, codes and emitter from being rebuilt when the view is
        // requested again.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            initViews();

            ConsumerIrManager mCIR =
                    (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            irEmitter = IrEmitter.create(context);

            // Errors while checking the emitter or reading its frequency ranges are swallowed so
            // the view is still returned.
            try {
                boolean ir = irEmitter.hasIrEmitter();
                if (irEmitter.hasIrEmitter()) {
                    ConsumerIrManager.CarrierFrequencyRange[] freqs = irEmitter.getCarrierFrequencies();
                    for (ConsumerIrManager.CarrierFrequencyRange range : freqs) {
                        range.getMinFrequency();
                        range.getMaxFrequency();
                    }
                }
            } catch (Exception ignore) {

            }
        }
        return rootView;
    }

    // Converts a Pronto hex code into "frequency,duration,duration,..."; returns the input unchanged on failure
    protected String parseIrCode(String pattern) {
        // Holds the original input until conversion completes, so a failure returns the
        // space-separated code unchanged.
        String str = pattern;
        try {
            // The first word is dropped, the second is the hex frequency word, and the next two
            // are dropped, so only duration words remain in the list.
            List<String> list = new ArrayList<>(Arrays.asList(pattern.split(" ")));
            list.remove(0);
            int freq1 = Integer.parseInt(list.remove(0), 16);
            list.remove(0);
            list.remove(0);
            for (int i=0;i<list.size();i++) {
                // Each hex cycle count is multiplied by the period freq1 * 0.241246; at 0x006D,
                // 0x0017 = 23 becomes 604.
                list.set(i, Integer.toString((int) (Integer.parseInt(list.get(i), 16) * freq1 * 0.241246)));
            }
            // The list head becomes 1000000 divided by the same period; 0x006D gives 109 *
            // 0.241246 = 26.2958 and a frequency of 38028, while 0x006E gives 26.5371 and 37683.
            list.add(0,Integer.toString((int)(1000000/(freq1*0.241246))));
            str = "";
            // Each value is followed by a comma, so the result also ends with one.
            for (String s:list){
                str += s + ",";
            }
        }catch (Exception ignore){

        }
        return str;
    }
    /**
     * Any exception escaping sendIrCommand, such as one raised while its catch blocks show
     * feedback, is ignored so the 100 ms vibration still follows every press.
     */
    public void pressKey(final int text){
        try {

            sendIrCommand(text);
        }catch (Exception ignore){

        }
        // Control the vibrator
        Vibrator myVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // API 26 and newer use a one-shot VibrationEffect at default amplitude; older versions use
        // the plain millisecond vibrate call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            myVibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));

        } else {
            myVibrator.vibrate(100);
        }

    }

    @Override
    public void onClick(View v) {
        // Only the six key ids trigger a press; any other view id is ignored.
        int id = v.getId();
        if (id == R.id.power) {
            pressKey(R.id.power);
        } else if (id == R.id.voldown) {
            pressKey(R.id.voldown);
        } else if (id == R.id.volup) {
            pressKey(R.id.volup);
        } else if (id == R.id.chanel_up) {
            pressKey(R.id.chanel_up);
        } else if (id == R.id.chanel_down) {
            pressKey(R.id.chanel_down);
        } else if (id == R.id.pad_ok) {
            pressKey(R.id.pad_ok);
        }
    }
}
