/*
 * Presents six remote keys and transmits a stored infrared pattern when one is tapped. The first
 * onCreateView inflates the layout and calls initViews, which binds the key views, hides the top
 * layout, fills irCodes by passing each hex code through buildIrCode, and sets the fragment as
 * every key's click listener; the emitter is created right after. A click goes onClick to pressKey
 * to sendIrCode, which splits the stored string into frequency and durations and hands them to
 * transmit, then pressKey vibrates. Missing hardware or any send error ends in the no-IR dialog,
 * with a toast for exceptions.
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

public class RemoteControlFragmentAlt extends Fragment implements View.OnClickListener {

    /**
     * Set from getActivity in every onCreateView; the toast in sendIrCode and the vibrator lookup
     * in pressKey depend on it, so no key may be handled before onCreateView.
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
     * Keyed by view id, each value holding "frequency,duration,...," text; get returns Object
     * because of the raw type, hence String.valueOf in sendIrCode.
     */
    SparseArray irCodes;
    /**
     * Created in onCreateView after initViews; sendIrCode checks hasIrEmitter on it before each
     * transmit.
     */
    IrEmitter irTransmitter;

    /**
     * Non-null after the first onCreateView, which stops later calls from inflating again or
     * rebuilding codes and listeners.
     */
    View rootView;

    /**
     * Relies on rootView already being inflated; listeners come last so irCodes is complete before
     * any click can arrive.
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
                buildIrCode("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 05FC 0155 0055 0015 0E4C"));

        irCodes.put(R.id.volup,
                buildIrCode("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 05FD 0155 0055 0015 0E4C"));

        irCodes.put(R.id.chanel_up,
                buildIrCode("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 05FC 0156 0055 0015 0E4C"));

        irCodes.put(R.id.chanel_down,
                buildIrCode("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 05FC 0156 0055 0015 0E4B"));

        irCodes.put(R.id.power,
                buildIrCode("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 05FE 0156 0055 0015 0E50"));

        irCodes.put(R.id.pad_ok,
                buildIrCode("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 0015 0015 06A6 0156 0055 0015 0E4B"));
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
                // The trailing comma from buildIrCode adds no empty field because String.split
                // discards trailing empty strings; with no entry for the id, the text "null" fails
                // parseInt and falls into the generic catch.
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
        // Later calls skip this block and return the first view, keeping its listeners, codes and
        // emitter.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            initViews();
            ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            irTransmitter = IrEmitter.create(context);

            // Exceptions from asking the emitter for its carrier ranges are ignored so view
            // creation still completes.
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

        // The first token is skipped, the second gives the first field, and the third and fourth
        // are skipped. The rest are hex times the second token * 0.241246, for example at 006D
        // "0015" is 21, giving 552, "003F" is 63, giving 1656, and "0E4C" is 3660, giving 96242.
        try {
            // At least four tokens are needed; fewer make a remove throw
            // IndexOutOfBoundsException, and non-hex or empty tokens make parseInt throw
            // NumberFormatException, both caught below.
            String[] array = sendIrData.split(" ");
            List<String> list = new ArrayList<>(Arrays.asList(array));
            list.remove(0);
            int freq = Integer.parseInt(list.remove(0), 16/*Hex*/);
            list.remove(0); list.remove(0);

            for (int i=0; i < list.size(); i++) {
                // Truncation by the int cast gives, at 006D, "0155" (341) as 8966, "00AB" (171) as
                // 4496, "05FC" (1532) as 40285, "0055" (85) as 2235 and "0E4B" (3659) as 96216.
                list.set(i,Integer.toString((int) (Integer.parseInt(list.get(i), 16) * freq * 0.241246)));
            }

            // Added at the front after scaling so it stays unscaled; 1000000 / (109 * 0.241246)
            // truncates to 38028, while a second token of 0000 divides by 0.0 and the cast turns
            // Infinity into 2147483647.
            list.add(0,Integer.toString((int) (1000000 / (freq * 0.241246))));

            sendIrData ="";

            // Appends a comma after each field, including the final one.
            for(String s:list)
                sendIrData+=s+",";

            return sendIrData;
        } catch (Exception e) {
            return sendIrData;
        }
    }

    /**
     * Sending comes first and the 100 ms vibration runs whatever its outcome, so feedback is given
     * on every press.
     */
    public void pressKey(int resId) {
        try {
            sendIrCode(resId);
        } catch (Exception e) {
        }
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // From API 26 a one-shot VibrationEffect at default amplitude is used; earlier versions
        // take the millisecond overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vib.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else vib.vibrate(100);
    }

    @Override
    public void onClick(View view) {
        // Only these six ids lead to pressKey, each with the id it matched; any other view's click
        // is ignored.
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
