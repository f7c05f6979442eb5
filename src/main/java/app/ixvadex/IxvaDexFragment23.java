/*
 * Shows a six-key infrared remote screen and sends a fixed infrared pattern for each key press.
 * onCreateView inflates the layout once and calls initViews. initViews finds the keys and hides
 * the top layout. It also converts each key's hex code string through parseIrCode into a
 * comma-separated frequency and duration list stored by view id, and makes this fragment the click
 * listener. A click goes through onClick to pressKey, which calls sendIrCommand to split the
 * stored string and transmit it through the IrEmitter, then vibrates for 100 ms. The rootView,
 * irCodes and irEmitter fields are built in onCreateView and read on every press.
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
public class IxvaDexFragment23 extends Fragment implements View.OnClickListener {

    /**
     * Set from getActivity on every onCreateView call and used for system services and toasts.
     */
    Context context;
    /**
     * Kept across view re-creation; a non-null value makes onCreateView skip inflating and all
     * setup.
     */
    View rootView;
    /**
     * Created in onCreateView only after initViews has run, so it stays null until the first view
     * is built.
     */
    IrEmitter irEmitter;
    /**
     * Raw SparseArray from each key's view id to the string parseIrCode returned for it;
     * sendIrCommand reads it back through String.valueOf.
     */
    SparseArray irCodes;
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
        // The top layout is hidden on this screen.
        topLayout.setVisibility(View.GONE);

        // The keys here are the same view ids that onClick passes to pressKey, so each click finds
        // its pattern by id.
        irCodes = new SparseArray();
        irCodes.put(R.id.voldown, parseIrCode("0000 006D 0022 0002 0156 00AB 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 05FC 0156 0055 0015 0E4E"));
        irCodes.put(R.id.volup, parseIrCode("0000 006D 0022 0002 0156 00AB 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 05FD 0156 0055 0015 0E4E"));
        irCodes.put(R.id.chanel_up, parseIrCode("0000 006D 0022 0002 0156 00AC 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 05FE 0156 0055 0015 0E4D"));
        irCodes.put(R.id.chanel_down, parseIrCode("0000 006D 0022 0002 0156 00AB 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 05FD 0156 0055 0015 0E4E"));
        irCodes.put(R.id.power, parseIrCode("0000 006D 0000 0024 0156 00AB 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 05FE 0156 0055 0015 04D8"));
        irCodes.put(R.id.pad_ok, parseIrCode("0000 006D 0022 0002 0156 00AB 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 05FD 0156 0055 0015 0E4D"));
        // This fragment handles the clicks of all six keys in onClick.
        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        channelUpButton.setOnClickListener(this);
        channelDownButton.setOnClickListener(this);
        padOkButton.setOnClickListener(this);
    }

    /**
     * Reads the stored string for the view id, takes its first comma-separated number as the
     * carrier frequency and the rest as the duration array, then transmits; a stored
     * "38028,552,..." gives freq 38028 and durations starting at 552. A missing id yields the
     * string "null" from String.valueOf, and a code that parseIrCode left unconverted has no
     * commas; both make Integer.parseInt throw, which lands in the Exception branch with the no-IR
     * dialog and a toast.
     */
    private void sendIrCommand(int text){
        try {
            if(irEmitter.hasIrEmitter()){
                int freq;
                String tmpStr = String.valueOf(irCodes.get(text));
                String[] pattern = tmpStr.split(",");
                // The trailing comma from parseIrCode leaves no empty last element because split
                // drops trailing empty strings, so the length minus one is the duration count.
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
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong),Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // On later calls the cached view is returned as is, so initViews and the emitter setup run
        // once per fragment instance.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            initViews();

            ConsumerIrManager mCIR =
                    (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            irEmitter = IrEmitter.create(context);

            try {
                irEmitter.hasIrEmitter();
            } catch (Exception ignore) {

            }
            // Any exception while querying the emitter is swallowed so that the view is still
            // returned.
            try {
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
        // On any parse failure str still holds the original space-separated input, which
        // sendIrCommand then cannot parse.
        String str = pattern;
        try {
            // Words are split on single spaces; the first word is dropped, the second is read as
            // the hex frequency word, and the third and fourth are dropped, leaving only duration
            // words.
            List<String> list = new ArrayList<>(Arrays.asList(pattern.split(" ")));
            list.remove(0);
            int freq1 = Integer.parseInt(list.remove(0), 16);
            list.remove(0);
            list.remove(0);
            for (int i=0;i<list.size();i++) {
                // Cycle counts become microseconds times the period freq1 * 0.241246; at 0x006D,
                // 0x0015 = 21 gives 552.
                list.set(i, Integer.toString((int) (Integer.parseInt(list.get(i), 16) * freq1 * 0.241246)));
            }
            // The frequency is prepended as 1000000 divided by the period; at 0x006D the period is
            // 109 * 0.241246 = 26.2958, giving 38028.
            list.add(0,Integer.toString((int)(1000000/(freq1*0.241246))));
            str = "";
            // Every value, including the last, gets a trailing comma, for example
            // "38028,552,...,".
            for (String s:list){
                str += s + ",";
            }
        }catch (Exception ignore){

        }
        return str;
    }
    /**
     * Sends the key's pattern and then vibrates for 100 ms whether the send succeeded or not,
     * since sendIrCommand handles its own failures.
     */
    public void pressKey(final int text){
        int sdk = Build.VERSION.SDK_INT;
        sendIrCommand(text);
        Vibrator myVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // From API 26 a one-shot VibrationEffect at default amplitude is used; older versions fall
        // back to vibrate with a millisecond count.
        if (sdk >= Build.VERSION_CODES.O) {
            myVibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));

        } else {
            myVibrator.vibrate(100);
        }

    }

    @Override
    public void onClick(View v) {
        // Ids other than the six keys fall through without any action.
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
