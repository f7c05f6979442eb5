/*
 * Shows a six-key infrared remote and sends a fixed code for each key through an IrEmitter.
 * onCreateView inflates the layout once, then initViews finds the key views, hides the top layout,
 * converts each hex code with buildIrCode into a comma separated string stored in irCodes under
 * the key's view id, and registers the fragment as click listener. onClick passes the clicked id
 * to pressKey, which calls sendIrCode to parse that string into a carrier frequency and a pattern
 * for transmit, then vibrates for 100 ms. Send failures show the no-IR dialog and a toast instead
 * of propagating.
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

import com.efs.universal.tv.remote.alltvremote.control.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ir.IrEmitter;
import app.ir.NoIrDialogHelper;

public class RemoteControlFragment extends Fragment implements View.OnClickListener {

    /**
     * Refreshed from getActivity on each onCreateView call; sendIrCode and pressKey use it for the
     * toast and the vibrator, so they rely on onCreateView having run first.
     */
    Context context;
    Button padOkButton;
    ConstraintLayout topLayout;
    NoIrDialogHelper errorReporter;

    ImageView CHANNEL_UP;
    ImageView VOL_UP;
    ImageView VOL_DOWN;
    ImageView POWER;
    ImageView CHANNEL_DOWN;

    /**
     * Maps a key's view id to the string built by buildIrCode; the raw type makes get return
     * Object, which sendIrCode turns into text with String.valueOf.
     */
    SparseArray irCodes;
    /**
     * Assigned in onCreateView after initViews, and every send asks it hasIrEmitter before
     * transmitting.
     */
    IrEmitter irTransmitter;

    /**
     * Kept across onCreateView calls so inflation, code building and listener setup happen once
     * per fragment instance.
     */
    View rootView;

    /**
     * Must run after rootView is inflated because every lookup goes through it; listeners are
     * registered last, so no click reaches pressKey before irCodes is filled.
     */
    private void initViews() {
        errorReporter = new NoIrDialogHelper(getActivity());
        POWER = rootView.findViewById(R.id.power);
        VOL_DOWN = rootView.findViewById(R.id.voldown);
        VOL_UP = rootView.findViewById(R.id.volup);
        CHANNEL_UP = rootView.findViewById(R.id.chanel_up);
        CHANNEL_DOWN = rootView.findViewById(R.id.chanel_down);

        padOkButton = rootView.findViewById(R.id.pad_ok);
        topLayout = rootView.findViewById(R.id.top_layout);
        topLayout.setVisibility(View.GONE);

        irCodes = new SparseArray();
        irCodes.put(R.id.voldown,
                buildIrCode("0000 006D 0000 0022 0156 00AC 0014 0040 0014 0040 0014 0040 0014 0014 0014 0040 0014 0040 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0014 0014 0014 0014 0014 0014 0040 0014 0014 0014 0040 0014 0014 0014 0014 0014 0040 0014 0014 0014 0014 0014 0040 0014 0040 0014 0014 0014 0040 0014 0040 0014 0014 0014 0040 0014 0040 0014 0014 0014 05E3"));

        irCodes.put(R.id.volup,
                buildIrCode("0000 006D 0000 0022 0156 00AC 0014 0040 0014 0040 0014 0040 0014 0014 0014 0040 0014 0040 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0014 0014 0014 0014 0014 0014 0040 0014 0040 0014 0014 0014 0014 0014 0014 0014 0040 0014 0014 0014 0014 0014 0040 0014 0014 0014 0040 0014 0040 0014 0040 0014 0014 0014 0040 0014 0040 0014 0014 0014 05E3"));

        irCodes.put(R.id.chanel_up,
                buildIrCode("0000 006D 0000 0022 0156 00AC 0014 0040 0014 0040 0014 0040 0014 0014 0014 0040 0014 0040 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0014 0014 0014 0014 0014 0014 0040 0014 0040 0014 0040 0014 0014 0014 0014 0014 0040 0014 0014 0014 0014 0014 0040 0014 0014 0014 0014 0014 0040 0014 0040 0014 0014 0014 0040 0014 0040 0014 0014 0014 05E3"));

        irCodes.put(R.id.chanel_down,
                buildIrCode("0000 006D 0000 0022 0156 00AC 0014 0040 0014 0040 0014 0040 0014 0014 0014 0040 0014 0040 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0014 0014 0014 0014 0014 0014 0040 0014 0014 0014 0014 0014 0040 0014 0014 0014 0040 0014 0014 0014 0014 0014 0040 0014 0040 0014 0040 0014 0014 0014 0040 0014 0014 0014 0040 0014 0040 0014 0014 0014 05E3"));

        irCodes.put(R.id.power,
                buildIrCode("0000 006D 0000 0022 0156 00AC 0014 0040 0014 0040 0014 0040 0014 0014 0014 0040 0014 0040 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0014 0014 0014 0014 0014 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0040 0014 0040 0014 0040 0014 0040 0014 0040 0014 0040 0014 0040 0014 0014 0014 05E3"));

        irCodes.put(R.id.pad_ok,
                buildIrCode("0000 006D 0000 0022 0156 00AC 0014 0040 0014 0040 0014 0040 0014 0014 0014 0040 0014 0040 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0014 0014 0014 0014 0014 0014 0040 0014 0014 0014 0014 0014 0040 0014 0040 0014 0014 0014 0014 0014 0014 0014 0040 0014 0040 0014 0040 0014 0014 0014 0014 0014 0040 0014 0040 0014 0040 0014 0014 0014 05E3"));
        POWER.setOnClickListener(this);
        VOL_DOWN.setOnClickListener(this);
        VOL_UP.setOnClickListener(this);
        CHANNEL_UP.setOnClickListener(this);
        CHANNEL_DOWN.setOnClickListener(this);
        padOkButton.setOnClickListener(this);
    }

    private void sendIrCode(int buttonId) {
        try {
            if (irTransmitter.hasIrEmitter()) {
                int freq; int[] pattern;
                // Splitting on "," tolerates the trailing comma from buildIrCode because
                // String.split drops trailing empty strings, so "38028,525,1682," yields frequency
                // 38028 and a two-value pattern; an id with no entry gives the text "null", whose
                // parse throws into the generic catch.
                String[] p = String.valueOf(irCodes.get(buttonId)).split(",");
                freq = Integer.parseInt(p[0]);
                pattern = new int[p.length-1];
                for (int i = 0; i < pattern.length; i++) pattern[i] = Integer.parseInt(p[i + 1]);
                irTransmitter.transmit(freq, pattern);
            } else {
                Log.e("LOG", "not supported options");
                errorReporter.showNoIrDialog();
            }
        } catch (NullPointerException e) {
            errorReporter.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            errorReporter.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // On a repeated call the cached view is returned as is, keeping the views, codes and
        // emitter from the first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            initViews();
            ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            irTransmitter = IrEmitter.create(context);

            // Any exception while querying the emitter is swallowed so the view is still returned.
            try {
                irTransmitter.hasIrEmitter();
                if (irTransmitter.hasIrEmitter()) {
                    for (ConsumerIrManager.CarrierFrequencyRange range : irTransmitter.getCarrierFrequencies()) {
                        range.getMinFrequency();
                        range.getMaxFrequency();
                    }
                }
            } catch (Exception e) {
            }
        }
        return rootView;
    }

    // Turns a space separated hex code into "frequency,duration,duration,...,"
    protected String buildIrCode(String sendIrData) {

        // Token 1 is dropped, token 2 sets the first field, and tokens 3 and 4 are dropped. Every
        // remaining token becomes its hex value times token 2 * 0.241246, for example at 006D
        // "0014" is 20, giving 525, and "0040" is 64, giving 1682.
        try {
            // Needs at least four tokens; with fewer, a remove throws IndexOutOfBoundsException,
            // and a non-hex or empty token (from a double space) throws NumberFormatException,
            // both ending in the catch.
            String[] array = sendIrData.split(" ");
            List<String> list = new ArrayList<>(Arrays.asList(array));
            list.remove(0);
            int freq = Integer.parseInt(list.remove(0), 16/*Hex*/);
            list.remove(0); list.remove(0);

            for (int i=0; i < list.size(); i++) {
                // The int cast truncates, so "0156" (342) gives 8993, "00AC" (172) gives 4522 and
                // "05E3" (1507) gives 39627.
                list.set(i,Integer.toString((int) (Integer.parseInt(list.get(i), 16) * freq * 0.241246)));
            }

            // Inserted at index 0 only after the loop so it is not scaled like the durations; with
            // 006D, 1000000 / (109 * 0.241246) = 1000000 / 26.295814 truncates to 38028, and a
            // second token of 0000 would divide by 0.0, giving Infinity, which the cast turns into
            // 2147483647.
            list.add(0,Integer.toString((int) (1000000 / (freq * 0.241246))));

            sendIrData ="";

            // Every field, the last included, gets a trailing comma.
            for(String s:list)
                sendIrData+=s+",";

            return sendIrData;
        } catch (Exception e) {
            return sendIrData;
        }
    }

    /**
     * The send is tried first and the vibration follows whether or not it worked, so each press
     * gives 100 ms of feedback.
     */
    public void pressKey(int resId) {
        try {
            sendIrCode(resId);
        } catch (Exception e) {
        }
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // API 26 and later use a one-shot VibrationEffect at the default amplitude; older devices
        // use the plain millisecond overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vib.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else vib.vibrate(100);
    }

    @Override
    public void onClick(View view) {
        // Each branch forwards the id it matched, so only these six views trigger a send and
        // clicks from any other view do nothing.
        if (view.getId() == R.id.power) {
            pressKey(R.id.power);
        } else if (view.getId() == R.id.voldown) {
            pressKey(R.id.voldown);
        } else if (view.getId() == R.id.volup) {
            pressKey(R.id.volup);
        } else if (view.getId() == R.id.chanel_up) {
            pressKey(R.id.chanel_up);
        } else if (view.getId() == R.id.chanel_down) {
            pressKey(R.id.chanel_down);
        } else if (view.getId() == R.id.pad_ok) {
            pressKey(R.id.pad_ok);
        }
    }
}
