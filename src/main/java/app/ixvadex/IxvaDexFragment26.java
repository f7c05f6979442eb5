/*
 * Shows a six-key infrared remote (power, volume, channel, OK) whose keys send fixed Pronto codes.
 * Only when the view is first created, initViews binds the buttons and converts each code once
 * with buildIrSignal into a "frequency,duration,..." string. It stores these in irCodes by view id
 * and registers this fragment as their click listener; the emitter is created afterwards. onClick
 * passes the view id to pressKey, which calls transmitCode to parse the stored string into a
 * carrier and an int pattern for the emitter, then vibrates for 100 ms. The view, codes and
 * emitter stay in fields and are reused when the view is requested again.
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

public class IxvaDexFragment26 extends Fragment implements View.OnClickListener {

    ImageView powerButton, volDownButton, volUpButton, channelUpButton, channelDownButton;
    Button okButton;
    IrEmitter irTransmitter;
    View rootView;
    NoIrDialogHelper errorNotifier;
    /**
     * Re-read from getActivity() on each onCreateView and used by pressKey and the error toasts,
     * so clicks rely on it being set.
     */
    Context context;
    /**
     * Raw SparseArray from view id to signal string. Its get returns Object, which transmitCode
     * turns into text with String.valueOf.
     */
    SparseArray irCodes;
    ConstraintLayout topLayout;

    private void initViews() {

        // Created before the views so every failure path in transmitCode has a dialog to show.
        errorNotifier = new NoIrDialogHelper(getActivity());

        // Each cast requires the layout to declare the id with that widget type. A missing id
        // leaves null and the listener calls below throw.
        powerButton = (ImageView) rootView.findViewById(R.id.power);
        volDownButton = (ImageView) rootView.findViewById(R.id.voldown);
        volUpButton = (ImageView) rootView.findViewById(R.id.volup);
        channelUpButton = (ImageView) rootView.findViewById(R.id.chanel_up);
        channelDownButton = (ImageView) rootView.findViewById(R.id.chanel_down);
        okButton = (Button) rootView.findViewById(R.id.pad_ok);

        topLayout = (ConstraintLayout) rootView.findViewById(R.id.top_layout);
        // Hides the top part of the inflated layout so only the keypad remains.
        topLayout.setVisibility(View.GONE);

        // Pronto hex codes for each button
        irCodes = new SparseArray();

        // Entries are stored already converted, e.g. "38028,8966,4496,552,...,". A code that fails
        // to convert is stored as its raw hex text and only fails when its key is pressed.
        irCodes.put(R.id.voldown, buildIrSignal("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0651 0155 0055 0015 0E4C"));

        irCodes.put(R.id.volup, buildIrSignal("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0651 0155 0055 0015 0E4C"));

        irCodes.put(R.id.chanel_up, buildIrSignal("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0651 0155 0055 0015 0E4C"));

        irCodes.put(R.id.chanel_down, buildIrSignal("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0651 0155 0055 0015 0E4C"));

        // This power code's length words are 0x0000 and 0x0024 rather than 0x0022 and 0x0002. Both
        // are discarded, so its words convert exactly like the other codes'.
        irCodes.put(R.id.power, buildIrSignal("0000 006D 0000 0024 0156 00AB 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0651 0156 0055 0015 04D7"));

        // OK uses 0x003F where the others use 0x0040: 63 × 26.2958 truncates to 1656 µs instead of
        // 1682.
        irCodes.put(R.id.pad_ok, buildIrSignal("0000 006D 0022 0002 0155 00AB 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 0015 0015 003F 0015 0651 0155 0055 0015 0E4C"));
        // All six keys point at onClick, which dispatches by id. A new key needs a code entry here
        // and a branch there.
        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        channelUpButton.setOnClickListener(this);
        channelDownButton.setOnClickListener(this);
        okButton.setOnClickListener(this);


    }

    /**
     * Looks up and sends one key's signal. Its catches stop any exception from reaching pressKey,
     * which has no handler of its own.
     */
    private void transmitCode(int id) {
        try {
            // With irTransmitter still null this throws NullPointerException, caught below as the
            // no-IR dialog and a toast.
            if (irTransmitter.hasIrEmitter()) {
                // First value is the carrier frequency, the rest is the pattern
                String signalStr=String.valueOf(irCodes.get(id));

                // The trailing comma produces no empty item because split drops trailing empties,
                // so the pattern length equals the number of converted words.
                String[]numbers=signalStr.split(",");
                int[]ints = new int[numbers.length-1];
                for(int i=0;i< ints.length;i++ ){
                    // A missing id gives the string "null", which fails parseInt just like
                    // unconverted hex text, and the generic catch reports it.
                    ints[i]=Integer.parseInt(numbers[i+1]);
                }

                // The carrier for these codes is 38028 Hz. The pattern values are on and off times
                // in microseconds, starting with an on time.
                irTransmitter.transmit(Integer.parseInt(numbers[0]),
                        ints
                );



            } else {
                Log.e("LOG", "not supported options");
                // No signal is sent, but pressKey still vibrates after this returns.
                errorNotifier.showNoIrDialog();
            }
        } catch (NullPointerException e) {
            errorNotifier.showNoIrDialog();
            // Both catch branches show the dialog and a toast, so a missing emitter object and a
            // malformed code look the same.
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            errorNotifier.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getActivity();

        // Builds the view, codes and emitter only once per fragment instance; later calls return
        // the cached view.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            // Runs before irTransmitter is set, which is allowed because initViews never uses it
            // and clicks cannot happen before the view is returned.
            initViews();

            ConsumerIrManager m_IR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);

            irTransmitter = IrEmitter.create(context);

            try {

                // An exception from the emitter query is swallowed here, so the frequency lookup
                // below is still attempted and the view is still returned.
                irTransmitter.hasIrEmitter();

            } catch (Exception e) {

            }


            // Any failure reading the carrier ranges is likewise swallowed.
            try {
                if (irTransmitter.hasIrEmitter()) {
                    ConsumerIrManager.CarrierFrequencyRange[] freqs = irTransmitter.getCarrierFrequencies();

                    for (ConsumerIrManager.CarrierFrequencyRange range : freqs) {
                        range.getMinFrequency();
                        range.getMaxFrequency();

                    }

                }


            } catch (Exception e) {

            }


        }


        return rootView;
    }


    // Converts a Pronto hex code into "frequency,duration,duration,..."
    protected String buildIrSignal(String data) {

        // If the split, any hex parse or a header remove throws, this unchanged hex text becomes
        // the result.
        String rawData = data;

        try {

            // Expects words separated by single spaces. An empty word from a doubled space fails
            // the hex parse and triggers the raw-text fallback.
            List<String> eData = new ArrayList<>(Arrays.asList(data.split(" ")));

            // Drop the leading format word
            eData.remove(0);

            // Carrier frequency word
            int freq = Integer.parseInt(eData.remove(0), 16);

            // Drop the two sequence lengths
            eData.remove(0);
            // The two length words are never compared with the number of words, so whatever
            // follows the header is converted in full.
            eData.remove(0);

            // Convert carrier pulses to microseconds
            for (int i = 0; i < eData.size(); i++)  {
                // One carrier period, freq * 0.241246 µs, per pulse: at 0x006D, 0x0155 = 341 gives
                // 8966, and 0x0E4C = 3660 gives 96242. Even 0xFFFF gives only 1723296, well within
                // int.
                eData.set(i, Integer.toString((int) (Integer.parseInt(eData.get(i), 16) * freq * 0.241246)  )        );
            }

            // Add frequency to beginning of list
            eData.add(0, Integer.toString((int) (1000000.0 / (freq * 0.241246))));

            // Rebuild the signal as a string
            rawData = "";
            // The frequency was prepended as (int)(1000000 / (109 × 0.241246)) = 38028. Each value
            // gets a trailing comma, giving text such as "38028,8966,4496,552,...,96242,".
            for (String s : eData) {
                rawData += s + ",";
            }
        } catch (Exception e) {

        }

        return rawData;
    }


    /**
     * No try here: this relies on transmitCode handling its own failures, so the vibration below
     * still runs after an error dialog.
     */
    public void pressKey(int id) {

        // The SDK level is read once and decides between the two vibrate calls below.
        int SDK_INT = Build.VERSION.SDK_INT;
        transmitCode(id);
        Vibrator pressVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // API 26 and later get a 100 ms one-shot VibrationEffect at default amplitude; older
        // releases use the plain millisecond overload.
        if (SDK_INT >= Build.VERSION_CODES.O) {
            pressVibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            pressVibrator.vibrate(100);
        }


    }


    @Override
    public void onClick(View view) {

        // The id is both the dispatch key and the irCodes key. Views outside these six ids are
        // ignored.
        int id = view.getId();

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
