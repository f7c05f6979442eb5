/*
 * Shows an infrared remote screen with six keys and sends a fixed code for whichever key is
 * tapped. On first inflation, onCreateView calls setupViews, which binds the keys, hides the top
 * section and runs each hex code through parseRawCode into a comma-separated carrier-and-timings
 * string. That string is stored in irCodes under the key's view id, and the emitter is created
 * afterwards. A tap goes from onClick to pressKey, which calls sendCode to split the stored string
 * into numbers and transmit them, then vibrates. A missing emitter or any failure while sending
 * ends in the no-IR dialog.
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

public class IxvaDexFragmentA6 extends Fragment implements View.OnClickListener {
    NoIrDialogHelper errorNotifier;
    IrEmitter irTransmitter;
    ConstraintLayout topLayout;
    /**
     * Raw SparseArray from a key's view id to the string parseRawCode made for it; filled once in
     * setupViews and read only by sendCode.
     */
    SparseArray irCodes;
    /**
     * Kept across onCreateView calls, so the layout is inflated and wired once per fragment
     * instance; later calls return this same view.
     */
    View rootView;

    ImageView  powerView, volUpView, volDownView, channelUpView, channelDownView;
    Button okButton;

    /**
     * Reset to the host activity on every onCreateView; pressKey uses it for the vibrator service
     * and sendCode uses it for toasts.
     */
    Context context;


    /**
     * Needs rootView already inflated, because every lookup goes through it; if the layout lacked
     * one of these ids, findViewById would return null and the listener call on it would throw.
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

        // Each code is converted once here, not on every press; a string that fails to convert is
        // stored as given and only fails when sendCode parses it.
        irCodes = new SparseArray();
        irCodes.put(R.id.voldown, parseRawCode("0000 006D 0022 0002 0157 00AC 0015 0041 0015 0041 0015 0041 0015 0041 0015 0041 0015 0016 0015 0041 0015 0041 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0041 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0041 0015 0041 0015 0016 0015 0041 0015 0041 0015 0041 0015 0041 0015 0041 0015 0016 0015 0016 0015 0041 0015 0016 0015 0016 0015 0689 0157 0056 0015 0E94"));
        irCodes.put(R.id.volup, parseRawCode("0000 006D 0022 0002 0157 00AC 0015 0041 0015 0041 0015 0041 0015 0041 0015 0041 0015 0016 0015 0041 0015 0041 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0041 0015 0016 0015 0016 0015 0041 0015 0041 0015 0016 0015 0041 0015 0016 0015 0016 0015 0041 0015 0016 0015 0016 0015 0016 0015 0041 0015 0016 0015 0041 0015 0041 0015 0016 0015 0041 0015 0689 0157 0056 0015 0E94"));
        irCodes.put(R.id.chanel_up, parseRawCode("0000 006D 0022 0002 0157 00AC 0015 0041 0015 0041 0015 0041 0015 0041 0015 0041 0015 0016 0015 0041 0015 0041 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0041 0015 0016 0015 0016 0015 0041 0015 0016 0015 0016 0015 0041 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0041 0015 0041 0015 0016 0015 0041 0015 0041 0015 0041 0015 0041 0015 0689 0157 0056 0015 0E94"));
        irCodes.put(R.id.chanel_down, parseRawCode("0000 006D 0022 0002 0157 00AC 0015 0041 0015 0041 0015 0041 0015 0041 0015 0041 0015 0016 0015 0041 0015 0041 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0041 0015 0016 0015 0016 0015 0041 0015 0016 0015 0041 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0041 0015 0016 0015 0041 0015 0041 0015 0041 0015 0041 0015 0041 0015 0689 0157 0056 0015 0E94"));
        irCodes.put(R.id.power, parseRawCode("0000 006D 0022 0002 0157 00AC 0015 0041 0015 0041 0015 0041 0015 0041 0015 0041 0015 0016 0015 0041 0015 0041 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0041 0015 0016 0015 0016 0015 0016 0015 0016 0015 0041 0015 0041 0015 0041 0015 0016 0015 0016 0015 0016 0015 0041 0015 0041 0015 0016 0015 0016 0015 0016 0015 0041 0015 0041 0015 0041 0015 0689 0157 0056 0015 0E94"));
        irCodes.put(R.id.pad_ok, parseRawCode("0000 006D 0022 0002 0157 00AC 0015 0041 0015 0041 0015 0041 0015 0041 0015 0041 0015 0016 0015 0041 0015 0041 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0041 0015 0016 0015 0016 0015 0016 0015 0016 0015 0041 0015 0041 0015 0041 0015 0041 0015 0041 0015 0016 0015 0041 0015 0041 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0041 0015 0689 0157 0056 0015 0E94"));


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
     * Sends the stored code for id through the emitter. Without an emitter it shows only the no-IR
     * dialog; any exception, such as a missing or unconverted entry, shows the dialog and a long
     * toast, so nothing escapes to pressKey.
     */
    private void sendCode(int id){
        try {
            if (irTransmitter.hasIrEmitter()) {
                // A stored "38028,9019,4522,...," splits into the carrier in hertz followed by the
                // timing pattern. split drops the trailing empty string. An unmapped id gives
                // "null" and unparsed hex gives a single element; both fail in parseInt and end in
                // the catch blocks.
                final String[] splitString = String.valueOf(irCodes.get(id)).split(",");
                // One shorter than the split, because element 0 is the carrier, not a timing.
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

        // Only the first call inflates, wires the keys and creates the emitter. setupViews never
        // touches irTransmitter, so creating it afterwards is fine, and it is set before the
        // returned view can deliver a click.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            setupViews();
            ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            irTransmitter = IrEmitter.create(context);

            // Any exception from querying the emitter is swallowed so the view is still returned.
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
     * Drops the first word, reads the second as the carrier word, drops the two count words and
     * multiplies every remaining hex word by the carrier period, word × 0.241246. The counts are
     * ignored, so every listed pair is sent once. Example at 006D: 0157 is 343 and becomes 9019;
     * 00AC is 172 and becomes 4522. The output always ends with a comma.
     */
    protected String parseRawCode(String string) {
        // A string with fewer than four words makes a remove throw, and a non-hex word makes
        // parseInt throw; either way the input comes back unchanged.
        try {
            List<String> list = new ArrayList<>(Arrays.asList(string.split(" ")));
            list.remove(0);
            int frequencyCode = Integer.parseInt(list.remove(0), 16);
            list.remove(0);
            list.remove(0);
            for (int x = 0; x < list.size(); x++) {
                // The product is a double cut toward zero by the cast, so 0041 (65) gives 1709.23
                // and is stored as 1709.
                list.set(x, Integer.toString((int) (Integer.parseInt(list.get(x), 16) * frequencyCode * 0.241246)));
            }
            // The carrier goes in front as 1000000 over the period, 38028 at 006D. A carrier word
            // of 0000 throws nothing: every timing becomes 0, and the division gives infinity,
            // which the cast turns into Integer.MAX_VALUE.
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
     * Vibration follows whether or not sending worked, since sendCode handles its own failures and
     * anything else thrown there is dropped here.
     */
    public void pressKey(int id){
        try {
            sendCode(id);
        }catch (Exception e){

        }

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // API 26 and later take a one-shot VibrationEffect at default amplitude; older releases
        // use the plain duration overload.
        if(Build.VERSION.SDK_INT>=26){
            vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        }else{
            vibrator.vibrate(100);
        }
    }

    @Override
    public void onClick(View view) {
        // Each branch passes the id through unchanged, so it matches the irCodes key; a view
        // outside the six keys does nothing.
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
