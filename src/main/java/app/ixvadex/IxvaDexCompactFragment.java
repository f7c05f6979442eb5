/*
 * Shows a six-key infrared remote (power, volume, channel, OK) that sends fixed Pronto codes when
 * a key is tapped. Only on the first view creation, initViews binds the buttons and converts each
 * Pronto hex string through buildIrSignal into a "frequency,duration,..." string. It stores these
 * in irCodes under the button's view id and makes the fragment every button's click listener. Taps
 * go onClick, then pressKey, then transmitCode, which parses the string back into a carrier and an
 * int pattern for the emitter. pressKey then vibrates for 100 ms whether or not the send
 * succeeded.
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

public class IxvaDexCompactFragment extends Fragment implements View.OnClickListener {

    ImageView powerButton, volDownButton, volUpButton, channelUpButton, channelDownButton;
    Button okButton;
    IrEmitter irTransmitter;
    View rootView;
    NoIrDialogHelper errorNotifier;
    /**
     * Refreshed from getActivity() each time the view is requested; toasts and the vibrator lookup
     * rely on it.
     */
    Context context;
    /**
     * Maps a view id to its converted signal string, or to the raw hex text if buildIrSignal
     * failed on that code.
     */
    SparseArray irCodes;
    ConstraintLayout topLayout;

    private void initViews() {

        errorNotifier = new NoIrDialogHelper(getActivity());

        // The casts assume the inflated layout declares these ids with these widget types.
        // Otherwise a ClassCastException is thrown here, or a NullPointerException when the
        // listeners are set.
        powerButton = (ImageView) rootView.findViewById(R.id.power);
        volDownButton = (ImageView) rootView.findViewById(R.id.voldown);
        volUpButton = (ImageView) rootView.findViewById(R.id.volup);
        channelUpButton = (ImageView) rootView.findViewById(R.id.chanel_up);
        channelDownButton = (ImageView) rootView.findViewById(R.id.chanel_down);
        okButton = (Button) rootView.findViewById(R.id.pad_ok);

        topLayout = (ConstraintLayout) rootView.findViewById(R.id.top_layout);
        // Hides the layout's top section so only the keypad is shown.
        topLayout.setVisibility(View.GONE);

        // Pronto hex codes for each button
        irCodes = new SparseArray();

        // Here the second length word is zero and the first, 0x0B, matches the 22 words that
        // follow. Every word is converted either way, because the lengths are discarded.
        irCodes.put(R.id.voldown, buildIrSignal("0000 0073 000B 0000 0020 0020 0020 0020 0040 0020 0020 0020 0020 0020 0020 0040 0040 0040 0040 0020 0020 0020 0020 0040 0020 09B7"));

        irCodes.put(R.id.volup, buildIrSignal("0000 0073 000B 0000 0020 0020 0020 0020 0040 0020 0020 0020 0020 0020 0020 0040 0040 0040 0040 0020 0020 0020 0020 0020 0020 09B7"));

        // The channel codes are two words longer, 0x0C pairs, and all 24 words are sent in order.
        irCodes.put(R.id.chanel_up, buildIrSignal("0000 0073 000C 0000 0020 0020 0020 0020 0040 0020 0020 0020 0020 0020 0020 0040 0020 0020 0040 0020 0020 0020 0020 0020 0020 0020 0020 09B7"));

        irCodes.put(R.id.chanel_down, buildIrSignal("0000 0073 000C 0000 0020 0020 0020 0020 0040 0020 0020 0020 0020 0020 0020 0040 0020 0020 0040 0020 0020 0020 0020 0020 0020 0040 0020 09B7"));

        irCodes.put(R.id.power, buildIrSignal("0000 0073 000B 0000 0020 0020 0020 0020 0040 0020 0020 0020 0020 0020 0020 0040 0040 0020 0020 0040 0020 0020 0040 0020 0020 09B7"));

        irCodes.put(R.id.pad_ok, buildIrSignal("0000 0073 000B 0000 0020 0020 0020 0020 0040 0020 0020 0020 0020 0020 0020 0040 0020 0020 0020 0020 0040 0040 0040 0040 0020 09B7"));

        // Each button routes to onClick below. Adding a key means adding both an irCodes entry and
        // a matching branch.
        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        channelUpButton.setOnClickListener(this);
        channelDownButton.setOnClickListener(this);
        okButton.setOnClickListener(this);


    }

    private void transmitCode(int id) {
        try {
            // A null irTransmitter throws NullPointerException here, which is caught below and
            // shown as the no-IR dialog and a toast.
            if (irTransmitter.hasIrEmitter()) {
                // First value is the carrier frequency, the rest is the pattern
                String signalStr=String.valueOf(irCodes.get(id));

                // The trailing comma from buildIrSignal leaves no empty item, because split drops
                // trailing empty strings. The first item is the carrier and the rest fill the
                // pattern.
                String[]numbers=signalStr.split(",");
                int[]ints = new int[numbers.length-1];
                for(int i=0;i< ints.length;i++ ){
                    // Raw hex text, or "null" from String.valueOf when the id has no entry, fails
                    // parseInt here and goes to the generic catch.
                    ints[i]=Integer.parseInt(numbers[i+1]);
                }

                // The carrier for these codes arrives as 36044 Hz, with each pattern value in
                // microseconds.
                irTransmitter.transmit(Integer.parseInt(numbers[0]),
                        ints
                );



            } else {
                Log.e("LOG", "not supported options");
                // Only logs and shows the dialog. Because pressKey still vibrates, the user gets
                // feedback even though nothing was sent.
                errorNotifier.showNoIrDialog();
            }
        } catch (NullPointerException e) {
            errorNotifier.showNoIrDialog();
            // Both catch branches give the same dialog and toast, so the cause of a failure is not
            // visible to the user.
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            errorNotifier.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getActivity();

        // Builds the view once; when the fragment is asked for its view again, the same view comes
        // back with codes and listeners already set.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            // Called before the emitter is created, which is allowed because initViews never
            // touches irTransmitter.
            initViews();

            ConsumerIrManager m_IR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);

            irTransmitter = IrEmitter.create(context);

            // Errors while querying the emitter and its frequency ranges are swallowed so the view
            // still returns.
            try {

                irTransmitter.hasIrEmitter();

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

        // This hex text is the fallback result if splitting or any hex parse below throws.
        String rawData = data;

        try {

            // Expects single-space separated four-digit hex words. An empty word from doubled
            // spaces makes parsing fail and the raw text is returned.
            List<String> eData = new ArrayList<>(Arrays.asList(data.split(" ")));

            // Drop the leading format word
            eData.remove(0);

            // Carrier frequency word
            int freq = Integer.parseInt(eData.remove(0), 16);

            // Drop the two sequence lengths
            eData.remove(0);
            // Neither length value is checked, so the number of durations is simply the number of
            // words after the header.
            eData.remove(0);

            // Convert carrier pulses to microseconds
            for (int i = 0; i < eData.size(); i++)  {
                // One carrier period, freq * 0.241246 µs, per pulse: at 0073 0x0020 = 32 gives
                // 887, 0x0040 = 64 gives 1775, and 0x09B7 = 2487 gives 68997.
                eData.set(i, Integer.toString((int) (Integer.parseInt(eData.get(i), 16) * freq * 0.241246)  )        );
            }

            // Add frequency to beginning of list
            eData.add(0, Integer.toString((int) (1000000.0 / (freq * 0.241246))));

            // Rebuild the signal as a string
            rawData = "";
            // The frequency is prepended as (int)(1000000 / (115 × 0.241246)) = 36044. Each value,
            // frequency included, is followed by a comma, e.g. "36044,887,887,...,68997,".
            for (String s : eData) {
                rawData += s + ",";
            }
        } catch (Exception e) {

        }

        return rawData;
    }


    /**
     * transmitCode already catches everything, so this try only guards against what escapes its
     * handlers. Vibration follows in every case.
     */
    public void pressKey(int id) {
        try {
            transmitCode(id);
        } catch (Exception e) {

        }
        Vibrator pressVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // From API 26 a 100 ms one-shot VibrationEffect is used; earlier versions call the
        // duration overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pressVibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            pressVibrator.vibrate(100);
        }


    }


    @Override
    public void onClick(View view) {

        // The clicked view's id is also the irCodes key. Unknown ids match no branch and do
        // nothing.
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
