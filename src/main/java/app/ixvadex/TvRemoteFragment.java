/*
 * Shows the same six-button remote layout as a companion screen, with its own set of longer Pronto
 * codes. On first inflation initViews hides the top layout, converts every code with
 * buildIrSequence into a "frequency,duration,..." string keyed by button view id, and registers
 * this fragment as each button's click listener. A click flows from onClick to pressKey to
 * transmitCode, which parses the stored string and sends it through the IrEmitter built in
 * onCreateView. Any failure shows the no-IR dialog and a toast, and pressKey still vibrates
 * briefly afterwards.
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

public class TvRemoteFragment extends Fragment implements View.OnClickListener {

    ImageView powerButton;
    ImageView volDownButton;
    ImageView volUpButton;
    ImageView channelUpButton;
    ImageView channelDownButton;
    Button okButton;

    /**
     * Stays null until the first onCreateView has run initViews. transmitCode relies on its
     * null-pointer catch for presses that arrive before that.
     */
    IrEmitter irTransmitter;

    NoIrDialogHelper errorNotifier;

    /**
     * Untyped SparseArray holding Strings. get returns Object, which is why transmitCode wraps it
     * in String.valueOf before splitting.
     */
    SparseArray irCodes;

    /**
     * Cached view tree. onCreateView inflates and initializes only when this is null, so repeated
     * view creation reuses listeners, codes and emitter.
     */
    View rootView;
    /**
     * Reassigned on each onCreateView from getActivity. pressKey's vibrator lookup and the toasts
     * use whatever was stored last.
     */
    Context context;
    ConstraintLayout topLayout;

    /**
     * Must run after rootView is set, since every lookup goes through it. Codes are converted here
     * once, at setup, rather than on every press.
     */
    private void initViews(){
        errorNotifier = new NoIrDialogHelper(getActivity());
        powerButton = rootView.findViewById(R.id.power);
        volDownButton = rootView.findViewById(R.id.voldown);
        volUpButton = rootView.findViewById(R.id.volup);
        channelUpButton = rootView.findViewById(R.id.chanel_up);
        channelDownButton = rootView.findViewById(R.id.chanel_down);
        okButton =  rootView.findViewById(R.id.pad_ok);
        topLayout = rootView.findViewById(R.id.top_layout);
        topLayout.setVisibility(View.GONE);

        irCodes = new SparseArray<String>();
        // Each string is converted eagerly. A malformed one is stored as its raw spaced text and
        // only fails later, when its button is pressed.
        irCodes.put(R.id.voldown, buildIrSequence("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0627 0156 0055 0015 0E4C"));
        irCodes.put(R.id.volup, buildIrSequence("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0626 0156 0055 0015 0E4C"));
        irCodes.put(R.id.chanel_up, buildIrSequence("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 0626 0156 0055 0015 0E4C"));
        irCodes.put(R.id.chanel_down, buildIrSequence("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0626 0156 0055 0015 0E4C"));
        irCodes.put(R.id.power, buildIrSequence("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 0626 0156 0055 0015 0E4C"));
        irCodes.put(R.id.pad_ok, buildIrSequence("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0627 0156 0055 0015 0E4C"));

        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        channelUpButton.setOnClickListener(this);
        channelDownButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    private void transmitCode(int keyCode){
        try {
            if (irTransmitter.hasIrEmitter()){
                // For an id with no entry, String.valueOf gives "null", which splits to one piece.
                // The int array is then empty, and parsing "null" throws, so the general handler
                // runs.
                String[] stringArray = String.valueOf(irCodes.get(keyCode)).split(",");
                int[] intArray = new int[stringArray.length-1];
                // Pieces from index 1 on become the pattern; piece 0 is read separately as the
                // carrier frequency.
                for(int i = 0; i < intArray.length; i++) intArray[i] = Integer.parseInt(stringArray[i+1]);
                irTransmitter.transmit(Integer.parseInt(stringArray[0]), intArray);
            }else{
                Log.e("LOG","not supported options");
                errorNotifier.showNoIrDialog();
            }
        }
        catch (NullPointerException e){
            // Reached when irTransmitter is null. Like the general handler, it shows the dialog
            // first and the toast second.
            errorNotifier.showNoIrDialog();
            Toast.makeText(context,getResources().getString(R.string.opps_something_went_wrong),Toast.LENGTH_LONG).show();
        }
        catch (Exception e){ errorNotifier.showNoIrDialog();
            Toast.makeText(context,getResources().getString(R.string.opps_something_went_wrong),Toast.LENGTH_LONG).show();}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getActivity();

        // The emitter and frequency query run only inside this branch, so a reused view keeps the
        // emitter from the first creation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            initViews();

            ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);

            // Created after initViews. The listeners are already attached, but no click can run
            // until this method returns.
            irTransmitter = IrEmitter.create(context);
            try {
                irTransmitter.hasIrEmitter();

                if (irTransmitter.hasIrEmitter()){
                    ConsumerIrManager.CarrierFrequencyRange[] freqs = irTransmitter.getCarrierFrequencies();
                    for (ConsumerIrManager.CarrierFrequencyRange range : freqs) {
                        range.getMinFrequency();
                        range.getMaxFrequency();
                    }
                }

            }
            catch (Exception e){  }

        }

        return rootView;
    }

    // Converts a Pronto hex code into "frequency,duration,duration,..." form.
    protected String buildIrSequence(String irCodeSequence) {
        // Four header words are consumed: the leading word is discarded, the second is kept as
        // freq, and the next two are discarded. The remaining words are scaled in place, both the
        // once sequence and the repeat sequence.
        try {
            List<String> commaList = new ArrayList<>(Arrays.asList(irCodeSequence.split(" ")));
            commaList.remove(0);
            // A frequency word of 0000 raises nothing. Every duration becomes 0, and 1000000d /
            // 0.0 is Infinity, which the int cast turns into 2147483647.
            int freq = Integer.parseInt(commaList.remove(0), 16);
            commaList.remove(0);
            commaList.remove(0);
            for (int i = 0; i < commaList.size(); i++) {
                // Each duration is its hex value times freq * 0.241246; for example at 006D "0010"
                // becomes (int) (16 * 109 * 0.241246) = 420.
                commaList.set(i, Integer.toString((int) (Integer.parseInt(commaList.get(i), 16) * freq * 0.241246)));
            }
            // The frequency is inserted after the loop so it is not scaled too. For example, a
            // word of 0x64 gives (int)(1000000 / (100 * 0.241246)) = 41451, truncated.
            commaList.add(0, Integer.toString((int) (1000000d / (freq * 0.241246d))));
            String ret = "";
            for (String aCommaList : commaList) {
                ret += aCommaList + ",";
            }
            // The result ends with a comma, e.g. "41451,385,"; transmitCode's split tolerates
            // that.
            return ret;
        }
        catch (Exception e){

        }
        // Fewer than four words or a non-hex word lands here, and the spaced input is returned as
        // is. transmitCode then cannot parse it and shows the error dialog.
        return irCodeSequence;
    }

    /**
     * Public entry for a press. transmitCode already catches everything it throws, so the
     * vibration below always follows an attempt.
     */
    public void pressKey(int keyCode) {

        try {

            transmitCode(keyCode);
        }
        catch (Exception e){}

        // Uses the context saved in onCreateView, so this needs the view to have been created
        // first.
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect was added in API 26. Below that, the older millisecond overload gives
        // the same 100 ms pulse.
        if (Build.VERSION.SDK_INT >= 26) {
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(100);
        }
    }

    /**
     * Dispatches on the clicked view's id. Each matched id is passed unchanged to pressKey, so the
     * view id doubles as the key into irCodes.
     */
    @Override
    public void onClick(View view) {
        int keyCode = view.getId();

        if (keyCode == R.id.power) {
            pressKey(R.id.power);
        } else if (keyCode == R.id.voldown) {
            pressKey(R.id.voldown);
        } else if (keyCode == R.id.volup){
            pressKey(R.id.volup);
        } else if (keyCode == R.id.chanel_up){
            pressKey(R.id.chanel_up);
        } else if (keyCode == R.id.chanel_down) {
            pressKey(R.id.chanel_down);
        } else if (keyCode ==  R.id.pad_ok) {
            pressKey(R.id.pad_ok);
        }
    }
}
