/*
 * Drives a six-key infrared remote screen from fixed hex timing codes, one per key. On its first
 * view creation it inflates a shared layout, hides its top section and converts each code with
 * buildIrPattern into a comma-separated string of carrier frequency and microsecond durations.
 * Those strings are stored in irCodes by view id, and the fragment registers itself as the click
 * listener. A click goes from onClick to onButtonPressed to transmitCode, which parses the stored
 * string back to integers for IrEmitter and then vibrates briefly. If no emitter is reported, or
 * any step throws, the no-IR dialog appears instead.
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

public class RemoteFragmentA extends Fragment implements View.OnClickListener {

    /**
     * Reassigned to the host activity on every onCreateView call, even when the cached view is
     * reused; used later for system services and toasts.
     */
    Context context;

    /**
     * Cached across onCreateView calls: once it is non-null, the same view is returned and
     * setUpViews does not run again, so codes and listeners are set up once per fragment instance.
     */
    View rootView;

    /**
     * Maps a view id to the string built by buildIrPattern, for example "38028,552,...,". It is a
     * raw SparseArray, so get returns Object, which transmitCode turns into text with
     * String.valueOf.
     */
    SparseArray irCodes;
    /**
     * Null until onCreateView assigns it; a null here reaches transmitCode's NullPointerException
     * branch and shows the dialog and toast.
     */
    IrEmitter irEmitter;

    ImageView powerView;
    ImageView volUpView, volDownView, channelUpView, channelDownView;
    Button padOkButton;

    ConstraintLayout topLayout;

    /**
     * Used by transmitCode both when hasIrEmitter is false and after every caught exception.
     */
    NoIrDialogHelper feedbackHelper;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                   final Bundle savedInstanceState) {

        context = getActivity();

        // Guards against a second inflation and a second registration of listeners; later calls
        // skip straight to returning the cached view.
        if (rootView == null) {

            // Inflate and set up views
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);

            // Must run after inflation, because every control is looked up inside rootView.
            setUpViews();

            ConsumerIrManager consumerIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            irEmitter = IrEmitter.create(context);
            // Any exception from the emitter queries is swallowed, so a failing query never stops
            // the view from being returned.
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

        // Each entry is keyed by the same view id that onClick later forwards. A key with no entry
        // here ends up in transmitCode's failure path.
        irCodes = new SparseArray();
        irCodes.put(R.id.voldown, buildIrPattern(
                "0000 006D 0022 0002 0156 00AB 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 05FD 0156 0055 0015 0E4E"
        ));
        irCodes.put(R.id.volup, buildIrPattern(
                "0000 006D 0022 0002 0156 00AB 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 05FD 0156 0055 0015 0E4D"
        ));
        irCodes.put(R.id.chanel_up, buildIrPattern(
                "0000 006D 0022 0002 0156 00AB 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 05FD 0156 0055 0015 0E4D"
        ));
        irCodes.put(R.id.chanel_down, buildIrPattern(
                "0000 006D 0022 0002 0156 00AB 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 0015 0015 0015 0015 05FD 0156 0055 0015 0E4E"
        ));
        // The third and fourth words of this code differ from the other codes, but buildIrPattern
        // discards both, so it converts the same way.
        irCodes.put(R.id.power, buildIrPattern(
                "0000 006D 0000 0024 0156 00AB 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 05FD 0156 0055 0015 04D8"
        ));
        irCodes.put(R.id.pad_ok, buildIrPattern(
                "0000 006D 0022 0002 0156 00AB 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 0015 0015 05FD 0156 0055 0015 0E4E"
        ));
        // Listeners are attached only after every code is stored, so a click always finds irCodes
        // filled.
        powerView.setOnClickListener(this);
        volDownView.setOnClickListener(this);
        volUpView.setOnClickListener(this);
        channelUpView.setOnClickListener(this);
        channelDownView.setOnClickListener(this);
        padOkButton.setOnClickListener(this);
    }

    /**
     * Reverses buildIrPattern's output. Splitting "38028,552,8993," on commas gives
     * ["38028","552","8993"], because split drops the trailing empty piece. Element 0 is the
     * frequency, and the remaining two become the int pattern.
     */
    private void transmitCode(int keyCode) {

        try {
            if (irEmitter.hasIrEmitter()) {
                // For an id with no entry, get returns null and String.valueOf yields "null". The
                // array then has one element, buffCode is empty, and parseInt("null") throws
                // NumberFormatException into the generic catch.
                String rawCode = String.valueOf(irCodes.get(keyCode));
                String[] rawCodeArray = rawCode.split(",");
                int[] buffCode = new int[rawCodeArray.length - 1];
                for (int i = 0; i < buffCode.length; i++) {
                    buffCode[i] = Integer.parseInt(rawCodeArray[i + 1]);
                }
                // If buildIrPattern fell back to the raw hex, the string has no comma, so parsing
                // the whole space-separated string here throws and the toast path runs instead.
                irEmitter.transmit(Integer.parseInt(rawCodeArray[0]), buffCode);
            } else {
                Log.e("LOG", "not supported options");
                feedbackHelper.showNoIrDialog();
            }
        } catch (NullPointerException exc) {
            // Both catch branches act alike, showing the dialog plus a long toast, so a null
            // emitter and a parse failure look the same to the user.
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
     * Turns a space-separated hex code into "frequency,duration,...," with a trailing comma. On
     * any exception, such as a non-hex word or fewer than four words, it returns the input
     * unchanged.
     */
    protected String buildIrPattern(final String pattern) {

        try {

            // Copied into an ArrayList because the list returned by Arrays.asList is fixed-size,
            // and remove on it would throw.
            List<String> intList = new ArrayList<String>(Arrays.asList(pattern.split(" ")));

            // Trash first value
            intList.remove(0);

            // Read frequency code
            final int frequencyCode = Integer.parseInt(intList.remove(0), 16);

            // Trash next 2 values
            intList.remove(0);
            // The dropped words do not bound the loop below; every word after them is converted,
            // however many there are.
            intList.remove(0);

            // Convert all values to microseconds
            for (int i = 0; i < intList.size(); i++) {
                // Every remaining word is scaled by the carrier period, frequencyCode * 0.241246.
                // For example at 006D 0015 is 21, giving 552, and 0156 is 342, giving 8993.
                intList.set(i, Integer.toString((int) (Integer.parseInt(intList.get(i), 16) * frequencyCode * 0.241246)));
            }

            // Add frequency
            double x = 1000;
            double y = 1000;
            // Same factor, inverted: at 006D, 109 * 0.241246 is about 26.2958, and 1000000 /
            // 26.2958 is about 38028.9, truncated to 38028.
            double result = (x * y) / (frequencyCode * 0.241246);
            // Inserted at index 0 only after the loop, so it is never scaled as a duration, and
            // transmitCode reads it from that position.
            intList.add(0, Integer.toString((int) result));

            // Build result
            StringBuilder codeBuffer = new StringBuilder();
            for (String code : intList) {
                // Every value, including the last, gets a trailing comma; transmitCode relies on
                // split dropping the final empty field.
                codeBuffer.append(code).append(',');
            }

            return codeBuffer.toString();
        } catch (Exception e) {
            // The fallback keeps the raw hex text, which transmitCode cannot split into numbers
            // for codes like these, so the error dialog and toast appear instead of a
            // transmission.
            return pattern;
        }
    }

    /**
     * The vibration follows the transmit attempt whatever its outcome: transmitCode handles its
     * own errors and the empty catch absorbs anything left.
     */
    public void onButtonPressed(int keyListener) {
        try {
            transmitCode(keyListener);
        } catch (Exception e) {
        }
        Vibrator vibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect exists from API 26; older releases use vibrate(long). Both vibrate for
        // 100 ms.
        if (Build.VERSION.SDK_INT >= 26) {
            vibe.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibe.vibrate(100);
        }

    }

    @Override
    public void onClick(View v) {
        // Each known id is forwarded unchanged. Any other id falls through, so nothing is sent and
        // there is no vibration.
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
