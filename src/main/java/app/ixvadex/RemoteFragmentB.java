/*
 * Presents the same six infrared keys over a shared remote layout, with its own fixed hex timing
 * code per key. On first view creation it hides the top section and converts each code with
 * buildIrPattern into a string of carrier frequency followed by microsecond durations. It keys
 * those strings by view id and registers itself for clicks; later creations reuse the cached view.
 * A tap flows through onClick and onButtonPressed into transmitCode, which parses the stored
 * string, sends it through IrEmitter and then gives a 100 ms vibration. If the hardware is missing
 * or an exception is thrown, the no-IR dialog appears, with a toast for exceptions.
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

public class RemoteFragmentB extends Fragment implements View.OnClickListener {

    /**
     * Taken from getActivity on each onCreateView, including when the cached view is reused;
     * transmitCode and onButtonPressed read it later.
     */
    Context context;

    /**
     * Holds the one inflated layout; its non-null value is what makes later onCreateView calls
     * skip inflation and setup.
     */
    View rootView;

    /**
     * Maps a view id to comma-separated frequency and durations. It is a raw SparseArray, so
     * values come back as Object and are turned into text by String.valueOf.
     */
    SparseArray irCodes;
    /**
     * Assigned only inside the first-creation branch; a null here surfaces in transmitCode as a
     * NullPointerException, handled like any other failure.
     */
    IrEmitter irEmitter;

    ImageView powerView;
    ImageView volUpView, volDownView, channelUpView, channelDownView;
    Button padOkButton;

    ConstraintLayout topLayout;

    /**
     * Created before any listener is registered, so every click path that reaches transmitCode can
     * show its dialog.
     */
    NoIrDialogHelper feedbackHelper;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                   final Bundle savedInstanceState) {

        context = getActivity();

        // Setup happens once per fragment instance; later calls hand back the same view without
        // rebuilding codes or listeners.
        if (rootView == null) {

            // Inflate and set up views
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);

            setUpViews();

            ConsumerIrManager consumerIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            irEmitter = IrEmitter.create(context);
            // Failures while querying the emitter are ignored, so view creation always completes
            // with rootView.
            try {
                irEmitter.hasIrEmitter();
                if (irEmitter.hasIrEmitter()) {
                    android.hardware.ConsumerIrManager.CarrierFrequencyRange[] cfrArr = irEmitter.getCarrierFrequencies();
                    for (android.hardware.ConsumerIrManager.CarrierFrequencyRange r : cfrArr) {
                        r.getMinFrequency();
                        r.getMaxFrequency();
                    }
                }
            } catch (Exception exc) {

            }

        }

        return rootView;

    }

    private void setUpViews() {


        feedbackHelper = new NoIrDialogHelper(getActivity());

        powerView = (ImageView) rootView.findViewById(R.id.power);
        volDownView = (ImageView) rootView.findViewById(R.id.voldown);
        volUpView = (ImageView) rootView.findViewById(R.id.volup);
        channelUpView = (ImageView) rootView.findViewById(R.id.chanel_up);
        channelDownView = (ImageView) rootView.findViewById(R.id.chanel_down);

        padOkButton = rootView.findViewById(R.id.pad_ok);

        topLayout = rootView.findViewById(R.id.top_layout);

        topLayout.setVisibility(View.GONE);

        // Codes are converted once here, not on each click. A key sends something only if its
        // stored id matches what onClick forwards for it.
        irCodes = new SparseArray();
        irCodes.put(R.id.voldown, buildIrPattern(
                "0000 006D 0022 0002 0155 00AA 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 05E9 0155 0055 0015 0E3D"
        ));
        irCodes.put(R.id.volup, buildIrPattern(
                "0000 006D 0022 0002 0155 00AA 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 05E9 0155 0055 0015 0E3D"
        ));
        irCodes.put(R.id.chanel_up, buildIrPattern(
                "0000 006D 0022 0002 0155 00AA 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 05E9 0155 0055 0015 0E3D"
        ));
        irCodes.put(R.id.chanel_down, buildIrPattern(
                "0000 006D 0022 0002 0155 00AA 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 05E9 0155 0055 0015 0E3D"
        ));
        irCodes.put(R.id.power, buildIrPattern(
                "0000 006D 0022 0002 0155 00AA 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 05E9 0155 0055 0015 0E3D"
        ));
        irCodes.put(R.id.pad_ok, buildIrPattern(
                "0000 006D 0022 0002 0155 00AA 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 05EA 0155 0055 0015 0E3D"
        ));
        // Registration comes last, after all six codes are in irCodes.
        powerView.setOnClickListener(this);
        volDownView.setOnClickListener(this);
        volUpView.setOnClickListener(this);
        channelUpView.setOnClickListener(this);
        channelDownView.setOnClickListener(this);
        padOkButton.setOnClickListener(this);
    }

    /**
     * Splits "38028,8966,1656," on commas into ["38028","8966","1656"], with the empty tail
     * dropped by split. The first becomes the frequency argument, and the other two become the
     * pattern passed to transmit.
     */
    private void transmitCode(int keyCode) {

        try {
            if (irEmitter.hasIrEmitter()) {
                // An id with no stored code becomes the text "null". That gives a one-element
                // array and an empty buffCode, and parsing "null" throws NumberFormatException
                // into the generic catch.
                String rawCode = String.valueOf(irCodes.get(keyCode));
                String[] rawCodeArray = rawCode.split(",");
                int[] buffCode = new int[rawCodeArray.length - 1];
                for (int i = 0; i < buffCode.length; i++) {
                    buffCode[i] = Integer.parseInt(rawCodeArray[i + 1]);
                }
                // Raw hex left by buildIrPattern's fallback has no commas, so this parse of the
                // whole string fails and the error path runs instead of a transmission.
                irEmitter.transmit(Integer.parseInt(rawCodeArray[0]), buffCode);
            } else {
                Log.e("LOG", "not supported options");
                feedbackHelper.showNoIrDialog();
            }
        } catch (NullPointerException exc) {
            // Null-pointer exceptions and all other exceptions get identical handling: the no-IR
            // dialog and a long toast.
            feedbackHelper.showNoIrDialog();
            Toast.makeText(context,
                    getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();

        } catch (Exception exception) {

            feedbackHelper.showNoIrDialog();
            Toast.makeText(context,
                    getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Produces "frequency,d1,d2,...," with a comma after every value. Any exception, such as a
     * word that is not hex or a string with fewer than four words, returns the input as given.
     */
    protected String buildIrPattern(final String pattern) {

        try {

            // A resizable copy is needed, since remove is not supported on the fixed-size list
            // that Arrays.asList returns.
            List<String> intList = new ArrayList<String>(Arrays.asList(pattern.split(" ")));

            // Trash first value
            intList.remove(0);

            // Read frequency code
            final int frequencyCode = Integer.parseInt(intList.remove(0), 16);

            // Trash next 2 values
            intList.remove(0);
            // After these removals the list holds only durations. How many there are comes from
            // the string itself, not from the discarded words; for example, 0155 becomes 341 *
            // 26.2958, truncated to 8966.
            intList.remove(0);

            // Convert all values to microseconds
            for (int i = 0; i < intList.size(); i++) {
                // The factor frequencyCode * 0.241246 is applied to every duration. For example at
                // 006D 00AA is 170, giving 4470, and 0055 is 85, giving 2235.
                intList.set(i, Integer.toString((int) (Integer.parseInt(intList.get(i), 16) * frequencyCode * 0.241246)));
            }

            // Add frequency
            double x = 1000;
            double y = 1000;
            // At 006D the factor is 109 * 0.241246, about 26.2958, so 1000000 / 26.2958 is about
            // 38028.9, cast down to 38028.
            double result = (x * y) / (frequencyCode * 0.241246);
            // Added at the front only after the loop, so it is not itself scaled as a duration.
            intList.add(0, Integer.toString((int) result));

            // Build result
            StringBuilder codeBuffer = new StringBuilder();
            for (String code : intList) {
                // The trailing comma after the final value is harmless, because String.split
                // discards trailing empty strings.
                codeBuffer.append(code).append(',');
            }

            return codeBuffer.toString();
        } catch (Exception e) {
            // transmitCode cannot parse returned multi-word hex text, so such a key ends in the
            // dialog and toast.
            return pattern;
        }
    }

    /**
     * transmitCode deals with its own failures and this empty catch absorbs anything else, so the
     * vibration below follows every press.
     */
    public void onButtonPressed(int keyListener) {
        try {
            transmitCode(keyListener);
        } catch (Exception e) {
        }
        Vibrator vibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // API 26 added VibrationEffect; before it, the plain vibrate call with 100 ms is used.
        if (Build.VERSION.SDK_INT >= 26) {
            vibe.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibe.vibrate(100);
        }

    }

    @Override
    public void onClick(View v) {
        // Forwards the clicked view's id only when it is one of the six keys; any other id
        // triggers neither a transmission nor a vibration.
        int id = v.getId();

        if (id == R.id.power) {
            onButtonPressed(R.id.power);
        } else if (id == R.id.voldown) {
            onButtonPressed(R.id.voldown);
        } else if (id == R.id.volup) {
            onButtonPressed(R.id.volup);
        } else if (id == R.id.chanel_up) {
            onButtonPressed(R.id.chanel_up);
        } else if (id == R.id.chanel_down) {
            onButtonPressed(R.id.chanel_down);
        } else if (id == R.id.pad_ok) {
            onButtonPressed(R.id.pad_ok);
        }
    }
}
