/*
 * Builds a six-key infrared remote screen and sends a fixed IR pattern when a key is tapped. On
 * the first onCreateView the layout is inflated once. setUpButtons then converts each key's hex
 * code string with buildIrSignal into a comma-separated list of decimal numbers, stores it in
 * irCodes under that key's view id, and registers the fragment as the click listener. A tap goes
 * through onClick to sendKeyWithVibration, which calls transmitCode to split the stored string,
 * send the first number as the frequency and the rest as the pattern through irEmitter, and then
 * vibrates. When no emitter is reported or a step throws, the no-IR dialog is shown instead.
 */
package app.ixvadex;

import android.content.Context;
import android.hardware.ConsumerIrManager;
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

public class IxvaDexFragmentOne2
        extends Fragment
        implements View.OnClickListener {

    /**
     * Reassigned from getActivity() on every onCreateView call and used for the error toasts and
     * the vibrator service.
     */
    Context context;

    /**
     * Inflated only once and then reused: later onCreateView calls return this same view, so
     * buttons and codes are set up only the first time.
     */
    View rootView;
    ConstraintLayout topLayout;
    ImageView channelUpButton, channelDownButton, volUpButton, volDownButton, powerButton;
    Button okButton;
    NoIrDialogHelper feedback;

    IrEmitter irEmitter;

    /**
     * Raw SparseArray keyed by button view id; each value is the comma-separated string from
     * buildIrSignal, read back through String.valueOf in transmitCode.
     */
    SparseArray irCodes;

    /**
     * Must run after rootView is inflated, because every lookup goes through it; the casts expect
     * these ids to be ImageViews, a Button and a ConstraintLayout in the layout.
     */
    private void setUpButtons() {
        // feedback shown when the device cannot transmit IR
        feedback = new NoIrDialogHelper(getActivity());
        powerButton = (ImageView) rootView.findViewById(R.id.power);
        volDownButton = (ImageView) rootView.findViewById(R.id.voldown);
        volUpButton = (ImageView) rootView.findViewById(R.id.volup);
        channelUpButton = (ImageView) rootView.findViewById(R.id.chanel_up);
        channelDownButton = (ImageView) rootView.findViewById(R.id.chanel_down);
        okButton = (Button) rootView.findViewById(R.id.pad_ok);
        topLayout = (ConstraintLayout) rootView.findViewById(R.id.top_layout);
        // The top_layout block of the inflated layout is hidden on this screen.
        topLayout.setVisibility(View.GONE);

        // Each code is converted once here, so a tap only splits and parses the prepared string;
        // every id given a listener below also gets an entry.
        irCodes = new SparseArray<>();
        irCodes.put(R.id.voldown, buildIrSignal("0000 006E 0022 0002 0156 00AB 0016 0015 0015 0015 0016 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0016 0015 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 05F6 0156 0055 0015 05F6"));

        irCodes.put(R.id.volup, buildIrSignal("0000 006E 0022 0002 0155 00AB 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0016 003F 0016 0015 0016 0015 0015 0016 0015 0015 0016 0015 0016 0015 0015 0040 0015 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 05F3 0156 0055 0015 05F3"));

        irCodes.put(R.id.chanel_up, buildIrSignal("0000 006D 0022 0002 0157 00AB 0015 0016 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 05F7 0156 0055 0015 0E45"));

        irCodes.put(R.id.chanel_down, buildIrSignal("0000 006D 0022 0002 0156 00AB 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0015 0040 0015 0040 0015 0040 0015 0016 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 05F8 0156 0055 0015 0E46"));

        irCodes.put(R.id.power, buildIrSignal("0000 006D 0022 0002 0157 00AB 0016 0015 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0016 0015 0040 0015 0040 0015 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 0015 0016 003F 0016 0015 0016 003F 0015 0016 0015 0015 0016 0015 0016 0015 0015 0040 0015 0015 0016 003F 0016 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 05F8 0156 0055 0016 05F8"));

        irCodes.put(R.id.pad_ok, buildIrSignal("0000 006D 0022 0002 0157 00AB 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0016 0015 0015 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0040 0015 0040 0015 0040 0015 05F9 0156 0055 0015 0E46"));

        // All six keys share this fragment's onClick, which dispatches by the clicked view's id.
        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        channelUpButton.setOnClickListener(this);
        channelDownButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }


    /**
     * Looks up the prepared string for a view id and sends it; for example the power string begins
     * "38028,9019,", so frequency 38028 is sent with a pattern that starts with 9019.
     */
    private void transmitCode(int code) {
        try {
            if (irEmitter.hasIrEmitter()) {
                // A missing key yields the text "null" here, which fails to parse and lands in the
                // generic catch below.
                String pattern = String.valueOf(irCodes.get(code));

                // The trailing comma left by buildIrSignal produces no empty last field, because
                // String.split drops trailing empty strings.
                String[] patternArray = pattern.split(",");
                int freqency = Integer.parseInt(patternArray[0]);

                // Everything after the first field becomes the pattern; a string with only one
                // field gives an empty array.
                int[] features = new int[patternArray.length - 1];
                for (int i = 0; i < features.length; i++) {
                    features[i] = Integer.parseInt(patternArray[i + 1]);
                }
                irEmitter.transmit(freqency, features);
            } else {
                Log.e("LOG", "not supported options");
                feedback.showNoIrDialog();
            }
        } catch (NullPointerException e) {
            feedback.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        } catch (Exception r) {
            feedback.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        // Set before the rootView check, so it is refreshed even when the cached view is returned.
        context = this.getActivity();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            // setUpButtons runs before irEmitter is assigned; transmitCode reads irEmitter only on
            // a tap, which comes after this method has finished.
            setUpButtons();

        /*get an instance to the systems ConsumerIrManager*/
            ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);

            irEmitter = IrEmitter.create(context);

            // Any exception from querying the emitter is swallowed, so the view is still returned.
            try {
                irEmitter.hasIrEmitter();
                if (irEmitter.hasIrEmitter()) {
                    for (ConsumerIrManager.CarrierFrequencyRange range : irEmitter.getCarrierFrequencies()) {

                        range.getMinFrequency();// values are read but not used
                        range.getMaxFrequency();

                    }
                }
            }
            catch (Exception e){

            }
        }
        return rootView;
    }


    /*converts a space-separated hex IR code into a comma-separated frequency and pulse list*/
    protected String buildIrSignal(String irUeisScantTestValue) {
        // Starts as the input, so a parse failure returns the unconverted hex text; transmitCode
        // then fails to parse it and reports the error.
        String irPattern = irUeisScantTestValue;
        try {

            // Copied into an ArrayList because the fixed-size list from Arrays.asList does not
            // support remove.
            List<String> irUeisCodeParams = new ArrayList<String>(Arrays.asList(irUeisScantTestValue.split(" ")));
            // The four header words are removed in order: the first is discarded, the second is
            // parsed as freq, and the third and fourth are discarded.
            irUeisCodeParams.remove(0);
            // Parsed as hex: 006D gives 109 and 006E gives 110; a string with fewer than four
            // words makes remove throw, which leaves irPattern as the input.
            int freq = Integer.parseInt(irUeisCodeParams.remove(0), 16);
            irUeisCodeParams.remove(0);
            irUeisCodeParams.remove(0);

            // Every remaining hex word is multiplied by freq * 0.241246, e.g. "0010" at 006D is
            // 420.
            for (int i = 0; i < irUeisCodeParams.size(); i++)
                irUeisCodeParams.set(i, Integer.toString((int) (Integer.parseInt(irUeisCodeParams.get(i), 16) * freq * 0.241246)));

            // Depends only on freq and is placed first, where transmitCode passes it as the
            // frequency: for 109, 1E06 / 26.2958 truncates to 38028, and for 110 it gives 37683.
            int period = (int) (1E06 / (freq * 0.241246));

            irUeisCodeParams.add(0, Integer.toString(period));

            // Every value gets a trailing comma, including the last one, so the result looks like
            // "38028,9019,...,".
            irPattern = "";
            for (String s : irUeisCodeParams) {
                irPattern += s + ",";
            }
        } catch (Exception r) {

        }

        return irPattern;
    }

    /*send code and make vibrations - to allow users to know if button was sent*/
    public void sendKeyWithVibration(int buttonId) {
        // Any exception escaping transmitCode is ignored, so the vibration below runs whether or
        // not a signal was sent.
        try {
            transmitCode(buttonId);
        } catch (Exception r) {

        }

        // VibrationEffect exists only from API 26 (O); older releases fall back to the vibrate
        // overload that takes milliseconds.
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate for 100 milliseconds
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        else
            v.vibrate(100);
    }

    @Override
    public void onClick(View v) {
        // Each branch passes the clicked view's own id, which is also its irCodes key; a click
        // from any other id does nothing.
        int id = v.getId();
        if (id == R.id.power) {
            sendKeyWithVibration(R.id.power);

        } else if (id == R.id.voldown) {
            sendKeyWithVibration(R.id.voldown);

        } else if (id == R.id.volup) {
            sendKeyWithVibration(R.id.volup);

        } else if (id == R.id.chanel_up) {
            sendKeyWithVibration(R.id.chanel_up);

        } else if (id == R.id.chanel_down) {
            sendKeyWithVibration(R.id.chanel_down);

        } else if (id == R.id.pad_ok) {
            sendKeyWithVibration(R.id.pad_ok);

        }
    }
}
